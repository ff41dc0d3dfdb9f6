/*
 * Four String filters plus int staffId and paging fields; the ints read 0 when never assigned.
 */
package uk.co.ixbevel.model.params;

public class ParamOS {
    public String dteFrom;
    public String dteTo;
    public String Shift;
    public String SessType;
    public int staffId;
    public int RowsPerPage;
    public int RowStart;
}
