// Stand-in for steamcrafted MaterialIconLib (not served): an ImageView that records its icon and tints it;
// the icon art is a blank placeholder.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {
    private MaterialDrawableBuilder.IconValue icon;

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public MaterialDrawableBuilder.IconValue getIcon() {
        return icon;
    }

    public void setColor(int color) {
        setColorFilter(color);
    }
}
