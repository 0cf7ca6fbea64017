/*
 * One row of the region picker: a display name, the code saved when it is chosen, and a selected
 * flag set on click.
 */
package com.ralsadex.vshining.settings;

public class RegionItem {
    private String name;
    private int mcc;
    private boolean selected;

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }
}
