// Stand-in for the app's remote rota server (used by runs and tests because the real server
// can't be had). One request: its practice, its JSON body (keys looked up case-insensitively)
// and query, plus the helpers every handler shares to read requests and build answers.
package rotaserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Req {
    /** A refusal; the dispatcher turns it into the endpoint's own error shape. */
    public static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    public final State st;
    public final String practice;      // instance code from the URL (null on /admin)
    public final Map<String, Object> body = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final byte[] raw;
    public final String contentType;

    Req(State st, String practice, Map<String, Object> query, Map<String, Object> json, byte[] raw, String contentType) {
        this.st = st;
        this.practice = practice;
        this.raw = raw;
        this.contentType = contentType;
        body.putAll(query);
        body.putAll(json);
    }

    static Fail fail(String msg) { return new Fail(msg); }

    /** An int from a JSON number or numeric string; 0 when absent. */
    int i(String k) {
        Object v = body.get(k);
        if (v == null || "".equals(v)) return 0;
        if (v instanceof Number) return ((Number) v).intValue();
        try { return Integer.parseInt(v.toString().trim()); } catch (NumberFormatException e) { throw fail("Invalid " + k + " '" + v + "'."); }
    }

    String s(String k) { Object v = body.get(k); return v == null ? "" : v.toString(); }

    boolean bool(String k) { String v = s(k); return v.equals("1") || v.equalsIgnoreCase("true"); }

    private static final DateTimeFormatter DB = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    /** A required "dd/MM/yyyy" date. */
    LocalDate date(String k) {
        try { return LocalDate.parse(s(k).trim(), DB); } catch (Exception e) { throw fail("Invalid date '" + s(k) + "' for " + k + "."); }
    }

    /** An optional date: null when "". */
    LocalDate optDate(String k) { return s(k).trim().isEmpty() ? null : date(k); }

    /** A CSV id filter such as "3,7,"; null (= all) when empty. */
    Set<Integer> ids(String k) {
        Set<Integer> set = new LinkedHashSet<>();
        for (String p : s(k).split(",")) {
            if (p.trim().isEmpty()) continue;
            try { set.add(Integer.parseInt(p.trim())); } catch (NumberFormatException e) { throw fail("Invalid " + k + " '" + s(k) + "'."); }
        }
        return set.isEmpty() ? null : set;
    }

    static boolean in(Set<Integer> filter, int v) { return filter == null || filter.contains(v); }

    static boolean inRange(LocalDate d, LocalDate from, LocalDate to) {
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    /** A staff of this request's practice, or a refusal. */
    State.Staff staff(int id) {
        State.Staff s = st.staff(id);
        if (s == null || !s.practice.equals(practice)) throw fail("Unknown staff id " + id + ".");
        return s;
    }

    /** The staff whose user id this is (same practice), or a refusal. */
    State.Staff user(int userId) {
        State.Staff s = st.staffByUser(userId);
        if (s == null || !s.practice.equals(practice)) throw fail("Unknown user id " + userId + ".");
        return s;
    }

    static <T> T need(T v, String what, int id) {
        if (v == null) throw fail("Unknown " + what + " id " + id + ".");
        return v;
    }

    // ---------------------------------------------------------------- answers

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> msg(String text) { return row("msg", text); }

    static String jd(LocalDate d) { return "/Date(" + State.ms(d) + ")/"; }

    static String jt(LocalDate d, LocalTime t) { return "/Date(" + State.ms(d, t) + ")/"; }

    static String jms(Long ms) { return ms == null ? null : "/Date(" + ms + ")/"; }

    /** 7.5 → "7.5", 8.0 → "8". */
    static String num(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd MMM, yyyy hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.ENGLISH);

    static String stamp(long ms) {
        return java.time.Instant.ofEpochMilli(ms).atZone(java.time.ZoneId.systemDefault()).format(STAMP);
    }

    static String duration(State.Shift sh) { return sh.from.format(CLOCK) + " - " + sh.to.format(CLOCK); }

    /** Notes as the app shows them: Created pre-formatted, Name, Notes. */
    static Map<String, Object> notes(List<State.Note> notes) {
        List<Object> rows = new ArrayList<>();
        for (State.Note n : notes) rows.add(row("Created", stamp(n.created), "Name", n.name, "Notes", n.notes));
        return row("Rows", rows);
    }

    /** A detail row that belongs under a date header. */
    record Dated(LocalDate date, Map<String, Object> row) {}

    /**
     * Paging as the app does it: skip RowStart detail rows, take RowsPerPage (all when 0), then
     * regroup the slice by date into {ForDate, listKey:[...]}; Total counts all detail rows.
     */
    Map<String, Object> grouped(List<Dated> rows, String listKey) {
        rows.sort((a, b) -> a.date.compareTo(b.date));
        List<Object> groups = new ArrayList<>();
        Map<String, Object> last = null;
        LocalDate lastDate = null;
        for (Dated d : slice(rows)) {
            if (!d.date.equals(lastDate)) {
                last = row("ForDate", jd(d.date), listKey, new ArrayList<>());
                groups.add(last);
                lastDate = d.date;
            }
            @SuppressWarnings("unchecked") List<Object> l = (List<Object>) last.get(listKey);
            l.add(d.row);
        }
        return row("Total", rows.size(), "Rows", groups);
    }

    <T> List<T> slice(List<T> all) {
        int start = Math.max(0, i("RowStart")), per = i("RowsPerPage");
        int end = per <= 0 ? all.size() : Math.min(all.size(), start + per);
        return start >= end ? new ArrayList<>() : new ArrayList<>(all.subList(start, end));
    }
}
