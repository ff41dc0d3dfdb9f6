/*
 * Mutable bean holding four pairs of text and value strings (frmdate, sess, shift and status) plus
 * a nullable Integer week count. Every getter and setter copies its one field without validation
 * or conversion. Unlike LeaveFilterSetting, there is no sort flag and no boolean helper.
 */
package uk.co.ixbevel.model.params;

public class RotaFilterSetting {
    /**
     * Each txt field pairs with the val field of the same stem; nothing keeps the two in step, so
     * callers must set both.
     */
    private String frmdatetxt;
    private String frmdateval;
    /**
     * Nullable: getWeeks returns null until setWeeks is called, and unboxing that null to an int
     * throws NullPointerException.
     */
    private Integer weeks;
    private String sesstxt;
    private String sessval;
    private String shifttxt;
    private String shiftval;
    private String statustxt;
    private String statusval;

    public String getStatustxt(){
        return statustxt;
    }

    public void setStatustxt(String statustxt){
        this.statustxt = statustxt;
    }

    public String getStatusval(){
        return statusval;
    }

    public void setStatusval(String statusval){
        this.statusval = statusval;
    }

    public Integer getWeeks(){
        return weeks;
    }

    public void setWeeks(Integer weeks){
        this.weeks = weeks;
    }

    public String getFrmdatetxt(){
        return frmdatetxt;
    }

    public void setFrmdatetxt(String frmdatetxt){
        this.frmdatetxt = frmdatetxt;
    }

    public String getFrmdateval(){
        return  frmdateval;
    }

    public void setFrmdateval(String frmdateval){
        this.frmdateval = frmdateval;
    }

    public String getSesstxt(){
        return sesstxt;
    }

    public void setSesstxt(String sesstxt){this.sesstxt = sesstxt;}

    public String getSessval(){
        return sessval;
    }

    public void setSessval(String sessval){ this.sessval = sessval;}

    public String getShifttxt(){
        return shifttxt;
    }

    public void setShifttxt(String shifttxt){this.shifttxt = shifttxt;}

    public String getShiftval(){return shiftval;}

    public void setShiftval(String shiftval){this.shiftval = shiftval;}
}
