/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README). It has no
 * ad inventory: nothing is ever loaded, shown or paid, so the app takes its no-ad paths.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
