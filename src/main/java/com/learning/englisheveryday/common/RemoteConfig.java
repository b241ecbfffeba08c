package com.learning.englisheveryday.common;

import com.learning.englisheveryday.R;

/**
 * The app's remote settings. No remote-config service is reached: the ads type ("ADMOB" or
 * "STARTAPP") comes from the string resource ads_type.
 */
public class RemoteConfig {
    private static RemoteConfig instance;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public String getAdsType() {
        return AppController.getInstance().getString(R.string.ads_type);
    }
}
