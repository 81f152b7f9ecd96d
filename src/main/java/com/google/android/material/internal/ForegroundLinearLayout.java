/*
 * Adds a foreground drawable to a compat linear layout and paints it over the children after the
 * normal draw pass. The drawable's bounds are cached in selfBounds and recomputed lazily inside
 * draw, only when foregroundBoundsChanged has been raised by onSizeChanged or by a layout pass
 * that reported a change. The drawable is kept in step with the view through its callback,
 * drawable state, hotspot and jump-to-state hooks. verifyDrawable accepts it, so its invalidations
 * and animation frames reach this view.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

public class ForegroundLinearLayout extends LinearLayoutCompat  {

    /**
     * Current foreground, or null for none; while non-null the view must not skip drawing.
     */
    private Drawable foreground;
    // Area the foreground is laid out in
    private final Rect overlayBounds = new Rect();
    // Resulting foreground bounds
    private final Rect selfBounds = new Rect();
    /**
     * FILL stretches the drawable over the whole overlay area regardless of its intrinsic size.
     */
    private int foregroundGravity = Gravity.FILL;
    protected boolean foregroundInsidePadding = true;
    // Set when the foreground bounds have to be recomputed on the next draw
    boolean foregroundBoundsChanged = false;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes absent from XML and the style fall back to the field defaults, and the
        // padding flag falls back to true.
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);

        this.foregroundGravity = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        Drawable foreground = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (foreground != null) {
            // Going through setForeground attaches the callback and drawable state exactly as a
            // runtime call would.
            this.setForeground(foreground);
        }

        this.foregroundInsidePadding = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        a.recycle();
    }

    @Override
    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    @Override
    public Drawable getForeground() {
        return this.foreground;
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Passing the drawable already set does nothing, so repeated calls trigger no layout or
        // redraw.
        if (this.foreground != drawable) {
            if (this.foreground != null) {
                // Detaching the old drawable stops its invalidations and scheduled animation
                // frames from reaching this view.
                this.foreground.setCallback(null);
                this.unscheduleDrawable(this.foreground);
            }

            this.foreground = drawable;
            if (drawable != null) {
                // Without this, a layout with no background could skip draw and the foreground
                // would never be painted.
                this.setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // Applies the current pressed or focused state at once instead of waiting for
                    // the next state change.
                    drawable.setState(this.getDrawableState());
                }

                if (this.foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                this.setWillNotDraw(true);
            }

            this.requestLayout();
            this.invalidate();
        }

    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (this.foregroundGravity != foregroundGravity) {
            // A missing horizontal part defaults to START and a missing vertical part to TOP; for
            // example, CENTER_VERTICAL alone becomes CENTER_VERTICAL|START, while FILL already has
            // both parts and stays as it is.
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & foregroundGravity) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;
            if (this.foregroundGravity == Gravity.FILL && this.foreground != null) {
                Rect padding = new Rect();
                this.foreground.getPadding(padding);
            }

            this.requestLayout();
        }

    }

    @Override
    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.foreground != null) {
            // Moves the drawable's hotspot to the touch point, so a ripple foreground starts where
            // the user pressed.
            this.foreground.setHotspot(x, y);
        }

    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without accepting the foreground here, its invalidateDrawable and scheduleDrawable calls
        // would be ignored and animated foregrounds would freeze.
        return super.verifyDrawable(who) || who == this.foreground;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(this.getDrawableState());
        }

    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.foreground != null) {
            // Skips any running state transition, for example when the view is reattached.
            this.foreground.jumpToCurrentState();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.foregroundBoundsChanged = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The superclass draws first, so the foreground ends up on top of the background and the
        // children.
        super.draw(canvas);
        if (this.foreground != null) {
            Drawable foreground = this.foreground;
            if (this.foregroundBoundsChanged) {
                // The flag is cleared before recomputing, so later frames reuse selfBounds until
                // the next size or layout change.
                this.foregroundBoundsChanged = false;
                int w = this.getRight() - this.getLeft();
                int h = this.getBottom() - this.getTop();
                // When the flag is true the overlay spans the whole view; otherwise it is inset by
                // the padding.
                if (this.foregroundInsidePadding) {
                    overlayBounds.set(0, 0, w, h);
                } else {
                    overlayBounds.set(this.getPaddingLeft(), this.getPaddingTop(), w - this.getPaddingRight(), h - this.getPaddingBottom());
                }

                // Example: with CENTER gravity, a 24x24 drawable in an overlay of (0,0,100,60)
                // gives (38,18,62,42), since (100-24)/2 is 38 and (60-24)/2 is 18.
                Gravity.apply(this.foregroundGravity, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), overlayBounds, selfBounds);
                foreground.setBounds(selfBounds);
            }

            foreground.draw(canvas);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // OR-ing keeps a pending change from onSizeChanged when this layout pass itself reports no
        // change.
        this.foregroundBoundsChanged |= changed;
    }
}
