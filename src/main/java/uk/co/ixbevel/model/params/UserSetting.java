/*
 * Three notify strings plus nullable Integer userid and DefAccId.
 */
package uk.co.ixbevel.model.params;

public class UserSetting {
    public String NotifyLeave;
    public String NotifyRota;
    public String NotifyOpenShift;
    public Integer userid;
    public Integer DefAccId;
}
