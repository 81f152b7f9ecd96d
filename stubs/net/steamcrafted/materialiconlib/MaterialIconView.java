// Stand-in for steamcrafted MaterialIconLib (not served): an ImageView that records its icon and tints it. The icon
// art is a placeholder: a solid shape in the icon's colour, with the view's word (its content description) on it.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaterialDrawableBuilder.IconValue icon;

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint.setColor(Color.BLACK);
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(icon.color);
        shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setImageDrawable(shape);
        setContentDescription(icon.word);
    }

    public MaterialDrawableBuilder.IconValue getIcon() {
        return icon;
    }

    public void setColor(int color) {
        // Tints the whole placeholder shape, hiding the icon's own colour; the word drawn on top
        // stays black.
        setColorFilter(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null) {
            return;
        }
        // 10sp, or smaller where the word would not fit on the shape
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        wordPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        wordPaint.setTextSize(wordPaint.getTextSize() * Math.min(1, 0.9f * width / wordPaint.measureText(word, 0, word.length())));
        float baseline = getHeight() / 2f - (wordPaint.ascent() + wordPaint.descent()) / 2;
        canvas.drawText(word, 0, word.length(), getPaddingLeft() + width / 2, baseline, wordPaint);
    }
}
