// Stand-in for the app's remote rota server (used by runs and tests because the real server
// can't be had). Practice look-up, version check, login, password mail, user settings,
// notifications, messages and profile pictures.
package rotaserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static rotaserver.Req.fail;
import static rotaserver.Req.jms;
import static rotaserver.Req.msg;
import static rotaserver.Req.row;

final class AccountApi {
    /** The only methods served under /admin/. */
    static final Set<String> ADMIN = Set.of("getPracticeDetails", "getLiveVersionNumber");

    static void register(RotaServer s) {
        s.on("getPracticeDetails", 'A', AccountApi::practiceDetails);
        s.on("getLiveVersionNumber", 'A', r -> row("AndroidVersion", r.st.version.androidVersion,
                "ForceAndroidUpdate", r.st.version.forceAndroidUpdate, "UpdateMessage", r.st.version.updateMessage));
        s.on("emailPassword", 'A', AccountApi::emailPassword);
        s.on("authenticateUser", 'A', AccountApi::authenticate);
        s.on("getUserSetting", 'A', AccountApi::getSetting);
        s.on("updateUserSetting", 'A', AccountApi::updateSetting);
        s.on("getNotificationCount", 'B', r -> {
            int userId = r.user(r.i("userid")).userId;
            return row("id", r.st.notifications.stream().filter(n -> n.userId == userId && n.readDate == null).count());
        });
        s.on("getUserNotification", 'A', AccountApi::notifications);
        s.on("getUserNotificationDetail", 'B', AccountApi::notificationDetail);
        s.on("messageRotaAdmin", 'A', r -> message(r, "rotaadmin", "Your message has been sent to the rota administrator."));
        s.on("messageSupport", 'A', r -> message(r, "support", "Your message has been sent to support."));
        s.on("clearProfilePic", 'B', AccountApi::clearPicture);
        s.on("profilePicFromMobile.ashx", 'B', AccountApi::uploadPicture);
    }

    /** Convention D: id 0 means an invalid code; msg is the instance code used in later URLs. */
    static Map<String, Object> practiceDetails(Req r) {
        String code = r.s("pCode").trim();
        if (code.isEmpty()) throw fail("Please enter the practice code.");
        for (State.Practice p : r.st.practices)
            if (p.code.equalsIgnoreCase(code)) return row("id", p.id, "msg", p.instance);
        throw fail("Invalid practice code.");
    }

    static State.Staff byEmail(Req r) {
        String email = r.s("email").trim();
        if (email.isEmpty()) throw fail("Please enter your email address.");
        for (State.Staff s : r.st.staff)
            if (s.practice.equals(r.practice) && s.email.equalsIgnoreCase(email)) return s;
        throw fail("No staff with email '" + email + "' in this practice.");
    }

    static Map<String, Object> emailPassword(Req r) {
        State.Staff s = byEmail(r);
        outbox(r, "password", s.userId, "To " + s.email + ": your password is " + s.password);
        return row("id", 0, "msg", "Login details have been emailed to " + s.email + ".");
    }

    static Map<String, Object> authenticate(Req r) {
        State.Staff s = byEmail(r);
        if (!s.password.equals(r.s("pwd"))) throw fail("Invalid password.");
        s.deviceId = r.s("deviceid");
        s.deviceType = r.s("devicetype");
        return row("StaffId", s.id, "UserId", s.userId, "Name", s.name, "LeaveUnit", s.leaveUnit,
                "WorkingUnit", s.workingUnit, "AutoCalcLeaveUnit", s.autoCalcLeaveUnit,
                "DisableLSForFullDay", s.disableLSForFullDay, "AllShiftId", s.allShiftId, "AllShiftTxt", s.allShiftTxt,
                "DefLeaveAmt", s.defLeaveAmt, "OSClaimAllow", s.osClaimAllow, "OSCancelAllow", s.osCancelAllow,
                "OSSwapAllow", s.osSwapAllow, "OSEnabled", s.osEnabled);
    }

    static Map<String, Object> getSetting(Req r) {
        State.Staff s = r.user(r.i("userid"));
        State.AccrualPeriod ap = State.find(r.st.accrualPeriods, s.defAccId);
        return row("DefAccId", s.defAccId, "msg", ap == null ? "" : ap.name, "NotifyRota", s.notifyRota,
                "NotifyLeave", s.notifyLeave, "NotifyOpenShift", s.notifyOpenShift);
    }

    static Map<String, Object> updateSetting(Req r) {
        State.Staff s = r.user(r.i("userid"));
        int ap = r.i("DefAccId");
        State.AccrualPeriod p = State.find(r.st.accrualPeriods, ap);
        if (ap != 0 && (p == null || p.staffId != s.id)) throw fail("Unknown accrual period id " + ap + ".");
        s.notifyLeave = r.bool("NotifyLeave");
        s.notifyRota = r.bool("NotifyRota");
        s.notifyOpenShift = r.bool("NotifyOpenShift");
        s.defAccId = ap;
        return msg("Settings saved successfully.");
    }

    static Map<String, Object> notifications(Req r) {
        int userId = r.user(r.i("userid")).userId;
        List<State.Notification> mine = new ArrayList<>();
        for (State.Notification n : r.st.notifications) if (n.userId == userId) mine.add(n);
        mine.sort(Comparator.comparing((State.Notification n) -> n.notified).thenComparing(n -> n.id).reversed());
        List<Object> rows = new ArrayList<>();
        for (State.Notification n : r.slice(mine))
            rows.add(row("Id", n.id, "Msg", n.msg, "Notified", jms(n.notified), "ReadDate", jms(n.readDate),
                    "Clicked", jms(n.clicked), "ClickedColor", n.clickedColor, "ReadColor", n.readColor,
                    "TypeId", n.typeId, "DetailId", n.detailId));
        return row("Total", mine.size(), "Rows", rows);
    }

    /** Opening a notification marks it read and clicked. */
    static Map<String, Object> notificationDetail(Req r) {
        State.Notification n = Req.need(State.find(r.st.notifications, r.i("id")), "notification", r.i("id"));
        r.user(n.userId); // same practice
        long now = System.currentTimeMillis();
        if (n.readDate == null) n.readDate = now;
        n.clicked = now;
        return row("Id", n.id, "Msg", n.msg, "Notified", jms(n.notified), "TypeId", n.typeId, "DetailId", n.detailId,
                "ReadDate", jms(n.readDate), "Clicked", jms(n.clicked));
    }

    static Map<String, Object> message(Req r, String kind, String answer) {
        State.Staff s = r.user(r.i("by"));
        if (r.s("msg").trim().isEmpty()) throw fail("Please enter a message.");
        outbox(r, kind, s.userId, r.s("msg"));
        return msg(answer);
    }

    static void outbox(Req r, String kind, int userId, String text) {
        State.Message m = new State.Message();
        m.kind = kind;
        m.userId = userId;
        m.text = text;
        m.at = System.currentTimeMillis();
        r.st.outbox.add(m);
    }

    static Map<String, Object> clearPicture(Req r) {
        State.Staff s = r.staff(r.i("sid"));
        if (r.i("ActionBy") != 0) r.user(r.i("ActionBy"));
        r.st.pictures.remove(s.id);
        return msg("Profile picture cleared.");
    }

    /** multipart/form-data with one file part (any part name); stored re-encoded as PNG. */
    static Map<String, Object> uploadPicture(Req r) {
        State.Staff s = r.staff(r.i("sid"));
        if (r.i("aby") != 0) r.user(r.i("aby"));
        BufferedImage img;
        try { img = ImageIO.read(new ByteArrayInputStream(filePart(r.raw, r.contentType))); } catch (java.io.IOException e) { img = null; }
        if (img == null) throw fail("The uploaded file is not a picture.");
        try { r.st.pictures.put(s.id, RotaServer.png(img)); } catch (java.io.IOException e) { throw fail("Could not store the picture."); }
        return msg("Profile picture uploaded.");
    }

    static byte[] filePart(byte[] raw, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (!contentType.toLowerCase().startsWith("multipart/") || b < 0) throw fail("Expected multipart/form-data.");
        byte[] delim = ("--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(raw, delim, 0), next; pos >= 0; pos = next) {
            int start = pos + delim.length;
            next = indexOf(raw, delim, start);
            if (next < 0) break;
            int head = indexOf(raw, blank, start);
            if (head > 0 && head + 4 < next - 2)
                return java.util.Arrays.copyOfRange(raw, head + 4, next - 2); // content ends with CRLF before the delimiter
        }
        throw fail("No file in the upload.");
    }

    private static int indexOf(byte[] a, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (a[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
