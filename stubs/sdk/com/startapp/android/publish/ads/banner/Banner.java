/*
 * Stand-in for the StartApp ads SDK, which no registry here serves (see README). It has no ad
 * inventory: nothing is ever ready or shown, so the app takes its no-ad paths.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner's place in a layout; it stays empty.
 */
public class Banner extends FrameLayout {
    public Banner(Context context) {
        super(context);
    }
}
