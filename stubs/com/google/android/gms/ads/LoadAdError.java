// Stand-in for the Google Mobile Ads SDK, which cannot be had here: the error a failed load reports.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
