// Stand-in for the Google Mobile Ads SDK, which cannot be had here: the error a failed load reports.
package com.google.android.gms.ads;

public class LoadAdError extends m {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
