/*
 * Wraps one int rotaDetailId, which the only constructor fixes at creation.
 */
package uk.co.ixbevel.model.params;

public class ParamRDId {
    public int rotaDetailId;

    public ParamRDId(int rotaDetailId) {
        this.rotaDetailId = rotaDetailId;
    }
}
