/*
 * Same filters as ParamRD plus int RowsPerPage and RowStart; unset ints read 0, so paging must be
 * assigned explicitly.
 */
package uk.co.ixbevel.model.params;

public class ParamRR {
    public String dteFrom;
    public String dteTo;
    public String Shift;
    public String SessType;
    public String rrstatus;
    public int staffId;
    public int RowsPerPage;
    public int RowStart;
}
