/*
 * Seven public fields for a rota request; all the Integer ids are nullable and forDate is
 * unchecked text.
 */
package uk.co.ixbevel.model.params;

public class RotaRequest {
    public String forDate;
    public Integer currentSessTypeId;
    public String notes;
    public Integer shiftId;
    public Integer reqSessTypeId;
    public Integer staffId;
    public Integer userId;
}
