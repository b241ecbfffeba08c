/*
 * Callback delivering a loaded episode along with whether its questions and full path are
 * complete.
 */
package com.learning.englisheveryday.interfaces;

import com.learning.englisheveryday.model.Episode;

public interface onLoadEpisodeComplete {

    public void onLoadEpisodeComplete(Episode episodeDetail, Boolean isCompleteQuestion, Boolean isCompleteFullPath);
}
