/*
 * Holds one vocabulary entry as plain fields with getters and setters and no logic. A field that
 * is never set stays null, or false for islove. Being Serializable lets an entry travel in a
 * Bundle, and nested synonyms serialize with it.
 */
package com.learning.englisheveryday;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A vocabulary entry: from the feed (with synonyms), from an episode's "word: meaning" lines, or a
 * word the user saved, which also carries its episode.
 */
public class Vocabulary implements Serializable {
    private String id;
    private String vocab;
    private String mean;
    private String examples;
    /**
     * May be null. The getter returns the stored list itself, so changing that list changes this
     * entry.
     */
    private ArrayList<Vocabulary> synonyms;
    private boolean islove;
    /**
     * The three episode fields are set only for saved words; other entries may leave them null.
     */
    private String episodeId;
    private String episodeName;
    private String episodeCategory;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getVocab() { return vocab; }
    public void setVocab(String vocab) { this.vocab = vocab; }
    public String getMean() { return mean; }
    public void setMean(String mean) { this.mean = mean; }
    public String getExamples() { return examples; }
    public void setExamples(String examples) { this.examples = examples; }
    public ArrayList<Vocabulary> getSynonyms() { return synonyms; }
    public void setSynonyms(ArrayList<Vocabulary> synonyms) { this.synonyms = synonyms; }
    public boolean getIslove() { return islove; }
    public void setIslove(boolean islove) { this.islove = islove; }
    public String getEpisodeId() { return episodeId; }
    public void setEpisodeId(String episodeId) { this.episodeId = episodeId; }
    public String getEpisodeName() { return episodeName; }
    public void setEpisodeName(String episodeName) { this.episodeName = episodeName; }
    public String getEpisodeCategory() { return episodeCategory; }
    public void setEpisodeCategory(String episodeCategory) { this.episodeCategory = episodeCategory; }
}
