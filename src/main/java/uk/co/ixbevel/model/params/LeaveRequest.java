/*
 * Public mutable fields for a leave request; every field, including the Integer ids, may be null
 * and nothing checks the date strings.
 */
package uk.co.ixbevel.model.params;

public class LeaveRequest {
    public Integer LeaveId;
    public Integer staffId;
    public Integer createdBy;
    public String frmDate;
    public String toDate;
    public String HalfDay;
    public String SessList;
    public String Notes;
    public Integer leavetypeid;
    public String Sessions;
}
