/*
 * Wraps a private Integer Id behind a getter and setter; it stays null until set.
 */
package uk.co.ixbevel.model.params;

public class OpenShift {
    private Integer Id;

    public Integer getId(){
        return Id;
    }

    public void setId(Integer id){
        Id = id;
    }
}
