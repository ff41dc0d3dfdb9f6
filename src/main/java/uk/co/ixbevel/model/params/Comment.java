/*
 * Holds a message string and a nullable Integer field named by.
 */
package uk.co.ixbevel.model.params;

public class Comment {
    public  String msg;
    public Integer by;
}
