/*
 * Carries the data for a single notification entry through plain getters and setters, with no
 * logic of its own. With no constructor declared, every int field starts at 0 and every String
 * field at null until a setter fills it.
 */
package uk.co.ixbevel.model;

public class NotificationItem {
    private int TypeId;
    private int nid;
    private String time;
    private String notificationmsg;
    private int DetailId;
    /**
     * Clicked, ReadDate and the two colour fields are held as Strings and returned exactly as set,
     * with no parsing or checks.
     */
    private String Clicked;
    private String ClickedColor;
    private String ReadDate;
    private String ReadColor;
    public int getTypeId() {
        return TypeId;
    }

    public void setTypeId(int typeId) {
        TypeId = typeId;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        // The parameter shadows the field, so this. is needed for the assignment to reach the
        // field.
        this.nid = nid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNotificationmsg() {
        return notificationmsg;
    }

    public void setNotificationmsg(String notificationmsg) {
        this.notificationmsg = notificationmsg;
    }

    public int getDetailId() {
        return DetailId;
    }

    public void setDetailId(int detailId) {
        DetailId = detailId;
    }

    public String getClicked() {
        return Clicked;
    }

    public void setClicked(String clicked) {
        Clicked = clicked;
    }

    public String getClickedColor() {
        return ClickedColor;
    }

    public void setClickedColor(String clickedColor) {
        ClickedColor = clickedColor;
    }

    public String getReadDate() {
        return ReadDate;
    }

    public void setReadDate(String readDate) {
        ReadDate = readDate;
    }

    public String getReadColor() {
        return ReadColor;
    }

    public void setReadColor(String readColor) {
        ReadColor = readColor;
    }

}
