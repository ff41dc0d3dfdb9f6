package uk.co.ixbevel.model.params;

/**
 * Only staffId is primitive. The four String filters may each be left null.
 */
public class ParamLL {
    public String dteFrom;
    public String oBD;
    public String statusid;
    public String ltId;
    public int staffId;
}
