/*
 * Wraps one SpeechRecognizer and one TextToSpeech engine in a process-wide singleton; init builds
 * it from the application context, and getInstance hands it out afterwards. startListening records
 * the progress view and delegate, creates the recogniser once with the shared listener, and starts
 * a US English free-form session. The listener then sends loudness to both the view and the
 * delegate and partial results to the delegate. It ends every session in finish, which clears
 * isListening, resets the view and hands over the text.
 */
package com.learning.englisheveryday.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.learning.englisheveryday.speech.ui.SpeechProgressView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Listens through the device's speech recogniser and speaks through its text-to-speech engine.
 * Speech.init(context) once at start, then Speech.getInstance().
 */
public class Speech {
    private static final String TAG = Speech.class.getSimpleName();
    private static Speech instance;

    private final Context context;
    private final TextToSpeech textToSpeech;
    private SpeechRecognizer speechRecognizer;
    private SpeechProgressView progressView;
    private SpeechDelegate delegate;
    private boolean isListening;

    private Speech(Context context) {
        // The application context is kept so that the singleton holds no Activity; init compares
        // against it to decide whether to rebuild.
        this.context = context.getApplicationContext();
        textToSpeech = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The language can only be set once the engine reports it is ready, so it is
                    // done in the init callback; on failure the engine is kept unconfigured and
                    // only the status is logged.
                    textToSpeech.setLanguage(Locale.US);
                } else {
                    Logger.error(TAG, "Text to speech could not start: " + status);
                }
            }
        });
    }

    /**
     * One instance for the application; a new one only when the application itself is new.
     */
    public static synchronized Speech init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Speech(context);
        }
        return instance;
    }

    public static Speech getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Speech.init(context) must be called first");
        }
        return instance;
    }

    public boolean isListening() {
        return isListening;
    }

    /**
     * Starts listening; what is heard goes to the delegate, and its loudness to the progress view.
     */
    public void startListening(SpeechProgressView progressView, SpeechDelegate delegate)
            throws SpeechRecognitionNotAvailable, GoogleVoiceTypingDisabledException {
        // A call while a session runs returns silently and keeps the first session's view and
        // delegate.
        if (isListening) {
            return;
        }
        // Checked before anything is stored, so this failure leaves the previous view and delegate
        // in place.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            throw new SpeechRecognitionNotAvailable();
        }
        this.progressView = progressView;
        this.delegate = delegate;
        // The recogniser is made once and reused, so the listener is attached only once.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            speechRecognizer.setRecognitionListener(listener);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toString())
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        try {
            speechRecognizer.startListening(intent);
        } catch (SecurityException e) {
            throw new GoogleVoiceTypingDisabledException();
        }
        isListening = true;
        Logger.debug(TAG, "listening");
    }

    public void stopListening() {
        if (isListening && speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        isListening = false;
    }

    public void say(String message) {
        // QUEUE_FLUSH drops whatever is still being spoken or queued.
        textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void stopTextToSpeech() {
        textToSpeech.stop();
    }

    private void finish(String result) {
        isListening = false;
        if (progressView != null) {
            progressView.onResultOrOnError();
        }
        if (delegate != null) {
            delegate.onSpeechResult(result);
        }
    }

    private final RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
            if (delegate != null) {
                delegate.onStartOfSpeech();
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (progressView != null) {
                progressView.onRmsChanged(rmsdB);
            }
            if (delegate != null) {
                delegate.onSpeechRmsChanged(rmsdB);
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            Logger.error(TAG, "Speech recognition error " + error);
            // An error reaches the delegate as "", the same as an empty result; only the log
            // carries the error code.
            finish("");
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // The first hypothesis is the recogniser's best: with ["hello world", "hello word"]
            // the delegate gets "hello world".
            finish(heard != null && !heard.isEmpty() ? heard.get(0) : "");
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            ArrayList<String> heard = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Partial results go only to the delegate, not to the progress view.
            if (heard != null && delegate != null) {
                delegate.onSpeechPartialResults(heard);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };
}
