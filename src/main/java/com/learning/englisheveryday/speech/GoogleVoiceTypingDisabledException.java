/*
 * Checked exception with a fixed message, signalling that Google voice typing is turned off.
 */
package com.learning.englisheveryday.speech;

public class GoogleVoiceTypingDisabledException extends Exception {

    public GoogleVoiceTypingDisabledException() {
        super("Google voice typing must be enabled");
    }
}
