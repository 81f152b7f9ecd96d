/*
 * Immutable pairing of a color resource value with an integer id, both set in the constructor and
 * read through getters.
 */
package com.rb.hd.mxplayer.customizeUI;

public class ThemeItem {

    private int colorRes;
    private int id;

    public ThemeItem(int colorRes, int id) {
        this.colorRes = colorRes;
        this.id = id;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getId() {
        return id;
    }
}
