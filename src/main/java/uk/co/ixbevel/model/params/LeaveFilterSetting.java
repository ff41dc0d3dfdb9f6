/*
 * Mutable bean holding three pairs of text and value strings (frmdate, lt and status) plus a
 * sortbydte flag kept as a string. Every getter and setter copies its one field without checks, so
 * each field stays null until set. getSortbydteInBool is the only method that reads the flag as a
 * boolean.
 */
package uk.co.ixbevel.model.params;

public class LeaveFilterSetting {
    /**
     * Each txt field pairs with the val field of the same stem, but nothing keeps the two in step;
     * a setter changes only its own field.
     */
    private String frmdatetxt;
    private String frmdateval;
    private String lttxt;
    private String ltval;
    private String statustxt;
    private String statusval;

    private String sortbydte;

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

    public String getSortbydte(){
        return sortbydte;
    }

    /**
     * Only the exact string "1" yields true; null, "0", " 1" or any other text gives false.
     */
    public boolean getSortbydteInBool(){
        return "1".equals(sortbydte);
    }

    public void setSortbydte(String sortbydte){
        this.sortbydte = sortbydte;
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

    public String getLtval(){return  ltval;}

    public void setLtval(String ltval){ this.ltval = ltval; }

    public String getLttxt(){
        return lttxt;
    }

    public void setLttxt(String lttxt){
        this.lttxt = lttxt;
    }
}
