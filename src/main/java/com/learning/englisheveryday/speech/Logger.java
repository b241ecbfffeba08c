/*
 * Static front for the log calls of the speech package: each method forwards its arguments
 * unchanged to one process-wide delegate that can be swapped at any time.
 */
package com.learning.englisheveryday.speech;

/**
 * Hands the speech package's messages to a delegate, DefaultLoggerDelegate unless another is set.
 */
public class Logger {

    public interface LoggerDelegate {
        void error(String className, String message);

        void error(String className, String message, Throwable throwable);

        void debug(String className, String message);

        void info(String className, String message);
    }

    /**
     * Static, so one delegate serves every caller in the process.
     */
    private static LoggerDelegate delegate = new DefaultLoggerDelegate();

    public static void setLoggerDelegate(LoggerDelegate loggerDelegate) {
        // Passing null restores the default, so the delegate is never null and the static calls
        // cannot throw NullPointerException on it.
        delegate = loggerDelegate != null ? loggerDelegate : new DefaultLoggerDelegate();
    }

    public static void error(String className, String message) {
        delegate.error(className, message);
    }

    public static void error(String className, String message, Throwable throwable) {
        delegate.error(className, message, throwable);
    }

    public static void debug(String className, String message) {
        delegate.debug(className, message);
    }

    public static void info(String className, String message) {
        delegate.info(className, message);
    }
}
