// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.reportNoAd(() -> listener);
    }

    // an ad never loads here
    public boolean isLoaded() {
        return false;
    }

    // there is never an ad to show
    public void show() {
    }
}
