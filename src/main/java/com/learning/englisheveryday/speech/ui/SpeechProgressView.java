/*
 * Draws one rounded bar per colour, evenly spaced, whose heights scale with the last loudness
 * passed to onRmsChanged until onResultOrOnError drops them back.
 */
package com.learning.englisheveryday.speech.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bars in the given colours whose height follows the loudness of the speaker.
 */
public class SpeechProgressView extends View {
    private static final float MIN_RMS = -2f;
    private static final float MAX_RMS = 10f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {0xff757575};
    private float level;

    public SpeechProgressView(Context context) {
        super(context);
    }

    public SpeechProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Loudness in dB as the recogniser reports it.
     */
    public void onRmsChanged(float rmsdB) {
        // Clamps to -2..10 dB and maps the result to 0..1: 4 dB gives (4 + 2) / 12 = 0.5, while -5
        // dB gives 0 and 15 dB gives 1.
        level = (Math.max(MIN_RMS, Math.min(MAX_RMS, rmsdB)) - MIN_RMS) / (MAX_RMS - MIN_RMS);
        invalidate();
    }

    public void onResultOrOnError() {
        level = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into 2n + 1 equal slots with the bars in the odd ones: three colours
        // make seven slots, with bars in slots 1, 3 and 5.
        float slot = getWidth() / (float) (colors.length * 2 + 1);
        // For three colours the share term gives about 0.67, 1 and 0.67 from left to right.
        for (int i = 0; i < colors.length; i++) {
            // the middle bars reach highest
            float share = 1f - Math.abs(i - (colors.length - 1) / 2f) / colors.length;
            // Never shorter than one slot, so at level 0 each bar is a slot-sized square rounded
            // into a circle.
            float height = Math.max(slot, getHeight() * level * share);
            float left = slot * (i * 2 + 1);
            paint.setColor(colors[i]);
            canvas.drawRoundRect(new RectF(left, (getHeight() - height) / 2, left + slot, (getHeight() + height) / 2), slot / 2, slot / 2, paint);
        }
    }
}
