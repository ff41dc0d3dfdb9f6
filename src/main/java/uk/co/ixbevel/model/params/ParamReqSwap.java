/*
 * Six public fields, a date string, a note and four Integers, all nullable.
 */
package uk.co.ixbevel.model.params;

public class ParamReqSwap {
    public String dteFor;
    public Integer ShiftId;
    public String Note;
    public Integer StaffTo;
    public Integer UserId;
    public Integer RDIdFrom;

}
