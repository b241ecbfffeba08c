/*
 * Stand-in for the StartApp ads SDK, which no registry here serves (see README). It has no ad
 * inventory: nothing is ever ready or shown, so the app takes its no-ad paths.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public static boolean showAd(Context context) {
        return false;
    }

    public void loadAd(AdMode adMode) {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }
}
