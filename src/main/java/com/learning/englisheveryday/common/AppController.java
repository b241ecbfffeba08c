/*
 * Acts as the app-wide singleton. onCreate stores the instance and getInstance returns it, so it
 * is null until the Application has been created. The database helper, image loader and media
 * player are each built on first request and then reused, so every caller shares the same object.
 * The player can be reset to idle, released, or replaced, and after a release the next
 * getMediaPlayer builds a fresh one. Repeat mode and shuffle live here in memory only and start as
 * None and off.
 */
package com.learning.englisheveryday.common;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.learning.englisheveryday.baseclass.CustomMediaPlayer;
import com.learning.englisheveryday.database.DBHelper;

/**
 * The application: holds the database, the image loader, and the one media player that every
 * episode screen and the playback service share, with its repeat and shuffle modes.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private DBHelper dbHelper;
    private ImageLoader imageLoader;
    private CustomMediaPlayer mediaPlayer;
    private Enumaration.RepreatType repreatType = Enumaration.RepreatType.None;
    private boolean shuffle;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * synchronized so that two threads asking at once, such as a background task and the UI, get
     * one helper rather than two.
     */
    public synchronized DBHelper getDBHelper() {
        if (dbHelper == null) {
            dbHelper = new DBHelper(this);
        }
        return dbHelper;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // One Volley queue is created along with the loader and serves all of its requests.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                // Holds up to 20 bitmaps, counted by entry rather than by bytes, and evicts the
                // least recently used.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Never null: a released player is replaced by a new idle one.
     */
    public CustomMediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new CustomMediaPlayer();
        }
        return mediaPlayer;
    }

    public void renewMediaPlayer() {
        releaseMediaPlayer();
        // Releasing first frees the old player's resources before the new one is made.
        mediaPlayer = new CustomMediaPlayer();
    }

    public void resetMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            // The MediaState is cleared to None so it matches the idle player that reset leaves.
            mediaPlayer.setMediaState(CustomMediaPlayer.MediaState.None);
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field is what makes getMediaPlayer build a new player next time instead
            // of returning a released one.
            mediaPlayer = null;
        }
    }

    public Enumaration.RepreatType getRepreatType() {
        return repreatType;
    }

    public void setRepreatType(Enumaration.RepreatType repreatType) {
        this.repreatType = repreatType;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }
}
