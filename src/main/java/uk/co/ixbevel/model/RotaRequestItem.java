package uk.co.ixbevel.model;

/**
 * A rota row with the session type that the request would change.
 */
public class RotaRequestItem extends RotaItem {
    private String currentsessiontype;

    public String getCurrentsessiontype() {
        return currentsessiontype;
    }

    public void setCurrentsessiontype(String currentsessiontype) {
        this.currentsessiontype = currentsessiontype;
    }
}
