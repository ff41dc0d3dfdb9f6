// Stand-in for the app's remote rota server (used by runs and tests because the real server
// can't be had). Rota, rota change requests, open shifts and swaps.
package rotaserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rotaserver.State.OpenShift;
import rotaserver.State.RotaEntry;
import rotaserver.State.RotaRequest;
import rotaserver.State.Staff;
import rotaserver.State.Swap;

import static rotaserver.Req.fail;
import static rotaserver.Req.jd;
import static rotaserver.Req.jms;
import static rotaserver.Req.jt;
import static rotaserver.Req.msg;
import static rotaserver.Req.need;
import static rotaserver.Req.row;

final class RotaApi {
    static void register(RotaServer s) {
        s.on("getSimpleSessType", 'A', r -> rows(r.st.sessionTypes, t -> row("SessionTypeId", t.id, "SessionTypeName", t.name)));
        s.on("getSimpleShift", 'A', r -> rows(r.st.shifts, t -> row("ShiftId", t.id, "Name", t.name)));
        s.on("getRRStatus", 'A', r -> rows(r.st.rotaRequestStatuses, t -> row("Id", t.id, "Status", t.name)));
        s.on("getStaffDetails", 'A', RotaApi::staffDetails);
        s.on("getRotaWithStatus", 'A', RotaApi::rota);
        s.on("getRotaDetailsForMobile", 'C', RotaApi::rotaDetail);
        s.on("addRotaRequest", 'B', RotaApi::addRequest);
        s.on("GetRotaRequestForMobile", 'A', RotaApi::requests);
        s.on("GetOpenshiftsForMobile", 'A', RotaApi::openShifts);
        s.on("GetOpenShiftDetails", 'C', RotaApi::openShiftDetail);
        s.on("GetOpenShiftStaff", 'C', RotaApi::openShiftStaff);
        s.on("ClaimOpenShift", 'B', RotaApi::claim);
        s.on("cancelOpenShift", 'B', RotaApi::cancelClaim);
        s.on("GetStaffForSwap", 'A', RotaApi::swapCandidates);
        s.on("RequestSwap", 'B', RotaApi::requestSwap);
        s.on("GetRotaSwaps", 'A', RotaApi::swaps);
        s.on("GetSwapDetails", 'A', RotaApi::swapDetail);
        s.on("getSwapNotes", 'A', r -> Req.notes(swap(r, r.i("id")).notes));
        s.on("AcceptSwap", 'B', r -> decide(r, 2));
        s.on("DeclineSwap", 'B', r -> decide(r, 3));
        s.on("CancelSwap", 'B', r -> decide(r, 4));
    }

    static <T> Map<String, Object> rows(List<T> list, java.util.function.Function<T, Map<String, Object>> f) {
        List<Object> rows = new ArrayList<>();
        for (T t : list) rows.add(f.apply(t));
        return row("Rows", rows);
    }

    static Map<String, Object> staffDetails(Req r) {
        Staff s = r.staff(r.i("Staffid"));
        long claimable = r.st.openShifts.stream().filter(os -> !os.date.isBefore(LocalDate.now()) && r.st.claimRefusal(os, s) == null).count();
        long sent = r.st.swaps.stream().filter(w -> w.statusId == 1 && w.staffIdFrom == s.id).count();
        long received = r.st.swaps.stream().filter(w -> w.statusId == 1 && w.staffIdTo == s.id).count();
        long applied = r.st.rotaRequests.stream().filter(q -> q.staffId == s.id && q.statusId == 1).count();
        return row("ClaimCount", claimable, "SwapRequestedCount", sent, "SwapReceivedCount", received, "RRApplied", applied);
    }

    // ---------------------------------------------------------------- rota and requests

    static RotaRequest latestRequest(Req r, RotaEntry e) {
        RotaRequest last = null;
        for (RotaRequest q : r.st.rotaRequests) if (q.rotaDetailId == e.id && (last == null || q.id > last.id)) last = q;
        return last;
    }

    static int rrStatus(Req r, RotaEntry e) { RotaRequest q = latestRequest(r, e); return q == null ? 0 : q.statusId; }

    static Comparator<RotaEntry> bySlot(Req r) {
        return Comparator.comparing((RotaEntry e) -> e.date).thenComparing(e -> r.st.shift(e.shiftId).from).thenComparing(e -> e.id);
    }

    static Map<String, Object> rota(Req r) {
        Staff s = r.staff(r.i("staffId"));
        LocalDate from = r.optDate("dteFrom"), to = r.optDate("dteTo");
        Set<Integer> shifts = r.ids("Shift"), types = r.ids("SessType"), statuses = r.ids("rrstatus");
        List<Req.Dated> rows = new ArrayList<>();
        r.st.rota.stream().filter(e -> e.staffId == s.id && Req.inRange(e.date, from, to) && Req.in(shifts, e.shiftId)
                && Req.in(types, e.sessionTypeId) && Req.in(statuses, rrStatus(r, e))).sorted(bySlot(r)).forEach(e -> {
            State.Shift sh = r.st.shift(e.shiftId);
            State.SessionType t = r.st.sessionType(e.sessionTypeId);
            rows.add(new Req.Dated(e.date, row("RotaDetailId", e.id, "ShiftId", e.shiftId, "ShiftName", sh.name,
                    "TimeFrom", jt(e.date, sh.from), "TimeTo", jt(e.date, sh.to), "SessionTypeId", e.sessionTypeId,
                    "SessionTypeName", t.name, "Displaytext", t.displayText, "BgColor", t.bgColor, "ForeColor", t.foreColor,
                    "RoomName", e.roomName, "RRStatusId", rrStatus(r, e))));
        });
        return r.grouped(rows, "lstRD");
    }

    static RotaEntry entry(Req r, int id) {
        RotaEntry e = need(State.find(r.st.rota, id), "rota entry", id);
        r.staff(e.staffId); // same practice
        return e;
    }

    /** An open shift on this entry's slot that its staff could claim now, or null. */
    static OpenShift claimable(Req r, RotaEntry e) {
        if (e.openShiftId != 0) return null;
        for (OpenShift os : r.st.openShifts)
            if (os.shiftId == e.shiftId && os.date.equals(e.date) && r.st.claimRefusal(os, r.st.staff(e.staffId)) == null) return os;
        return null;
    }

    static Map<String, Object> rotaDetail(Req r) {
        RotaEntry e = entry(r, r.i("rotaDetailId"));
        State.Shift sh = r.st.shift(e.shiftId);
        RotaRequest q = latestRequest(r, e);
        OpenShift os = claimable(r, e);
        Swap from = r.st.pendingSwapFrom(e), to = r.st.pendingSwapTo(e);
        return row("RotaDetailId", e.id, "StaffId", e.staffId, "ForDate", jd(e.date),
                "TimeFrom", jt(e.date, sh.from), "TimeTo", jt(e.date, sh.to), "ShiftId", e.shiftId, "ShiftName", sh.name,
                "SessionTypeId", e.sessionTypeId, "SessionTypeName", r.st.sessionTypeName(e.sessionTypeId),
                "Appts", e.appts, "Hours", e.hours, "RoomName", e.roomName, "Notes", e.notes,
                "CreatedBy", e.createdBy, "Created", jms(e.created), "LMBBy", e.lmbBy, "LastModified", jms(e.lastModified),
                "RRStatusId", q == null ? 0 : q.statusId, "RRSessType", q == null ? "" : r.st.sessionTypeName(q.reqSessionTypeId),
                "RRApplied", q == null ? null : jms(q.applied), "RRStatus", q == null ? "" : State.find(r.st.rotaRequestStatuses, q.statusId).name,
                "OSClaimId", os == null ? 0 : os.id, "OSSessType", os == null ? "" : r.st.sessionTypeName(os.sessionTypeId),
                "OSCancelId", e.claimed == null ? 0 : e.openShiftId, "Claimed", jms(e.claimed),
                "AllowSwap", r.st.allowSwap(e) ? 1 : 0, "OSSwapFromId", from == null ? 0 : from.id,
                "OSSwapToId", to == null ? 0 : to.id, "SwapId", from != null ? from.id : to != null ? to.id : 0);
    }

    static Map<String, Object> addRequest(Req r) {
        Staff s = r.staff(r.i("staffId"));
        if (r.i("userId") != 0 && r.user(r.i("userId")) != s) throw fail("You can only change your own rota.");
        RotaEntry e = r.st.entryAt(s.id, r.date("forDate"), r.i("shiftId"));
        if (e == null) throw fail("No rota entry for that date and shift.");
        if (e.date.isBefore(LocalDate.now())) throw fail("Past rota entries can't be changed.");
        int req = r.i("reqSessTypeId");
        need(r.st.sessionType(req), "session type", req);
        if (req == e.sessionTypeId) throw fail("Please select a session type different from the current one.");
        if (rrStatus(r, e) == 1) throw fail("A change request for this shift is already pending.");
        RotaRequest q = new RotaRequest();
        q.id = State.nextId(r.st.rotaRequests);
        q.rotaDetailId = e.id;
        q.staffId = s.id;
        q.fromSessionTypeId = e.sessionTypeId;
        q.reqSessionTypeId = req;
        q.notes = r.s("notes");
        q.statusId = 1;
        q.applied = System.currentTimeMillis();
        r.st.rotaRequests.add(q);
        return msg("Rota change request submitted.");
    }

    static Map<String, Object> requests(Req r) {
        Staff s = r.staff(r.i("staffId"));
        LocalDate from = r.optDate("dteFrom"), to = r.optDate("dteTo");
        Set<Integer> shifts = r.ids("Shift"), types = r.ids("SessType"), statuses = r.ids("rrstatus");
        List<Req.Dated> rows = new ArrayList<>();
        for (RotaRequest q : r.st.rotaRequests) {
            RotaEntry e = State.find(r.st.rota, q.rotaDetailId);
            if (q.staffId != s.id || e == null || !Req.inRange(e.date, from, to) || !Req.in(shifts, e.shiftId)
                    || !Req.in(types, q.reqSessionTypeId) || !Req.in(statuses, q.statusId)) continue;
            State.SessionType t = r.st.sessionType(q.reqSessionTypeId);
            State.Shift sh = r.st.shift(e.shiftId);
            rows.add(new Req.Dated(e.date, row("Id", q.id, "RotaDetailId", e.id, "ShiftName", sh.name, "TimeDuration", Req.duration(sh),
                    "ReqSessType", t.name, "BgColor", t.bgColor, "ForeColor", t.foreColor,
                    "CurrentSessType", r.st.sessionTypeName(q.fromSessionTypeId), "StatusId", q.statusId,
                    "Status", State.find(r.st.rotaRequestStatuses, q.statusId).name, "Notes", q.notes)));
        }
        return r.grouped(rows, "lstRD");
    }

    // ---------------------------------------------------------------- open shifts

    static OpenShift openShift(Req r, int id) {
        OpenShift os = State.find(r.st.openShifts, id);
        return need(os == null || !os.practice.equals(r.practice) ? null : os, "open shift", id);
    }

    /** Upcoming open shifts (from today unless dteFrom says otherwise), claimable or not. */
    static Map<String, Object> openShifts(Req r) {
        Staff s = r.staff(r.i("staffId"));
        LocalDate from = r.optDate("dteFrom"), to = r.optDate("dteTo");
        Set<Integer> shifts = r.ids("Shift"), types = r.ids("SessType");
        List<Req.Dated> rows = new ArrayList<>();
        r.st.openShifts.stream().filter(os -> os.practice.equals(s.practice) && Req.inRange(os.date, from == null ? LocalDate.now() : from, to)
                        && Req.in(shifts, os.shiftId) && Req.in(types, os.sessionTypeId))
                .sorted(Comparator.comparing((OpenShift os) -> os.date).thenComparing(os -> r.st.shift(os.shiftId).from).thenComparing(os -> os.id))
                .forEach(os -> {
                    State.Shift sh = r.st.shift(os.shiftId);
                    State.SessionType t = r.st.sessionType(os.sessionTypeId);
                    RotaEntry mine = r.st.entryAt(s.id, os.date, os.shiftId);
                    int current = mine == null ? 0 : mine.openShiftId == os.id ? mine.prevSessionTypeId : mine.sessionTypeId;
                    rows.add(new Req.Dated(os.date, row("Id", os.id, "ShiftName", sh.name, "TimeFrom", jt(os.date, sh.from),
                            "TimeTo", jt(os.date, sh.to), "SessionTypeName", t.name, "BgColor", t.bgColor, "ForeColor", t.foreColor,
                            "CurrSessTypeName", r.st.sessionTypeName(current), "StaffClaimed", r.st.osEntries(os.id).size(),
                            "StaffRequired", os.staffRequired, "Claimed", mine != null && mine.openShiftId == os.id,
                            "CutoffDatePassed", r.st.cutoffPassed(os))));
                });
        return r.grouped(rows, "lst");
    }

    static Map<String, Object> openShiftDetail(Req r) {
        OpenShift os = openShift(r, r.i("id"));
        State.Shift sh = r.st.shift(os.shiftId);
        return row("Id", os.id, "ForDate", jd(os.date), "TimeFrom", jt(os.date, sh.from), "TimeTo", jt(os.date, sh.to),
                "ShiftId", os.shiftId, "ShiftName", sh.name, "SessionTypeId", os.sessionTypeId,
                "SessionTypeName", r.st.sessionTypeName(os.sessionTypeId), "Appts", os.appts, "Hours", os.hours,
                "RoomName", os.roomName, "Notes", os.notes, "StaffRequired", os.staffRequired,
                "StaffClaimed", r.st.osEntries(os.id).size(), "CutoffDatePassed", r.st.cutoffPassed(os),
                "CutoffDate", jms(r.st.cutoffMs(os)));
    }

    static Map<String, Object> openShiftStaff(Req r) {
        OpenShift os = openShift(r, r.i("id"));
        List<RotaEntry> filled = r.st.osEntries(os.id);
        filled.sort(Comparator.comparing(e -> e.lastModified));
        return rows(filled, e -> row("StaffId", e.staffId, "FullName", r.st.staffName(e.staffId), "Claimed", jms(e.claimed),
                "LMB", e.lmbBy, "LastModified", jms(e.lastModified)));
    }

    /** The staff of a ClaimOS body, checked against its user. */
    static Staff claimant(Req r) {
        Staff s = r.staff(r.i("StaffId"));
        if (r.i("UserId") != 0 && r.user(r.i("UserId")) != s) throw fail("You can only claim shifts for yourself.");
        return s;
    }

    /** Claiming fills the staff's entry on that slot with the open shift's session type, or creates one. */
    static Map<String, Object> claim(Req r) {
        OpenShift os = openShift(r, r.i("OsId"));
        Staff s = claimant(r);
        String refusal = r.st.claimRefusal(os, s);
        if (refusal != null) throw fail(refusal);
        long now = System.currentTimeMillis();
        RotaEntry e = r.st.entryAt(s.id, os.date, os.shiftId);
        if (e == null) {
            e = new RotaEntry();
            e.id = State.nextId(r.st.rota);
            e.staffId = s.id;
            e.date = os.date;
            e.shiftId = os.shiftId;
            e.roomName = os.roomName;
            e.appts = os.appts;
            e.hours = os.hours.isEmpty() ? Req.num(State.shiftHours(r.st.shift(os.shiftId))) : os.hours;
            e.notes = os.notes;
            e.createdBy = s.name;
            e.created = now;
            r.st.rota.add(e);
        } else e.prevSessionTypeId = e.sessionTypeId;
        e.sessionTypeId = os.sessionTypeId;
        e.openShiftId = os.id;
        e.claimed = now;
        e.lmbBy = s.name;
        e.lastModified = now;
        return msg("Open shift claimed successfully.");
    }

    static Map<String, Object> cancelClaim(Req r) {
        OpenShift os = openShift(r, r.i("OsId"));
        Staff s = claimant(r);
        RotaEntry e = r.st.entryAt(s.id, os.date, os.shiftId);
        if (e == null || e.openShiftId != os.id || e.claimed == null) throw fail("You have not claimed this open shift.");
        if (!s.osCancelAllow) throw fail("Cancelling a claimed shift is disabled. Please contact rota administrator.");
        if (os.date.isBefore(LocalDate.now())) throw fail("Past shifts can't be cancelled.");
        for (Swap w : new ArrayList<>(r.st.swaps))
            if (w.statusId == 1 && (w.rdIdFrom == e.id || w == r.st.pendingSwapTo(e)))
                close(r, w, 4, s, "Cancelled because the open shift claim was cancelled.");
        if (e.prevSessionTypeId == 0) {
            r.st.rota.remove(e);
            r.st.rotaRequests.removeIf(q -> q.rotaDetailId == e.id);
        } else {
            e.sessionTypeId = e.prevSessionTypeId;
            e.prevSessionTypeId = 0;
            e.openShiftId = 0;
            e.claimed = null;
            e.lmbBy = s.name;
            e.lastModified = System.currentTimeMillis();
        }
        return msg("Open shift claim cancelled.");
    }

    // ---------------------------------------------------------------- swaps

    static Swap swap(Req r, int id) {
        Swap w = need(State.find(r.st.swaps, id), "swap", id);
        r.staff(w.staffIdFrom); // same practice
        return w;
    }

    /** Colleagues who may swap, those on the same date and shift first. */
    static Map<String, Object> swapCandidates(Req r) {
        RotaEntry e = entry(r, r.i("id"));
        List<Map<String, Object>> on = new ArrayList<>(), off = new ArrayList<>();
        for (Staff s : r.st.staff) {
            if (s.id == e.staffId || !s.practice.equals(r.practice) || !s.osSwapAllow) continue;
            RotaEntry theirs = r.st.entryAt(s.id, e.date, e.shiftId);
            (theirs != null ? on : off).add(row("StaffId", s.id, "Name", s.name, "RotaDetailId", theirs == null ? 0 : theirs.id,
                    "SessionTypeName", theirs == null ? "Not on rota" : r.st.sessionTypeName(theirs.sessionTypeId)));
        }
        on.addAll(off);
        return rows(on, m -> m);
    }

    static Map<String, Object> requestSwap(Req r) {
        RotaEntry e = entry(r, r.i("RDIdFrom"));
        Staff from = r.st.staff(e.staffId);
        if (r.i("UserId") != 0 && r.user(r.i("UserId")) != from) throw fail("You can only swap your own shifts.");
        if (r.optDate("dteFor") != null && !r.date("dteFor").equals(e.date) || r.i("ShiftId") != 0 && r.i("ShiftId") != e.shiftId)
            throw fail("The date or shift does not match the rota entry.");
        if (!from.osSwapAllow) throw fail("Swaps are disabled. Please contact rota administrator.");
        if (e.openShiftId == 0) throw fail("Swaps can be done only for claimed open shifts.");
        if (e.date.isBefore(LocalDate.now())) throw fail("Past shifts can't be swapped.");
        if (r.st.pendingSwapFrom(e) != null) throw fail("A swap request for this shift is already pending.");
        Staff to = r.staff(r.i("StaffTo"));
        if (to == from) throw fail("Please select another staff member.");
        if (!to.osSwapAllow) throw fail(to.name + " can't take part in swaps.");
        RotaEntry theirs = r.st.entryAt(to.id, e.date, e.shiftId);
        Swap w = new Swap();
        w.id = State.nextId(r.st.swaps);
        w.date = e.date;
        w.shiftId = e.shiftId;
        w.rdIdFrom = e.id;
        w.staffIdFrom = from.id;
        w.staffIdTo = to.id;
        w.fromSessionTypeId = e.sessionTypeId;
        w.toSessionTypeId = theirs == null ? 0 : theirs.sessionTypeId;
        w.note = r.s("Note");
        w.created = System.currentTimeMillis();
        if (!w.note.isBlank()) w.notes.add(State.note(from.name, w.note));
        r.st.swaps.add(w);
        r.st.notify(to.userId, 15, w.id, from.name + " requested to swap " + describe(r, w) + " with you.");
        return msg("Swap request sent.");
    }

    static String describe(Req r, Swap w) {
        return "the " + r.st.shift(w.shiftId).name + " shift on " + w.date.format(Req.DAY);
    }

    static Map<String, Object> swaps(Req r) {
        Staff s = r.staff(r.i("staffId"));
        LocalDate from = r.optDate("dteFrom"), to = r.optDate("dteTo");
        Set<Integer> shifts = r.ids("Shift"), types = r.ids("SessType");
        List<Req.Dated> rows = new ArrayList<>();
        for (Swap w : r.st.swaps) {
            if (w.staffIdFrom != s.id && w.staffIdTo != s.id || !Req.inRange(w.date, from, to) || !Req.in(shifts, w.shiftId)
                    || types != null && !types.contains(w.fromSessionTypeId) && !types.contains(w.toSessionTypeId)) continue;
            State.SessionType ft = r.st.sessionType(w.fromSessionTypeId), tt = r.st.sessionType(w.toSessionTypeId);
            rows.add(new Req.Dated(w.date, row("Id", w.id, "StatusId", w.statusId, "Status", State.SWAP_STATUS[w.statusId],
                    "StaffIdFrom", w.staffIdFrom, "FromName", r.st.staffName(w.staffIdFrom),
                    "ASTFromName", ft == null ? "" : ft.name, "FromBgColor", ft == null ? "" : ft.bgColor,
                    "FromForeColor", ft == null ? "" : ft.foreColor, "FromShiftName", r.st.shift(w.shiftId).name,
                    "StaffIdTo", w.staffIdTo, "ToName", r.st.staffName(w.staffIdTo),
                    "ASTToName", tt == null ? "" : tt.name, "ToBgColor", tt == null ? "" : tt.bgColor,
                    "ToForeColor", tt == null ? "" : tt.foreColor)));
        }
        return r.grouped(rows, "lstRD");
    }

    static Map<String, Object> swapDetail(Req r) {
        Swap w = swap(r, r.i("id"));
        return row("Id", w.id, "ForDate", jd(w.date), "ShiftId", w.shiftId, "ShiftName", r.st.shift(w.shiftId).name,
                "RDIdFrom", w.rdIdFrom, "StaffIdFrom", w.staffIdFrom, "FromName", r.st.staffName(w.staffIdFrom),
                "ASTFromName", r.st.sessionTypeName(w.fromSessionTypeId), "StaffIdTo", w.staffIdTo,
                "ToName", r.st.staffName(w.staffIdTo), "ASTToName", r.st.sessionTypeName(w.toSessionTypeId),
                "StatusId", w.statusId, "Status", State.SWAP_STATUS[w.statusId], "Note", w.note, "Created", jms(w.created));
    }

    /** Accept (2) or decline (3) by the staff asked, cancel (4) by the requester; only while pending. */
    static Map<String, Object> decide(Req r, int status) {
        Swap w = swap(r, r.i("SwapId"));
        Staff u = r.user(r.i("UserId"));
        if (w.statusId != 1) throw fail("This swap is already " + State.SWAP_STATUS[w.statusId].toLowerCase() + ".");
        if (status == 4 ? u.id != w.staffIdFrom : u.id != w.staffIdTo)
            throw fail(status == 4 ? "Only the requester can cancel this swap." : "Only the staff asked can answer this swap.");
        if (!r.s("Note").isBlank()) w.notes.add(State.note(u.name, r.s("Note")));
        if (status == 2) {
            RotaEntry mine = State.find(r.st.rota, w.rdIdFrom);
            if (mine == null || mine.staffId != w.staffIdFrom) throw fail("The requested shift is no longer on the rota.");
            RotaEntry theirs = r.st.entryAt(w.staffIdTo, w.date, w.shiftId);
            for (Swap o : new ArrayList<>(r.st.swaps))
                if (o != w && o.statusId == 1 && (o.rdIdFrom == mine.id || theirs != null && o.rdIdFrom == theirs.id))
                    close(r, o, 4, u, "Cancelled because the shift was swapped.");
            long now = System.currentTimeMillis();
            mine.staffId = w.staffIdTo;
            mine.lmbBy = u.name;
            mine.lastModified = now;
            if (theirs != null) {
                theirs.staffId = w.staffIdFrom;
                theirs.lmbBy = u.name;
                theirs.lastModified = now;
            }
        }
        close(r, w, status, u, null);
        return msg(status == 2 ? "Swap accepted." : status == 3 ? "Swap declined." : "Swap request cancelled.");
    }

    /** Sets a decided status and tells the other party (types 16 accepted, 17 declined, 20 cancelled). */
    static void close(Req r, Swap w, int status, Staff by, String note) {
        w.statusId = status;
        if (note != null) w.notes.add(State.note(by.name, note));
        Staff other = r.st.staff(by.id == w.staffIdFrom ? w.staffIdTo : w.staffIdFrom);
        String verb = State.SWAP_STATUS[status].toLowerCase();
        r.st.notify(other.userId, status == 2 ? 16 : status == 3 ? 17 : 20, w.id,
                by.name + " " + verb + " the swap of " + describe(r, w) + ".");
    }
}
