// Stand-in for steamcrafted MaterialIconLib (not served): the names of the icons the app shows; each placeholder icon
// has a word and a colour of its own, as the icon art is not here.
package net.steamcrafted.materialiconlib;

public class MaterialDrawableBuilder {

    public enum IconValue {
        REPEAT("All", 0xFFA5D6A7), REPEAT_ONCE("One", 0xFF90CAF9), REPEAT_OFF("Off", 0xFFE0E0E0),
        SHUFFLE("Mix", 0xFFFFCC80), PHONE_ROTATE_PORTRAIT("Port", 0xFFCE93D8),
        PHONE_ROTATE_LANDSCAPE("Land", 0xFF80DEEA), SCREEN_ROTATION("Auto", 0xFFFFF59D);

        final String word;
        final int color;

        IconValue(String word, int color) {
            this.word = word;
            this.color = color;
        }
    }
}
