package com.learning.englisheveryday.common;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.learning.englisheveryday.R;

/**
 * The app's one interstitial ad, created and loaded once at start.
 */
public class AdManager {
    private static InterstitialAd interstitialAd;

    public static void createInterstitial(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_unit_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Whether an interstitial is loaded and can be shown now.
     */
    public static boolean getAvailabeInterstitial() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }
}
