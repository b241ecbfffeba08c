package com.learning.englisheveryday.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.learning.englisheveryday.model.UserConfig;

import java.util.Random;

public class Utils {
    /**
     * Set only by a purchase of the no-ads option, which this build does not sell.
     */
    public static final String KEY_HIDE_ADS = "is_hide_ads";
    private static final Random random = new Random();

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getContext());
    }

    /**
     * The paid "no ads" state: false unless a purchase stored it.
     */
    public static boolean getIsHideAds() {
        return preferences().getBoolean(KEY_HIDE_ADS, false);
    }

    /**
     * The settings screen's values: transcript auto-scroll, transcript text size (sp) and where
     * downloads go (0 internal storage, 1 SD card). Defaults match setting_preferences.xml.
     */
    public static UserConfig getUserSettings() {
        SharedPreferences preferences = preferences();
        UserConfig userConfig = new UserConfig();
        userConfig.setAutoScroll(preferences.getBoolean("example_switch", true));
        userConfig.setTextSize(Integer.parseInt(preferences.getString("text_size", "16")));
        userConfig.setSyncSource(Integer.parseInt(preferences.getString("sync_data", "0")));
        return userConfig;
    }

    /**
     * True about one time in three: whether an ad may be shown at this step.
     */
    public static boolean getRandomShowAds() {
        return random.nextInt(3) == 0;
    }
}
