// Stand-in for the app's remote rota server (used by runs and tests because the real server
// can't be had). The in-memory model: plain public fields and lists that tests may read and
// change directly, seeded from rota-data.json (JSON keys = the field names below).
package rotaserver;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class State {
    /** Every entity has an id, unique within its list. */
    public static class Rec { public int id; }

    public static class Practice extends Rec { public String code, instance; }

    /** A staff member, its login and its user settings (one user per staff; ids differ). */
    public static class Staff extends Rec {
        public int userId;
        public String practice, email, password, name;
        public int leaveUnit;                 // 1 sessions, 2 hours, 3 days
        public String workingUnit = "", allShiftId = "", allShiftTxt = "", defLeaveAmt = "";
        public boolean autoCalcLeaveUnit, disableLSForFullDay;
        public boolean osClaimAllow, osCancelAllow, osSwapAllow, osEnabled;
        public double hoursPerDay;            // working hours on a working day without rota entries
        public String workDays = "1,2,3,4,5,"; // ISO weekdays (1 = Monday) that are working days
        public boolean notifyLeave, notifyRota, notifyOpenShift;
        public int defAccId;
        public String deviceId = "", deviceType = "";
    }

    public static class Shift extends Rec { public String name; public LocalTime from, to; }

    public static class SessionType extends Rec { public String name, displayText, bgColor, foreColor; }

    public static class Status extends Rec { public String name; }

    public static class RotaEntry extends Rec {
        public int staffId, shiftId, sessionTypeId;
        public LocalDate date;
        public String roomName = "", appts = "", hours = "", notes = "";
        public String createdBy = "Rota Admin", lmbBy = "Rota Admin";
        public Long created, lastModified;
        /** The open shift this entry fills (0 = none); claimed = claim time, null = assigned by an admin. */
        public int openShiftId;
        public Long claimed;
        /** The session type before a claim changed it; 0 = the claim created the entry. */
        public int prevSessionTypeId;
    }

    public static class RotaRequest extends Rec {
        public int rotaDetailId, staffId, fromSessionTypeId, reqSessionTypeId, statusId;
        public String notes = "";
        public Long applied;
    }

    public static class OpenShift extends Rec {
        public String practice;
        public LocalDate date;
        public int shiftId, sessionTypeId, staffRequired;
        public Long cutoff;                    // null = no cut-off
        public String appts = "", hours = "", roomName = "", notes = "";
    }

    public static class Note { public Long created; public String name, notes; }

    /** statusId: 1 Pending, 2 Accepted, 3 Declined, 4 Cancelled. */
    public static class Swap extends Rec {
        public LocalDate date;
        public int shiftId, rdIdFrom, staffIdFrom, staffIdTo, statusId = 1;
        public int fromSessionTypeId, toSessionTypeId; // types at request time (0 = none)
        public String note = "";
        public Long created;
        public List<Note> notes = new ArrayList<>();
    }

    public static class Notification extends Rec {
        public int userId, typeId, detailId;
        public String msg, readColor = "FFF3CD", clickedColor = "E3F2FD";
        public Long notified, readDate, clicked;
    }

    public static class LeaveType extends Rec { public String name, dispIcon; }

    /** A yearly period: yearOffset 0 is the one that contains today, starting on the 1st of startMonth. */
    public static class AccrualPeriod extends Rec {
        public int staffId, yearOffset, startMonth = 1;
        public LocalDate from, to;
        public String name;
    }

    public static class Entitlement { public int staffId, accrualPeriodId, leaveTypeId; public double amount; }

    public static class Leave extends Rec {
        public int staffId, leaveTypeId, statusId = 1;
        public LocalDate from, to;
        public boolean halfDay;
        public String sessIdList = "", sessions = "0", createdBy = "", lmbBy = "";
        public Long created, lastModified;
        public List<Note> notes = new ArrayList<>();
    }

    public static class Version { public int androidVersion; public boolean forceAndroidUpdate; public String updateMessage = ""; }

    /** Something the server "sent": a password e-mail or a message to support / the rota admin. */
    public static class Message { public String kind, text; public int userId; public Long at; }

    public final List<Practice> practices = new ArrayList<>();
    public final List<Staff> staff = new ArrayList<>();
    public final List<Shift> shifts = new ArrayList<>();
    public final List<SessionType> sessionTypes = new ArrayList<>();
    public final List<Status> rotaRequestStatuses = new ArrayList<>();
    public final List<RotaEntry> rota = new ArrayList<>();
    public final List<RotaRequest> rotaRequests = new ArrayList<>();
    public final List<OpenShift> openShifts = new ArrayList<>();
    public final List<Swap> swaps = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<LeaveType> leaveTypes = new ArrayList<>();
    public final List<Status> leaveStatuses = new ArrayList<>();
    public final List<AccrualPeriod> accrualPeriods = new ArrayList<>();
    public final List<Entitlement> entitlements = new ArrayList<>();
    public final List<Leave> leave = new ArrayList<>();
    public final List<Message> outbox = new ArrayList<>();
    public final Version version = new Version();
    /** Uploaded profile pictures (PNG bytes) by staff id. */
    public final Map<Integer, byte[]> pictures = new ConcurrentHashMap<>();

    public static final String[] SWAP_STATUS = {"", "Pending", "Accepted", "Declined", "Cancelled"};

    // ---------------------------------------------------------------- seed loading

    /**
     * Replaces everything with the seed file. Conversions by field type: LocalDate = whole days
     * from today, Long (a time stamp) = days (fractions allowed) from now, LocalTime = "HH:mm".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized void load(Path file) throws Exception {
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(file));
        LocalDate today = LocalDate.now();
        long now = System.currentTimeMillis();
        for (Field f : State.class.getFields()) {
            if (f.getType() != List.class) continue;
            List list = (List) f.get(this);
            list.clear();
            for (Object o : (List<Object>) data.getOrDefault(f.getName(), List.of()))
                list.add(fill(elementType(f), (Map<String, Object>) o, today, now));
        }
        pictures.clear();
        Version v = fill(Version.class, (Map<String, Object>) data.get("version"), today, now);
        version.androidVersion = v.androidVersion;
        version.forceAndroidUpdate = v.forceAndroidUpdate;
        version.updateMessage = v.updateMessage;
        for (AccrualPeriod ap : accrualPeriods) {
            LocalDate start = today.withDayOfMonth(1).withMonth(ap.startMonth);
            if (start.isAfter(today)) start = start.minusYears(1);
            ap.from = start.plusYears(ap.yearOffset);
            ap.to = ap.from.plusYears(1).minusDays(1);
            if (ap.name == null) ap.name = ap.from.format(MONTH_YEAR) + " - " + ap.to.format(MONTH_YEAR);
        }
        for (RotaEntry e : rota) {
            if (e.created == null) e.created = now - 14 * DAY;
            if (e.lastModified == null) e.lastModified = e.claimed != null ? e.claimed : e.created;
            if (e.hours.isEmpty()) e.hours = Req.num(shiftHours(shift(e.shiftId)));
        }
    }

    static final long DAY = 86_400_000L;
    private static final DateTimeFormatter MONTH_YEAR = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH);

    private static Class<?> elementType(Field f) {
        return (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T fill(Class<T> cls, Map<String, Object> m, LocalDate today, long now) throws Exception {
        T obj = cls.getDeclaredConstructor().newInstance();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Field f = cls.getField(e.getKey());   // an unknown key (a typo in the seed) fails loudly
            Object v = e.getValue();
            Class<?> t = f.getType();
            if (v == null) f.set(obj, null);
            else if (t == int.class || t == Integer.class) f.set(obj, ((Number) v).intValue());
            else if (t == double.class) f.set(obj, ((Number) v).doubleValue());
            else if (t == boolean.class) f.set(obj, v);
            else if (t == String.class) f.set(obj, v);
            else if (t == LocalDate.class) f.set(obj, today.plusDays(((Number) v).longValue()));
            else if (t == Long.class) f.set(obj, now + Math.round(((Number) v).doubleValue() * DAY));
            else if (t == LocalTime.class) f.set(obj, LocalTime.parse((String) v));
            else if (t == List.class) {
                List<Object> l = new ArrayList<>();
                for (Object o : (List<Object>) v) l.add(fill(elementType(f), (Map<String, Object>) o, today, now));
                f.set(obj, l);
            } else throw new IllegalArgumentException("Cannot load field " + f);
        }
        return obj;
    }

    // ---------------------------------------------------------------- look-ups and shared rules

    public static <T extends Rec> T find(List<T> list, int id) {
        for (T t : list) if (t.id == id) return t;
        return null;
    }

    public static int nextId(List<? extends Rec> list) {
        int max = 0;
        for (Rec r : list) max = Math.max(max, r.id);
        return max + 1;
    }

    public Staff staff(int id) { return find(staff, id); }
    public Shift shift(int id) { return find(shifts, id); }
    public SessionType sessionType(int id) { return find(sessionTypes, id); }
    public String sessionTypeName(int id) { SessionType t = sessionType(id); return t == null ? "" : t.name; }
    public String staffName(int id) { Staff s = staff(id); return s == null ? "" : s.name; }

    public Staff staffByUser(int userId) {
        for (Staff s : staff) if (s.userId == userId) return s;
        return null;
    }

    public static double shiftHours(Shift sh) {
        return sh == null ? 0 : java.time.Duration.between(sh.from, sh.to).toMinutes() / 60.0;
    }

    public static long ms(LocalDate d) { return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    public static long ms(LocalDate d, LocalTime t) { return d.atTime(t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    /** The staff's entry on a date and shift, or null. */
    public RotaEntry entryAt(int staffId, LocalDate date, int shiftId) {
        for (RotaEntry e : rota) if (e.staffId == staffId && e.shiftId == shiftId && e.date.equals(date)) return e;
        return null;
    }

    /** Entries that fill an open shift (claimed or assigned). */
    public List<RotaEntry> osEntries(int osId) {
        List<RotaEntry> l = new ArrayList<>();
        for (RotaEntry e : rota) if (e.openShiftId == osId) l.add(e);
        return l;
    }

    /** The claim cut-off: the open shift's own, else the shift's start. */
    public long cutoffMs(OpenShift os) { return os.cutoff != null ? os.cutoff : ms(os.date, shift(os.shiftId).from); }

    public boolean cutoffPassed(OpenShift os) { return cutoffMs(os) < System.currentTimeMillis(); }

    /** Why this staff can't claim the open shift, or null when the claim is allowed. */
    public String claimRefusal(OpenShift os, Staff s) {
        if (!os.practice.equals(s.practice)) return "Unknown open shift id " + os.id + ".";
        if (!s.osClaimAllow) return "Claim disabled. Please contact rota administrator.";
        RotaEntry mine = entryAt(s.id, os.date, os.shiftId);
        if (mine != null && mine.openShiftId == os.id) return "You have already claimed this open shift.";
        if (mine != null && mine.openShiftId != 0) return "You already fill another open shift at that time.";
        if (osEntries(os.id).size() >= os.staffRequired) return "Shifts claimed already.";
        if (cutoffPassed(os)) return "Shift cannot be claimed past cut-off date.";
        return null;
    }

    /** The pending swap requested from this entry, or null. */
    public Swap pendingSwapFrom(RotaEntry e) {
        for (Swap w : swaps) if (w.statusId == 1 && w.rdIdFrom == e.id) return w;
        return null;
    }

    /** A pending swap asked of this entry's staff for the entry's date and shift, or null. */
    public Swap pendingSwapTo(RotaEntry e) {
        for (Swap w : swaps)
            if (w.statusId == 1 && w.staffIdTo == e.staffId && w.shiftId == e.shiftId && w.date.equals(e.date)) return w;
        return null;
    }

    /** Swaps are for claimed open shifts: the staff may swap and the entry fills an open shift (or was asked to swap). */
    public boolean allowSwap(RotaEntry e) {
        Staff s = staff(e.staffId);
        if (s == null || !s.osSwapAllow || e.date.isBefore(LocalDate.now())) return false;
        return e.openShiftId != 0 || pendingSwapTo(e) != null;
    }

    public Notification notify(int userId, int typeId, int detailId, String msg) {
        Notification n = new Notification();
        n.id = nextId(notifications);
        n.userId = userId;
        n.typeId = typeId;
        n.detailId = detailId;
        n.msg = msg;
        n.notified = System.currentTimeMillis();
        notifications.add(n);
        return n;
    }

    public static Note note(String name, String text) {
        Note n = new Note();
        n.created = System.currentTimeMillis();
        n.name = name;
        n.notes = text;
        return n;
    }
}
