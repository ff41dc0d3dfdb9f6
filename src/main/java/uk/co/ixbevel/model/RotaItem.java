/*
 * A mutable row holder that is filled field by field through setters and read back through
 * getters. Nothing validates the values, so the strings stay null and the two ints stay 0 until
 * they are set; RotaRequestItem extends it with one more string.
 */
package uk.co.ixbevel.model;

/**
 * One row of the rota list, or a date header when isSection is true. A blank item is the loading
 * placeholder, so isSection starts false.
 */
public class RotaItem {
    private boolean isSection;
    private String time;
    private String shift;
    private String sessiontype;
    private String bgcolor;
    private String fgcolor;
    private String room;
    private int statusid;
    private int rdid;

    /**
     * The accessor pair is isSection() and setSection(), so JavaBeans-style tools see the property
     * as section even though the field keeps the is prefix.
     */
    public boolean isSection() {
        return isSection;
    }

    public void setSection(boolean section) {
        isSection = section;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public String getSessiontype() {
        return sessiontype;
    }

    public void setSessiontype(String sessiontype) {
        this.sessiontype = sessiontype;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getFgcolor() {
        return fgcolor;
    }

    public void setFgcolor(String fgcolor) {
        this.fgcolor = fgcolor;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setStatusid(int statusid) {
        this.statusid = statusid;
    }

    /**
     * A primitive int, so an item whose rdid was never set reports 0 rather than null.
     */
    public int getRdid() {
        return rdid;
    }

    public void setRdid(int rdid) {
        this.rdid = rdid;
    }
}
