// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
