/*
 * Wraps one int staffId, which the only constructor fixes at creation.
 */
package uk.co.ixbevel.model.params;

public class ParamStaffId {
    public int staffId;
    public ParamStaffId(int staffid) {
        this.staffId = staffid;
    }
}
