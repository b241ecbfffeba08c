/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README). It has no
 * ad inventory: nothing is ever loaded, shown or paid, so the app takes its no-ad paths.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
