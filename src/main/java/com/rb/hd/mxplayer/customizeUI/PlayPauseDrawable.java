/*
 * Paints a white play triangle or a pair of pause bars, centered in the drawable's bounds;
 * showPlay and showPause set which shape is drawn and request a redraw.
 */
package com.rb.hd.mxplayer.customizeUI;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PlayPauseDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every draw call and reset at its start, so shapes from earlier frames do not
     * accumulate.
     */
    private final Path path = new Path();
    private boolean play = true;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void showPlay(boolean animate) {
        play = true;
        invalidateSelf();
    }

    public void showPause(boolean animate) {
        play = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The icon is a square half the length of the shorter side: bounds of 100x60 give size 30,
        // drawn from (35, 15) to (65, 45).
        float size = Math.min(b.width(), b.height()) * 0.5f;
        float left = b.exactCenterX() - size / 2;
        float top = b.exactCenterY() - size / 2;
        path.reset();
        if (play) {
            path.moveTo(left + size * 0.1f, top);
            path.lineTo(left + size, top + size / 2);
            path.lineTo(left + size * 0.1f, top + size);
            path.close();
        } else {
            // Each bar is a third of the icon's width, so the bars at the left and right edges
            // leave a one-third gap between them.
            float bar = size / 3;
            path.addRect(left, top, left + bar, top + size, Path.Direction.CW);
            path.addRect(left + size - bar, top, left + size, top + size, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because only the shape is painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
