/*
 * Runs the migration on a background thread and reports SUCCESS or ERROR to the listener on the
 * main thread. doInBackground moves downloads, then favourites, then words, all through the
 * application's shared DBHelper. Any exception stops the remaining steps and yields ERROR; rows
 * already written stay. Preferences come from the activity passed in, so it must be the activity
 * that stored the lists.
 */
package com.learning.englisheveryday.baseclass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.learning.englisheveryday.R;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.Enumaration;
import com.learning.englisheveryday.database.DBHelper;
import com.learning.englisheveryday.interfaces.onMigradeDataComplete;
import com.learning.englisheveryday.model.Episode;

/**
 * Moves the lists that older versions kept in the main screen's preferences into the database:
 * downloaded and favourite episodes ("id_name;...") and saved words ("word:meaning;...").
 */
public class MigradeDataRequest extends AsyncTask<Void, Void, Enumaration.MigradeDataStatus> {
    private final SharedPreferences preferences;
    private final Context context;
    private final onMigradeDataComplete listener;

    public MigradeDataRequest(Activity activity, onMigradeDataComplete listener) {
        this.preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // Only the application context is kept, for string lookups.
        this.context = activity.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Enumaration.MigradeDataStatus doInBackground(Void... params) {
        try {
            DBHelper dbHelper = AppController.getInstance().getDBHelper();
            // Downloads go first, then favourites. An episode in both lists ends up with both
            // flags, because the second pass ORs in the download flag the first pass stored.
            migrateEpisodes(dbHelper, R.string.episode_download, false, true);
            migrateEpisodes(dbHelper, R.string.episode_favourite, true, false);
            // An empty or missing preference splits into one empty item, which the length check
            // skips.
            for (String item : preferences.getString(context.getString(R.string.your_vocabulary), "").split(";")) {
                String[] parts = item.split(":");
                // A word already found by name is left as it is, so running the migration again
                // adds no duplicates.
                if (parts.length >= 2 && dbHelper.getVocabularyByName(parts[0], "") == null) {
                    dbHelper.insertVocabulary(parts[0], parts[1], "", "", "");
                }
            }
            return Enumaration.MigradeDataStatus.SUCCESS;
        } catch (Exception e) {
            return Enumaration.MigradeDataStatus.ERROR;
        }
    }

    /**
     * Marks each listed episode favourite or downloaded, keeping the other flag of a stored row.
     */
    private void migrateEpisodes(DBHelper dbHelper, int key, boolean favourite, boolean download) {
        for (String item : preferences.getString(context.getString(key), "").split(";")) {
            String[] parts = item.split("_");
            // Items with no '_' are skipped, including the single empty item that an empty
            // preference gives.
            if (parts.length < 2) {
                continue;
            }
            Episode episode = dbHelper.getEpisode(parts[0]);
            if (episode == null) {
                episode = new Episode();
                episode.setId(parts[0]);
                episode.setEpisodeName(parts[1]);
                dbHelper.insertEpisode(episode, favourite, download);
            } else {
                // Stored flags are ORed in, so migrating can set a flag but never clear one.
                dbHelper.updateEpisode(episode, favourite || episode.getFavourite(), download || episode.getDownLoad());
            }
        }
    }

    @Override
    protected void onPostExecute(Enumaration.MigradeDataStatus status) {
        // Runs on the main thread after doInBackground returns.
        listener.onMigradeDataComplete(status);
    }
}
