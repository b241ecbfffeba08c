/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README). It has no
 * ad inventory: nothing is ever loaded, shown or paid, so the app takes its no-ad paths.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    /** Full width (-1) and a height that depends on the screen (-2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
