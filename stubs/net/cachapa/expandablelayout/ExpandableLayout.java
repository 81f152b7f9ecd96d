// Stand-in for cachapa ExpandableLayout (not served): a FrameLayout that toggles between shown and hidden.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    public static final int COLLAPSED = 0;
    public static final int EXPANDED = 3;

    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        boolean expand = !isExpanded();
        // The switch happens at once, with a single listener call at fraction 0 or 1, where the
        // library animates the size and reports each fraction on the way.
        setVisibility(expand ? VISIBLE : GONE);
        if (listener != null) {
            listener.onExpansionUpdate(expand ? 1f : 0f, expand ? EXPANDED : COLLAPSED);
        }
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }
}
