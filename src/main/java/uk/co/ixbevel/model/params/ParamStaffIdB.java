/*
 * Same shape as ParamStaffId, except that the public field is spelled Staffid.
 */
package uk.co.ixbevel.model.params;

public class ParamStaffIdB {
    public int Staffid;

    public ParamStaffIdB(int staffid) {
        this.Staffid = staffid;
    }
}
