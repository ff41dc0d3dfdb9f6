/*
 * Four public String fields, email, deviceid, devicetype and pwd, all null until assigned.
 */
package uk.co.ixbevel.model.params;

public class ParamAD {

    public String email;
    public String deviceid;
    public String devicetype;
    public String pwd;
}
