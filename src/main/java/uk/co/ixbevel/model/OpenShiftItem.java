/*
 * Describes one open-shift entry: its date, session and shift names, display colours, fill type
 * and the claimed and required staff counts. It also has a flag and a time string, which its
 * accessors expose without interpreting. There is no behaviour beyond getters and setters, and no
 * constructor is declared. OSID is an int that defaults to 0, while the four count and type fields
 * are Integer wrappers that stay null until they are set.
 */
package uk.co.ixbevel.model;

public class OpenShiftItem {
     private int OSID;
    private String ForDate;
    private String SessionTypeName;
    private String CurrSessTypeName;
    private String ShiftName;
    private String ForeColor;
    private String BgColor;
    private String FillType;
    /**
     * Because this and the other three Integer fields can be null, unboxing one into an int, for
     * example in arithmetic, throws NullPointerException unless it is set or checked first.
     */
    private Integer SessionTypeId;
    private Integer CurrentSessTypeId;
    private Integer StaffClaimed;
    private Integer StaffRequired;
    private String CutoffDate;


    public int getOSID() {
        return OSID;
    }

    public void setOSID(int OSID) {
        this.OSID = OSID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The field is named isSection, but the accessor pair is isSection and setSection, so the
     * getter and the field share one name.
     */
    public boolean isSection() {
        return isSection;
    }

    public void setSection(boolean section) {
        isSection = section;
    }

    /**
     * Declared below the accessors that use them; field order has no effect in Java.
     */
    private boolean isSection;
    private String time;



    public String getForDate() {
        return ForDate;
    }

    public void setForDate(String forDate) {
        ForDate = forDate;
    }
    public String getSessionTypeName() {
        return SessionTypeName;
    }

    public void setSessionTypeName(String sessionTypeName) {
        SessionTypeName = sessionTypeName;
    }

    public String getCurrSessTypeName() {
        return CurrSessTypeName;
    }

    public void setCurrSessTypeName(String currSessTypeName) {
        CurrSessTypeName = currSessTypeName;
    }

    public String getShiftName() {
        return ShiftName;
    }

    public void setShiftName(String shiftName) {
        ShiftName = shiftName;
    }

    public String getForeColor() {
        return ForeColor;
    }

    public void setForeColor(String foreColor) {
        ForeColor = foreColor;
    }

    public String getBgColor() {
        return BgColor;
    }

    public void setBgColor(String bgColor) {
        BgColor = bgColor;
    }

    public String getFillType() {
        return FillType;
    }

    public void setFillType(String fillType) {
        FillType = fillType;
    }

    public Integer getSessionTypeId() {
        return SessionTypeId;
    }

    public void setSessionTypeId(Integer sessionTypeId) {
        SessionTypeId = sessionTypeId;
    }

    public Integer getCurrentSessTypeId() {
        return CurrentSessTypeId;
    }

    public void setCurrentSessTypeId(Integer currentSessTypeId) {
        CurrentSessTypeId = currentSessTypeId;
    }

    public Integer getStaffClaimed() {
        return StaffClaimed;
    }

    public void setStaffClaimed(Integer staffClaimed) {
        StaffClaimed = staffClaimed;
    }

    /**
     * This returns the wrapper. Comparing it with getStaffClaimed by value needs equals, or
     * unboxing after a null check, because == on two Integer objects compares references.
     */
    public Integer getStaffRequired() {
        return  StaffRequired;
    }

    public void setStaffRequired(Integer staffRequired) {
        StaffRequired = staffRequired;
    }

    public String getCutoffDate() {
        return CutoffDate;
    }

    public void setCutoffDate(String cutoffDate) {
        CutoffDate = cutoffDate;
    }
}
