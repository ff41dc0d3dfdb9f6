/*
 * Holds a single pCode string, the same kind of value passed to Common's URL builders.
 */
package uk.co.ixbevel.model.params;

public class ParamPD {
    public String pCode;
}
