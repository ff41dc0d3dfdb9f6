/*
 * Five String filters with an int staffId, and no paging fields, unlike ParamRR.
 */
package uk.co.ixbevel.model.params;

public class ParamRD {
    public String dteFrom;
    public String dteTo;
    public String Shift;
    public String SessType;
    public String rrstatus;
    public int staffId;
}
