/*
 * Two nullable Integer fields, userId and id, with no constructor or checks.
 */
package uk.co.ixbevel.model.params;

public class ParamDL {
    public Integer userId;
    public Integer id;
}
