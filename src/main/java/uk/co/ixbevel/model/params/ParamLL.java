package uk.co.ixbevel.model.params;

/**
 * staffId and the paging fields are primitive. The four String filters may each be left null.
 */
public class ParamLL {
    public String dteFrom;
    public String oBD;
    public String statusid;
    public String ltId;
    public int staffId;
    public int RowsPerPage;
    public int RowStart;
}
