/*
 * Builds and shows the rating dialog each time it is called. Deciding when to call it is left to
 * the caller; the negative button stores DONT_SHOW_AGAIN as true through the given editor.
 */
package com.learning.englisheveryday.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to rate the app on its store page.
 */
public class AppRater {
    /**
     * Preference key that is set to true when the user declines.
     */
    public static final String DONT_SHOW_AGAIN = "dontshowagain";

    /**
     * "Rate" opens the store page; "No, thanks" records the answer in the editor when one is given.
     */
    public static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The running app's own package name selects its store page.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean(DONT_SHOW_AGAIN, true);
                            // Only this button stores anything. Choosing Rate or dismissing the
                            // dialog leaves the flag unset.
                            editor.commit();
                        }
                    }
                })
                .show();
    }
}
