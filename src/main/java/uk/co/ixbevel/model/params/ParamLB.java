/*
 * Holds staffId as a String, unlike the int staffId in other parameter classes, plus an int apId.
 */
package uk.co.ixbevel.model.params;

public class ParamLB {

    public String staffId;
    public int apId;
}
