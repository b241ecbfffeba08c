/*
 * Extends MediaPlayer to remember its own state: start, pause and release record Play, Pause or
 * None once the platform call returns, and setDataSource keeps the path so callers can read back
 * the current source. setDataSources also stores a second URL and prints, rather than rethrows, an
 * IOException.
 */
package com.learning.englisheveryday.baseclass;

import android.media.MediaPlayer;

import java.io.IOException;

public class CustomMediaPlayer extends MediaPlayer {
    public  enum MediaState {
        None, Play, Pause
    }
    private MediaState mediaState = MediaState.None;

    public MediaState getMediaState() {
        return mediaState;
    }

    public void setMediaState(MediaState mediaState) {
        this.mediaState = mediaState;
    }

    private String preventiveUrl;

    public String getPreventiveUrl() {
        return preventiveUrl;
    }

    public void setPreventiveUrl(String preventiveUrl) {
        this.preventiveUrl = preventiveUrl;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The path is recorded only after the platform accepts it; if super throws, the previous
        // value stays.
        super.setDataSource(path);
        dataSource = path;
    }
    public void setDataSources(String source, String preventiveUrl) {
        try {
            this.setDataSource(source);
            this.setPreventiveUrl(preventiveUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() throws IllegalStateException {

        // The state changes after super.start, so a thrown IllegalStateException leaves the old
        // state.
        super.start();
        this.setMediaState(MediaState.Play);
    }
    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        this.setMediaState(MediaState.Pause);

    }

    @Override
    public void release(){
        super.release();
        this.setMediaState(MediaState.None);
    }

    String dataSource;
    public String getDataSource() {
        return this.dataSource;
    }
}
