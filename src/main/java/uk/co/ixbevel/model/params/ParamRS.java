/*
 * Four String filters, int staffId and int paging fields; there is no rrstatus, unlike ParamRR.
 */
package uk.co.ixbevel.model.params;

public class ParamRS {
    public String dteFrom;
    public String dteTo;
    public String Shift;
    public String SessType;
    public int staffId;
    public int RowsPerPage;
    public int RowStart;
}
