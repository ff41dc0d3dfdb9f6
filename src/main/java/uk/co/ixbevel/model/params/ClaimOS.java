package uk.co.ixbevel.model.params;

/**
 * Body of the open-shift claim and cancel requests. The field names are the JSON keys.
 */
public class ClaimOS {
    private Integer OsId;
    private Integer StaffId;
    private Integer UserId;
    private Boolean Notify;

    public void setOsId(Integer osId){
        OsId = osId;
    }

    public void setStaffId(Integer staffId){
        StaffId = staffId;
    }

    public void setUserId(Integer userId){
        UserId = userId;
    }

    public void setNotify(Boolean notify){
        Notify = notify;
    }
}
