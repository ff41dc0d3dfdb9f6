package uk.co.ixbevel.model.params;

/**
 * Carries two ints; the constructor takes sid first, then actionBy, which is the reverse of the
 * field order.
 */
public class ParamClearPhoto {
    public int ActionBy;
    public int sid;

    public ParamClearPhoto(int sid, int actionBy) {
        ActionBy = actionBy;
        this.sid = sid;
    }
}
