/*
 * Describes one shift-swap request between two staff members. It holds both staff ids and names,
 * the swap date, the from-shift name and the from and to display colours, plus a flag and a time
 * string. Values are stored and returned unchanged, with no logic beyond getters and setters. No
 * constructor is declared, so ints start at 0, the flag at false and Strings at null.
 */
package uk.co.ixbevel.model;

public class SwapRequestItem {
   /**
    * Id, StaffIdFrom and StaffIdTo are primitive ints, so an unset value reads as 0 rather than
    * null.
    */
   private int Id;
    private int StaffIdFrom;
    private int StaffIdTo;
    /**
     * The date is kept as a String; nothing here parses or checks its format.
     */
    private String SwapDate;
    private String FromName;
    private String ToName;
    private String ASTFromName;
    private String ASTToName;
    /**
     * Only the from side has a shift-name field, while the colours exist for both sides.
     */
    private String FromShiftName;
   private String FromBgColor;
   private String ToBgColor;
    private String FromForeColor;
   private String ToForeColor;
   private boolean isSection;
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getStaffIdFrom() {
        return StaffIdFrom;
    }

    public void setStaffIdFrom(int staffIdFrom) {
        StaffIdFrom = staffIdFrom;
    }

    public int getStaffIdTo() {
        return StaffIdTo;
    }

    public void setStaffIdTo(int staffIdTo) {
        StaffIdTo = staffIdTo;
    }
    public String getSwapDate() {
        return SwapDate;
    }

    public void setSwapDate(String swapDate) {
        SwapDate = swapDate;
    }

    public String getFromName() {
        return FromName;
    }

    public void setFromName(String fromName) {
        FromName = fromName;
    }

    public String getToName() {
        return ToName;
    }

    public void setToName(String toName) {
        ToName = toName;
    }

    public String getASTFromName() {
        return ASTFromName;
    }

    public void setASTFromName(String ASTFromName) {
        this.ASTFromName = ASTFromName;
    }

    public String getASTToName() {
        return ASTToName;
    }

    public void setASTToName(String ASTToName) {
        this.ASTToName = ASTToName;
    }

    public String getFromShiftName() {
        return FromShiftName;
    }

    public void setFromShiftName(String fromShiftName) {
        FromShiftName = fromShiftName;
    }

    public String getFromBgColor() {
        return FromBgColor;
    }

    public void setFromBgColor(String fromBgColor) {
        FromBgColor = fromBgColor;
    }

    public String getToBgColor() {
        return ToBgColor;
    }

    public void setToBgColor(String toBgColor) {
        ToBgColor = toBgColor;
    }

    public String getFromForeColor() {
        return FromForeColor;
    }

    public void setFromForeColor(String fromForeColor) {
        FromForeColor = fromForeColor;
    }

    public String getToForeColor() {
        return ToForeColor;
    }

    public void setToForeColor(String toForeColor) {
        ToForeColor = toForeColor;
    }

    public boolean isSection() {
        return isSection;
    }

    /**
     * The parameter has the same name as the field, so this. is required; without it the field
     * would stay false.
     */
    public void setSection(boolean isSection) {
        this.isSection = isSection;
    }
}
