/*
 * Wraps one int userid; BottomMenuHelper builds one to request the notification count.
 */
package uk.co.ixbevel.model.params;

public class ParamUserId {
    public int userid;
    public ParamUserId(int userid) {
        this.userid = userid;
    }
}
