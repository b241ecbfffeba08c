package com.learning.englisheveryday.speech;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SpeechUtil {
    private static final String GOOGLE_APP_PACKAGE = "com.google.android.googlequicksearchbox";

    /**
     * Opens the store page of the Google app, which brings a speech recogniser.
     */
    public static void redirectUserToGoogleAppOnPlayStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_APP_PACKAGE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
