/*
 * Holds a single public email string, null until assigned.
 */
package uk.co.ixbevel.model.params;

public class ParamEP {
    public String email;
}
