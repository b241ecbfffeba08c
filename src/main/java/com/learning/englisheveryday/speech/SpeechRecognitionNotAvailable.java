package com.learning.englisheveryday.speech;

/**
 * The device has no speech recogniser.
 */
public class SpeechRecognitionNotAvailable extends Exception {

    public SpeechRecognitionNotAvailable() {
        super("Speech recognition not available");
    }
}
