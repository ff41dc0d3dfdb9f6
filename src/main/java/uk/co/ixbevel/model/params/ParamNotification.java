/*
 * Three nullable Integers, a user id and two paging values, so unset paging stays null.
 */
package uk.co.ixbevel.model.params;

public class ParamNotification {

    public Integer userid;
    public Integer RowStart;
    public Integer RowsPerPage;
}
