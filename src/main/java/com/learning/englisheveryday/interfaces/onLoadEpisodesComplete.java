/*
 * Callback that delivers the list of episodes once loading has completed.
 */
package com.learning.englisheveryday.interfaces;

import com.learning.englisheveryday.model.Episode;

import java.util.ArrayList;

public interface onLoadEpisodesComplete {

    public void onLoadEpisodesComplete(final ArrayList<Episode> listEpisode);
}
