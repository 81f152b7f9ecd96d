// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad ever loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    // more callbacks, which the callers leave empty
    public void n() {
    }

    public void z() {
    }

    public void q() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdFailedToLoad(int code) {
    }

    // Posts "no fill" to whatever listener the ad holds when the main looper runs it.
    static void reportNoAd(Supplier<AdListener> current) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = current.get();
            if (listener == null) {
                return;
            }
            LoadAdError error = new LoadAdError(3);
            listener.onAdFailedToLoad(error);
            listener.onAdFailedToLoad(error.getCode());
        });
    }
}
