/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README). It has no
 * ad inventory: nothing is ever loaded, shown or paid, so the app takes its no-ad paths.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
