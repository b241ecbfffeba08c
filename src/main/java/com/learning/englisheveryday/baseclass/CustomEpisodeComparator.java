/*
 * Orders episodes by original published date through the date's compareTo: newest first for DESC,
 * oldest first otherwise; the mode is fixed at construction.
 */
package com.learning.englisheveryday.baseclass;

import com.learning.englisheveryday.model.Episode;

import java.util.Comparator;

public class CustomEpisodeComparator implements Comparator<Episode> {
    private SortType sortType;
    public CustomEpisodeComparator(SortType type) {
        this.sortType=type;
    }
    @Override
    public int compare(Episode o1, Episode o2) {
        // Any value other than DESC, including null, sorts ascending.
        if(this.sortType == SortType.DESC)
            return o2.getOriginalPublishedDate().compareTo(o1.getOriginalPublishedDate());
        else
            return o1.getOriginalPublishedDate().compareTo(o2.getOriginalPublishedDate());
    }
    public enum SortType {
        ASC, DESC;
    }
}
