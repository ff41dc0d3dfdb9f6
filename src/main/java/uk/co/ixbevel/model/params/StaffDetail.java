/*
 * Four public fields; MaxWorkingUnit is a boxed Double and may be null.
 */
package uk.co.ixbevel.model.params;

public class StaffDetail {
    public String StaffType;
    public Double MaxWorkingUnit;
    public String FullName;
    public String NotifyRota;
}
