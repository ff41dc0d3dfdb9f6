/*
 * Wraps one int id, which the only constructor fixes at creation.
 */
package uk.co.ixbevel.model.params;

public class ParamId {
    public int id;

    public ParamId(int id) {
        this.id = id;
    }
}
