// Stand-in for the app's remote rota server (used by runs and tests because the real server
// can't be had). Leave: types, statuses, accrual periods, balances, records, notes and amounts.
package rotaserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rotaserver.State.AccrualPeriod;
import rotaserver.State.Leave;
import rotaserver.State.Staff;

import static rotaserver.Req.fail;
import static rotaserver.Req.jd;
import static rotaserver.Req.jms;
import static rotaserver.Req.msg;
import static rotaserver.Req.need;
import static rotaserver.Req.num;
import static rotaserver.Req.row;
import static rotaserver.RotaApi.rows;

final class LeaveApi {
    static void register(RotaServer s) {
        s.on("getLeaveType", 'A', r -> rows(r.st.leaveTypes, t -> row("LeaveTypeId", t.id, "Name", t.name, "DispIcon", t.dispIcon)));
        s.on("getLeaveStatus", 'A', r -> rows(r.st.leaveStatuses, t -> row("Id", t.id, "Status", t.name)));
        s.on("getStaffAccrualPeriod", 'A', r -> rows(periods(r, r.staff(r.i("staffId"))),
                p -> row("Id", p.id, "Name", p.name, "FromDate", jd(p.from), "ToDate", jd(p.to))));
        s.on("getLeaveBalance", 'A', LeaveApi::balance);
        s.on("getLeaveByDateWithStatus", 'A', LeaveApi::list);
        s.on("getLeave", 'C', LeaveApi::detail);
        s.on("getLeaveNotes", 'A', r -> Req.notes(leave(r, r.i("id")).notes));
        s.on("getLeaveHour", 'C', LeaveApi::hours);
        s.on("addUpdLeaveInfoWithHalfDay", 'B', LeaveApi::save);
        s.on("commentLeaveInfoByStaff", 'B', LeaveApi::comment);
        s.on("deleteLeaveInfo", 'B', LeaveApi::delete);
    }

    static List<AccrualPeriod> periods(Req r, Staff s) {
        List<AccrualPeriod> l = new ArrayList<>();
        for (AccrualPeriod p : r.st.accrualPeriods) if (p.staffId == s.id) l.add(p);
        l.sort(Comparator.comparing(p -> p.from));
        return l;
    }

    static Leave leave(Req r, int id) {
        Leave l = need(State.find(r.st.leave, id), "leave", id);
        r.staff(l.staffId); // same practice
        return l;
    }

    static double amount(Leave l) {
        try { return Double.parseDouble(l.sessions.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Entitlement for the period (apId; 0 = the staff's default) less non-rejected leave starting in it, per type and overall (LeaveTypeId 0). */
    static Map<String, Object> balance(Req r) {
        Staff s = r.staff(r.i("staffId"));
        int apId = r.i("apId") != 0 ? r.i("apId") : s.defAccId;
        List<AccrualPeriod> mine = periods(r, s);
        AccrualPeriod ap = State.find(mine, apId);
        if (ap == null && r.i("apId") != 0) throw fail("Unknown accrual period id " + apId + ".");
        if (ap == null) ap = mine.stream().filter(p -> Req.inRange(LocalDate.now(), p.from, p.to)).findFirst().orElse(null);
        if (ap == null) throw fail("No accrual period is set up for " + s.name + ".");
        List<Object> rows = new ArrayList<>();
        double allEnt = 0, allBooked = 0;
        for (State.LeaveType t : r.st.leaveTypes) {
            double ent = 0, booked = 0;
            for (State.Entitlement e : r.st.entitlements)
                if (e.staffId == s.id && e.accrualPeriodId == ap.id && e.leaveTypeId == t.id) ent += e.amount;
            for (Leave l : r.st.leave)
                if (l.staffId == s.id && l.leaveTypeId == t.id && l.statusId != 3 && Req.inRange(l.from, ap.from, ap.to)) booked += amount(l);
            if (ent == 0 && booked == 0) continue;
            allEnt += ent;
            allBooked += booked;
            rows.add(row("LeaveTypeId", t.id, "Name", t.name, "Entitlement", num(ent), "Booked", num(booked), "Remaining", num(ent - booked)));
        }
        rows.add(0, row("LeaveTypeId", 0, "Name", "Overall", "Entitlement", num(allEnt), "Booked", num(allBooked), "Remaining", num(allEnt - allBooked)));
        return row("AccrualPeriodId", ap.id, "Rows", rows);
    }

    /** Leave ending on or after dteFrom; oBD "1" sorts by date, else newest first; the page the app asks for (RowStart, RowsPerPage). */
    static Map<String, Object> list(Req r) {
        Staff s = r.staff(r.i("staffId"));
        LocalDate from = r.optDate("dteFrom");
        Set<Integer> statuses = r.ids("statusid"), types = r.ids("ltId");
        if (statuses != null && statuses.contains(0)) statuses = null;
        List<Leave> found = new ArrayList<>();
        for (Leave l : r.st.leave)
            if (l.staffId == s.id && (from == null || !l.to.isBefore(from)) && Req.in(statuses, l.statusId) && Req.in(types, l.leaveTypeId))
                found.add(l);
        found.sort("1".equals(r.s("oBD")) ? Comparator.comparing((Leave l) -> l.from).thenComparing(l -> l.id)
                : Comparator.comparing((Leave l) -> l.id).reversed());
        List<Object> rows = new ArrayList<>();
        for (Leave l : r.slice(found)) {
            State.LeaveType t = r.st.leaveTypes.stream().filter(x -> x.id == l.leaveTypeId).findFirst().get();
            rows.add(row("LeaveId", l.id, "LeaveTypeId", l.leaveTypeId, "Name", t.name, "DispIcon", t.dispIcon,
                    "FromDate", jd(l.from), "ToDate", jd(l.to), "Sessions", num(amount(l)), "IsHalfDay", l.halfDay,
                    "Id", l.statusId, "Status", State.find(r.st.leaveStatuses, l.statusId).name));
        }
        return row("Total", found.size(), "Rows", rows);
    }

    static String shiftNames(Req r, String csv) {
        List<String> names = new ArrayList<>();
        for (String p : csv.split(",")) if (!p.isBlank()) names.add(r.st.shift(Integer.parseInt(p.trim())).name);
        return String.join(", ", names);
    }

    /** Id is the status id (as the app reads it); LeaveId is the record's id. */
    static Map<String, Object> detail(Req r) {
        Leave l = leave(r, r.i("id"));
        State.LeaveType t = State.find(r.st.leaveTypes, l.leaveTypeId);
        return row("Id", l.statusId, "Status", State.find(r.st.leaveStatuses, l.statusId).name, "LeaveId", l.id,
                "StaffId", l.staffId, "LeaveTypeId", l.leaveTypeId, "Name", t.name, "DispIcon", t.dispIcon,
                "FromDate", jd(l.from), "ToDate", jd(l.to), "IsHalfDay", l.halfDay, "SessList", shiftNames(r, l.sessIdList),
                "SessIdList", l.sessIdList, "Sessions", l.sessions, "CreatedBy", l.createdBy, "Created", jms(l.created),
                "LMBBy", l.lmbBy, "LastModified", jms(l.lastModified));
    }

    /** One day's leave worth in the staff's unit: from its rota entries that day, else its working pattern. */
    static double dayUnits(Req r, Staff s, LocalDate d) {
        double hours = 0;
        int entries = 0;
        for (State.RotaEntry e : r.st.rota)
            if (e.staffId == s.id && e.date.equals(d)) { entries++; hours += State.shiftHours(r.st.shift(e.shiftId)); }
        if (entries == 0 && s.workDays.contains(String.valueOf(d.getDayOfWeek().getValue()))) {
            hours = s.hoursPerDay;
            entries = (int) s.allShiftId.chars().filter(c -> c == ',').count();
        }
        if (entries == 0) return 0;
        return s.leaveUnit == 2 ? hours : s.leaveUnit == 1 ? entries : 1;
    }

    static Map<String, Object> hours(Req r) {
        Staff s = r.staff(r.i("staffId"));
        LocalDate from = r.date("frmDate"), to = r.s("toDate").isBlank() || "1".equals(r.s("HalfDay")) ? from : r.date("toDate");
        if (to.isBefore(from)) throw fail("The to date must be on or after the from date.");
        if (from.plusYears(1).isBefore(to)) throw fail("Please choose at most a year of leave.");
        double total = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) total += dayUnits(r, s, d);
        if ("1".equals(r.s("HalfDay"))) total /= 2;
        return row("idDec", Double.parseDouble(num(total)));
    }

    static Map<String, Object> save(Req r) {
        Staff s = r.staff(r.i("staffId"));
        Staff by = r.i("createdBy") == 0 ? s : r.user(r.i("createdBy"));
        if (by != s) throw fail("You can only apply leave for yourself.");
        need(State.find(r.st.leaveTypes, r.i("leavetypeid")), "leave type", r.i("leavetypeid"));
        boolean half = "1".equals(r.s("HalfDay"));
        LocalDate from = r.date("frmDate"), to = half || r.s("toDate").isBlank() ? from : r.date("toDate");
        if (to.isBefore(from)) throw fail("The to date must be on or after the from date.");
        double amount;
        try { amount = Double.parseDouble(r.s("Sessions").trim()); } catch (NumberFormatException e) { amount = -1; }
        if (!(amount > 0)) throw fail("Please enter a valid leave amount.");
        String sess = r.s("SessList").isBlank() ? s.allShiftId : r.s("SessList");
        for (String p : sess.split(",")) {
            if (p.isBlank()) continue;
            try { need(r.st.shift(Integer.parseInt(p.trim())), "shift", Integer.parseInt(p.trim())); }
            catch (NumberFormatException e) { throw fail("Invalid SessList '" + sess + "'."); }
        }
        int id = r.i("LeaveId");
        for (Leave o : r.st.leave)
            if (o.staffId == s.id && o.id != id && o.statusId != 3 && !o.from.isAfter(to) && !o.to.isBefore(from))
                throw fail("You already have leave from " + o.from.format(Req.DAY) + " to " + o.to.format(Req.DAY) + ".");
        long now = System.currentTimeMillis();
        Leave l;
        if (id != 0) {
            l = leave(r, id);
            if (l.staffId != s.id) throw fail("You can only change your own leave.");
            if (l.statusId != 1) throw fail("Only applied (pending) leave can be changed.");
        } else {
            l = new Leave();
            l.id = State.nextId(r.st.leave);
            l.staffId = s.id;
            l.statusId = 1;
            l.created = now;
            l.createdBy = by.name;
            r.st.leave.add(l);
        }
        l.leaveTypeId = r.i("leavetypeid");
        l.from = from;
        l.to = to;
        l.halfDay = half;
        l.sessIdList = sess;
        l.sessions = r.s("Sessions").trim();
        l.lastModified = now;
        l.lmbBy = by.name;
        if (!r.s("Notes").isBlank()) l.notes.add(State.note(by.name, r.s("Notes")));
        return msg(id != 0 ? "Leave request updated." : "Leave request submitted.");
    }

    static Leave own(Req r, Staff u) {
        Leave l = leave(r, r.i("id"));
        if (l.staffId != u.id) throw fail("This is not your leave.");
        return l;
    }

    static Map<String, Object> comment(Req r) {
        Staff u = r.user(r.i("userId"));
        Leave l = own(r, u);
        if (r.s("notes").isBlank()) throw fail("Please enter a comment.");
        l.notes.add(State.note(u.name, r.s("notes")));
        return msg("Comment added.");
    }

    static Map<String, Object> delete(Req r) {
        Staff u = r.user(r.i("userId"));
        Leave l = own(r, u);
        if (l.statusId != 1) throw fail("Only applied (pending) leave can be deleted.");
        r.st.leave.remove(l);
        return msg("Leave deleted.");
    }
}
