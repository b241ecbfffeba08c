/*
 * Keeps two SQLite tables: episodes, keyed by the feed's text id, and vocabularies, keyed by an
 * auto-increment number. Every read goes through queryEpisodes or queryVocabularies, which map
 * cursor columns to model setters by position. Episode writes build their values in toValues, or
 * change one flag through setFlag. Episode lists come back by published_date descending and word
 * lists by id descending. A schema version change runs onUpgrade, which drops both tables and so
 * loses all stored data.
 */
package com.learning.englisheveryday.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.learning.englisheveryday.Vocabulary;
import com.learning.englisheveryday.model.Episode;

import java.util.ArrayList;
import java.util.Date;

/**
 * The local database: episodes the user opened, marked favourite or downloaded, and the words the
 * user saved. Text columns read back as "" rather than null, as the screens show a stored episode
 * without null checks.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "englisheveryday.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops and
     * recreates both tables, so saved episodes and words are lost rather than migrated.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String EPISODES = "episodes";
    private static final String VOCABULARIES = "vocabularies";
    /**
     * queryEpisodes splits this on ", " for the projection and then reads each column by index 0
     * to 14, so the order here must match those indexes; a column added in the middle shifts every
     * later one.
     */
    private static final String EPISODE_COLUMNS = "id, episode_name, category, year, published_date, original_published_date, "
            + "file_url, second_file_url, thumb_image, summary, transcript, vocabulary, grammar, favourite, download";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // favourite and download are NOT NULL with default 0, so the getInt reads never meet null;
        // original_published_date holds epoch milliseconds from Date.getTime.
        db.execSQL("CREATE TABLE " + EPISODES + " (id TEXT PRIMARY KEY, episode_name TEXT, category TEXT, year TEXT, "
                + "published_date TEXT, original_published_date INTEGER, file_url TEXT, second_file_url TEXT, "
                + "thumb_image TEXT, summary TEXT, transcript TEXT, vocabulary TEXT, grammar TEXT, "
                + "favourite INTEGER NOT NULL DEFAULT 0, download INTEGER NOT NULL DEFAULT 0)");
        // No constraint stops one word being saved twice for the same episode; getVocabularyByName
        // then returns the copy with the highest id.
        db.execSQL("CREATE TABLE " + VOCABULARIES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, vocab TEXT, mean TEXT, "
                + "episode_id TEXT, episode_name TEXT, episode_category TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + EPISODES);
        db.execSQL("DROP TABLE IF EXISTS " + VOCABULARIES);
        onCreate(db);
    }

    public Episode getEpisode(String id) {
        // id is the primary key, so the list holds at most one episode; an unknown id gives null.
        ArrayList<Episode> episodes = queryEpisodes("id = ?", new String[]{id}, null, null);
        return episodes.isEmpty() ? null : episodes.get(0);
    }

    public void insertEpisode(Episode episode, boolean isFavourite, boolean isDownload) {
        // SQLiteDatabase.insert returns -1 instead of throwing when the id already exists and
        // leaves the old row untouched, so a stored episode must be changed through updateEpisode.
        getWritableDatabase().insert(EPISODES, null, toValues(episode, isFavourite, isDownload));
    }

    public void updateEpisode(Episode episode, boolean isFavourite, boolean isDownload) {
        // Rewrites every column that toValues fills, flags included; an id with no row changes
        // nothing and inserts nothing.
        getWritableDatabase().update(EPISODES, toValues(episode, isFavourite, isDownload), "id = ?", new String[]{episode.getId()});
    }

    public void deleteEpisode(String id) {
        getWritableDatabase().delete(EPISODES, "id = ?", new String[]{id});
    }

    public void setIsFavouriteEpisode(String id, boolean isFavourite) {
        setFlag(id, "favourite", isFavourite);
    }

    public void setIsDownloadEpisode(String id, boolean isDownload) {
        setFlag(id, "download", isDownload);
    }

    /**
     * Every stored episode, newest first; with onlyFavourite, the favourites alone.
     */
    public ArrayList<Episode> getAllEpisodes(boolean onlyFavourite) {
        // published_date is text, and in "yyyy-MM-dd" form its text order is its date order:
        // "2019-12-01" sorts above "2019-02-15".
        return queryEpisodes(onlyFavourite ? "favourite = 1" : null, null, "published_date DESC", null);
    }

    /**
     * The 10 latest episodes by published date.
     */
    public ArrayList<Episode> getTopEpisodes() {
        // The limit goes to query as text; SQLite gives rows with the same date in no set order,
        // so which one comes tenth is not fixed.
        return queryEpisodes(null, null, "published_date DESC", "10");
    }

    public ArrayList<Episode> getEpisodesByCategory(String category) {
        return queryEpisodes("category = ?", new String[]{category}, "published_date DESC", null);
    }

    /**
     * The year is that of the published date ("yyyy-MM-dd"), as the feed fills no year.
     */
    public ArrayList<Episode> getEpisodesByCategoryAndYear(String category, String year) {
        // For "2019-03-14", substr(published_date, 1, 4) gives "2019"; the year column itself is
        // never consulted here.
        return queryEpisodes("category = ? AND substr(published_date, 1, 4) = ?", new String[]{category, year},
                "published_date DESC", null);
    }

    /**
     * The word saved from the given episode, or null.
     */
    public Vocabulary getVocabularyByName(String vocab, String episodeId) {
        ArrayList<Vocabulary> vocabularies = queryVocabularies("vocab = ? AND episode_id = ?", new String[]{vocab, episodeId});
        return vocabularies.isEmpty() ? null : vocabularies.get(0);
    }

    public void insertVocabulary(String vocab, String mean, String episodeId, String episodeName, String episodeCategory) {
        ContentValues values = new ContentValues();
        values.put("vocab", vocab);
        values.put("mean", mean);
        values.put("episode_id", episodeId);
        values.put("episode_name", episodeName);
        values.put("episode_category", episodeCategory);
        getWritableDatabase().insert(VOCABULARIES, null, values);
    }

    public void deleteVocabularyById(String id) {
        // The text id is compared with an INTEGER column, and SQLite applies numeric affinity to
        // it, so "12" matches row 12.
        getWritableDatabase().delete(VOCABULARIES, "id = ?", new String[]{id});
    }

    public ArrayList<Vocabulary> getAllVocabularies() {
        return queryVocabularies(null, null);
    }

    /**
     * Changes one column only; when no row has this id nothing is stored, so the flag of an
     * episode that was never inserted is lost.
     */
    private void setFlag(String id, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        getWritableDatabase().update(EPISODES, values, "id = ?", new String[]{id});
    }

    private ContentValues toValues(Episode episode, boolean isFavourite, boolean isDownload) {
        ContentValues values = new ContentValues();
        values.put("id", episode.getId());
        values.put("episode_name", episode.getEpisodeName());
        values.put("category", episode.getCategory());
        values.put("year", episode.getYear());
        values.put("published_date", episode.getPublishedDate());
        // A null date leaves the column out: insert stores NULL, and update keeps whatever value
        // the row already had.
        if (episode.getOriginalPublishedDate() != null) {
            values.put("original_published_date", episode.getOriginalPublishedDate().getTime());
        }
        values.put("file_url", episode.getFileUrl());
        values.put("second_file_url", episode.getSecondFileUrl());
        values.put("thumb_image", episode.getThumbImage());
        values.put("summary", episode.getSummary());
        values.put("transcript", episode.getTranscript());
        values.put("vocabulary", episode.getVocabulary());
        values.put("grammar", episode.getGrammar());
        // The flags come from the arguments; the Episode's own favourite and downLoad fields are
        // ignored here.
        values.put("favourite", isFavourite ? 1 : 0);
        values.put("download", isDownload ? 1 : 0);
        return values;
    }

    private ArrayList<Episode> queryEpisodes(String selection, String[] args, String orderBy, String limit) {
        ArrayList<Episode> episodes = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(EPISODES, EPISODE_COLUMNS.split(", "), selection, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                Episode episode = new Episode();
                episode.setId(cursor.getString(0));
                episode.setEpisodeName(cursor.getString(1));
                episode.setCategory(cursor.getString(2));
                episode.setYear(cursor.getString(3));
                episode.setPublishedDate(cursor.getString(4));
                // getLong on NULL gives 0, which would read back as a 1970 date, so a missing
                // value stays null instead.
                if (!cursor.isNull(5)) {
                    episode.setOriginalPublishedDate(new Date(cursor.getLong(5)));
                }
                // Only the file URL, summary, transcript, vocabulary and grammar go through
                // text(); id, name, category, year, published date, second URL and thumbnail can
                // still come back null.
                episode.setFileUrl(text(cursor, 6));
                episode.setSecondFileUrl(cursor.getString(7));
                episode.setThumbImage(cursor.getString(8));
                episode.setSummary(text(cursor, 9));
                episode.setTranscript(text(cursor, 10));
                episode.setVocabulary(text(cursor, 11));
                episode.setGrammar(text(cursor, 12));
                episode.setFavourite(cursor.getInt(13) == 1);
                episode.setDownLoad(cursor.getInt(14) == 1);
                episodes.add(episode);
            }
        } finally {
            // Closed in finally so that a setter that throws does not leave the cursor open.
            cursor.close();
        }
        return episodes;
    }

    private ArrayList<Vocabulary> queryVocabularies(String selection, String[] args) {
        ArrayList<Vocabulary> vocabularies = new ArrayList<>();
        // The "id DESC" order puts the most recently saved word first.
        Cursor cursor = getReadableDatabase().query(VOCABULARIES,
                new String[]{"id", "vocab", "mean", "episode_id", "episode_name", "episode_category"},
                selection, args, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                Vocabulary vocabulary = new Vocabulary();
                // id is an INTEGER column read with getString, so it arrives as decimal text, e.g.
                // "7", matching the String argument of deleteVocabularyById.
                vocabulary.setId(cursor.getString(0));
                vocabulary.setVocab(text(cursor, 1));
                vocabulary.setMean(text(cursor, 2));
                vocabulary.setEpisodeId(cursor.getString(3));
                vocabulary.setEpisodeName(text(cursor, 4));
                vocabulary.setEpisodeCategory(text(cursor, 5));
                vocabularies.add(vocabulary);
            }
        } finally {
            cursor.close();
        }
        return vocabularies;
    }

    private static String text(Cursor cursor, int column) {
        return cursor.isNull(column) ? "" : cursor.getString(column);
    }
}
