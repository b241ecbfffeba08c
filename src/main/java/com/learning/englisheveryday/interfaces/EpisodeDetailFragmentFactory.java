/*
 * Maps a detail-tab type string to a new fragment instance implementing iEpisodeDetailFragment.
 * Each call creates a fresh fragment, so callers own the instance.
 */
package com.learning.englisheveryday.interfaces;

import com.learning.englisheveryday.fragment._Detail_ListEpisode_Fragment;
import com.learning.englisheveryday.fragment._Detail_Speaking_Transcript_Fragment;
import com.learning.englisheveryday.fragment._Detail_Transcript_Fragment;
import com.learning.englisheveryday.fragment._Detail_Vocab_Grammar_Fragment;

public class EpisodeDetailFragmentFactory {

    public iEpisodeDetailFragment getDetailFragment(String type) {
        // Null and empty types are rejected before the comparisons, so equals is never called on
        // null.
        if (type == null || type.equals("")) {

            return null;
        }
        if (type.equals("LIST_EPISODE")) {

            return new _Detail_ListEpisode_Fragment();
        }
        if (type.equals("MIC_EPISODE")) {

            return new _Detail_Speaking_Transcript_Fragment();
        }
        if (type.equals("TRANS_EPISODE")) {

            return new _Detail_Transcript_Fragment();
        }
        if (type.equals("VOCAB_GRAMMAR")) {

            return new _Detail_Vocab_Grammar_Fragment();
        }

        // Any type other than the four exact, case-sensitive keys also yields null, so callers
        // must handle a null fragment.
        return null;
    }
}
