/*
 * Stand-in for the StartApp ads SDK, which no registry here serves (see README). It has no ad
 * inventory: nothing is ever ready or shown, so the app takes its no-ad paths.
 */
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
