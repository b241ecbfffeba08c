/*
 * Settings screen built from a preference XML resource, with handlers for sharing the app, rating
 * it, choosing the data sync option and sending feedback by email. Click and change listeners are
 * attached in onCreate after super.onCreate has loaded the preferences through
 * onCreatePreferences. The fragment also listens for preference changes while resumed and shows
 * each changed value as that preference's summary.
 */
package com.learning.englisheveryday.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.learning.englisheveryday.R;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.AppRater;

/**
 * Implements the change listener so onSharedPreferenceChanged can refresh summaries; registration
 * is tied to onResume and onPause.
 */
public class _SettingFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    Activity activity;

    /**
     * Default shared preferences, loaded in onCreatePreferences and used for the first summary
     * update.
     */
    SharedPreferences sharedPreferences;
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // findPreference works here only because super.onCreate has already inflated the
        // preference resource through onCreatePreferences.
        final Preference sharePreference = findPreference("Share");
        sharePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sends the store link as plain text through a chooser, so the user picks the
                // receiving app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.learning.englisheveryday");
                startActivity(Intent.createChooser(sendIntent, "Share"));
                return true;
            }
        });
        activity = getActivity();
        final Preference ratePreference = findPreference("Rate");
        ratePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses the activity captured above, since the rate dialog needs an activity
                // context.
                AppRater.showRateDialog(activity, null);
                return true;
            }
        });
        final ListPreference syncDataPreference = (ListPreference) findPreference("sync_data");
        syncDataPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Only option "1" needs write access to external storage; any other value is
                // accepted at once.
                if (value.toString().equals("1")) {
                    if (Build.VERSION.SDK_INT >= 23) {

                        // Returning true accepts the new value; the permission check uses the
                        // application context from AppController.
                        if (ContextCompat.checkSelfPermission(AppController.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            return true;
                        } else {

                            // Asks for the permission with request code 1 and returns false, so
                            // the stored value does not change and the user must pick the option
                            // again once access is granted.
                            ActivityCompat.requestPermissions(_SettingFragment.this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            return false;
                        }
                    } else { //permission is automatically granted on sdk<23 upon installation
                        // Runtime permission checks apply only from API 23; below that, storage
                        // permission is granted at install time, so the value is accepted.
                        return true;
                    }
                } else {
                    return true;
                }
            }
        });


        final Preference feedbackPreference = findPreference("Feedback");
        feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The version stays empty if the package lookup fails, so the subject then ends
                // without a number.
                String version = "";
                try {
                    version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode + "";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String aEmailList = "feedback@englishapp.example";
                String aEmailSubject = "Feedback BBC version " + version;
                String aEmailBody = "";
                Intent email = new Intent(Intent.ACTION_VIEW);
                // The recipient, subject and body are joined into a mailto URI and opened with
                // ACTION_VIEW so a mail app handles it.
                Uri uriEmail = Uri.parse("mailto:" + aEmailList + "?subject=" + aEmailSubject + "&body=" + aEmailBody);
                email.setData(uriEmail);
                startActivity(email);
                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.setting_preferences);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Fills the summary for "example_switch" once at startup, since the listener only fires on
        // later changes.
        String key_example = "example_switch";
        onSharedPreferenceChanged(sharedPreferences, key_example);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            // findIndexOfValue returns -1 when the stored value is not among the entries, and then
            // the summary is left unchanged.
            int prefIndex = listPref.findIndexOfValue(sharedPreferences.getString(key, ""));
            if (prefIndex >= 0) {
                pref.setSummary(listPref.getEntries()[prefIndex]);
            }
        } else if (pref instanceof SwitchPreferenceCompat) {
            boolean prefState = sharedPreferences.getBoolean(key, false);
            // Switch summaries show the raw state as "true" or "false".
            pref.setSummary(prefState + "");
        } else {
            // Any other preference type shows its stored string, or an empty string if nothing is
            // stored.
            pref.setSummary(sharedPreferences.getString(key, ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only while resumed means changes made while paused are not reflected until the
        // next change after resuming.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters what onResume registered, so each registration is matched by one removal.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }
}
