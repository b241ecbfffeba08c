package com.learning.englisheveryday.speech;

import java.util.List;

/**
 * Receives what the recogniser hears while Speech listens.
 */
public interface SpeechDelegate {
    void onStartOfSpeech();

    void onSpeechRmsChanged(float value);

    void onSpeechPartialResults(List<String> results);

    /**
     * The final result; "" when nothing was recognised.
     */
    void onSpeechResult(String result);
}
