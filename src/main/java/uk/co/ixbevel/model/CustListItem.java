/*
 * A plain mutable holder of four strings and one boolean; each setter stores its value and each
 * getter returns it unchanged, with no checks or links between them, so unset strings stay null.
 */
package uk.co.ixbevel.model;

/**
 * A name and value pair for lists and stored selections, with two spare texts. checked starts
 * false.
 */
public class CustListItem {
    private String name;
    private String val;
    private String misc;
    private String misc2;
    /**
     * A primitive, so unlike the four strings it can never be null.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public String getMisc2() {
        return misc2;
    }

    public void setMisc2(String misc2) {
        this.misc2 = misc2;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
