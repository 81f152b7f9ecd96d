// Stand-in for steamcrafted MaterialIconLib (not served): the names of the icons the app shows.
package net.steamcrafted.materialiconlib;

public class MaterialDrawableBuilder {

    public enum IconValue {
        REPEAT, REPEAT_ONCE, REPEAT_OFF, SHUFFLE, PHONE_ROTATE_PORTRAIT, PHONE_ROTATE_LANDSCAPE, SCREEN_ROTATION
    }
}
