/*
 * Holds one row of a leave list: duration, leave type text, session count, icon text, status id,
 * two ids (lid and ltid), and an isSection flag, each read and written through plain getters and
 * setters with no checks or side effects.
 */
package uk.co.ixbevel.model;

public class LeaveItem {
    private String duration;
    private String leavetype;
    private int sessions;
    private String dispicon;
    /**
     * Only setSection and isSection read or write this flag; nothing else in the class depends on
     * it.
     */
    private boolean isSection;
    private int statusId;
    private int lid;
    private int ltid;

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public int getLtid() {
        return ltid;
    }

    public void setLtid(int ltid) {
        this.ltid = ltid;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLeavetype() {
        return leavetype;
    }

    public void setLeavetype(String leavetype) {
        this.leavetype = leavetype;
    }

    public int getSessions() {
        return sessions;
    }

    public void setSessions(int sessions) {
        this.sessions = sessions;
    }

    public String getDispicon() {
        return dispicon;
    }

    public void setDispicon(String dispicon) {
        this.dispicon = dispicon;
    }

    public boolean isSection() {
        return isSection;
    }

    public void setSection(boolean section) {
        isSection = section;
    }
}
