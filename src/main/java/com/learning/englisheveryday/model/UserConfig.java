/*
 * Plain holder for a user's auto-scroll flag, text size and sync source. The setters store values
 * unchecked, and each field starts at Java's default of false or 0 until set.
 */
package com.learning.englisheveryday.model;

public class UserConfig {
    private boolean isAutoScroll;
    private int textSize;
    private int syncSource;

    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    /**
     * The boolean follows the bean pattern isAutoScroll/setAutoScroll, so the field and getter
     * share one name.
     */
    public void setAutoScroll(boolean autoScroll) {
        isAutoScroll = autoScroll;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getSyncSource() {
        return syncSource;
    }

    public void setSyncSource(int syncSource) {
        this.syncSource = syncSource;
    }
}
