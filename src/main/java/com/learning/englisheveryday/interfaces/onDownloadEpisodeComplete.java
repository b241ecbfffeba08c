/*
 * Callback reporting whether an episode download finished successfully, as a boxed Boolean.
 */
package com.learning.englisheveryday.interfaces;

public interface onDownloadEpisodeComplete {

    public void onDownloadEpisodeComplete(Boolean isSuccess);
}
