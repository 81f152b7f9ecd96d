// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int widthDp;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp);
    }

    public int getWidth() {
        return widthDp;
    }
}
