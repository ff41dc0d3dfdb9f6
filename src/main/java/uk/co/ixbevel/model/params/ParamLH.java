/*
 * Holds an int staffId and three strings: frmDate, toDate and HalfDay.
 */
package uk.co.ixbevel.model.params;

public class ParamLH {
    public int staffId;
    public String frmDate;
    public String toDate;
    public String HalfDay;
}
