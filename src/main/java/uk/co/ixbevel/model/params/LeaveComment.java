/*
 * Holds three public fields, id, notes and userId, each null until assigned.
 */
package uk.co.ixbevel.model.params;

public class LeaveComment {
    public Integer id;
    public String notes;
    public Integer userId;
}
