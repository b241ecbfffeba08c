/*
 * Default LoggerDelegate that forwards speech logging to Android's Log at error, debug and info
 * levels. Each message is prefixed with the calling class name and " - ".
 */
package com.learning.englisheveryday.speech;

import android.util.Log;

public class DefaultLoggerDelegate implements Logger.LoggerDelegate {

    /**
     * Every message uses the Speech class's simple name as its tag, so all speech logs can be
     * filtered together while the real source class appears in the message text.
     */
    private static final String TAG = Speech.class.getSimpleName();

    @Override
    public void error(String className, String message) {
        Log.e(TAG, className + " - " + message);
    }

    @Override
    public void error(String className, String message, Throwable throwable) {
        Log.e(TAG, className + " - " + message, throwable);
    }

    @Override
    public void debug(String className, String message) {
        Log.d(TAG, className + " - " + message);
    }

    @Override
    public void info(String className, String message) {
        Log.i(TAG, className + " - " + message);
    }
}
