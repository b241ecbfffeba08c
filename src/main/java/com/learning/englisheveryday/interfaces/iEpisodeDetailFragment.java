/*
 * Contract for episode detail tabs: receive an episode, then refresh their UI after loading.
 */
package com.learning.englisheveryday.interfaces;

import com.learning.englisheveryday.model.Episode;

public interface iEpisodeDetailFragment {
    public void setContent(Episode episode);
    public void updateUIAfterLoaded();
}
