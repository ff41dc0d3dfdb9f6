/*
 * Bean holding private SwapId, Note and UserId that are reached only through getters and setters.
 * Each setter stores its argument as given, null included. Each getter returns null until its
 * field has been set.
 */
package uk.co.ixbevel.model.params;

public class ParamSwap {
    private Integer SwapId;
    private String Note;
    private Integer UserId;

    public Integer getSwapId(){
        return SwapId;
    }

    public void setSwapId(Integer swapId){
        SwapId = swapId;
    }

    public String getNote(){
        return Note;
    }

    public void setNote(String note){
        Note = note;
    }

    public Integer getUserId(){
        return UserId;
    }

    public void setUserId(Integer userId){
        UserId = userId;
    }
}
