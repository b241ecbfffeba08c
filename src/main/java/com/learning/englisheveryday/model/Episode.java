/*
 * Plain Serializable value holder for one episode, filled from the feed or by DBHelper, with a
 * getter and setter for each field. DBHelper stores only the columns it names, so categoryName,
 * isRead, vocabularies and questions are lost when an episode goes through the database.
 */
package com.learning.englisheveryday.model;

import com.learning.englisheveryday.Vocabulary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * An episode of the feed or of the local database. Whole lists of it travel in bundles, hence
 * Serializable.
 */
public class Episode implements Serializable {
    private String id;
    private String episodeName;
    private String category;
    private String categoryName;
    /**
     * DBHelper stores and reads this column, but it filters by year on the first four characters
     * of publishedDate instead.
     */
    private String year;
    /**
     * Kept as "yyyy-MM-dd" text; DBHelper sorts on it as text and takes its first four characters
     * as the year, so any other format breaks both.
     */
    private String publishedDate;
    /**
     * DBHelper stores this as epoch milliseconds and reads NULL back as null, not as a 1970 date.
     */
    private Date originalPublishedDate;
    /**
     * Holds either a remote URL or, for a downloaded episode, a local file path, as
     * EpisodeJobsTest checks.
     */
    private String fileUrl;
    private String secondFileUrl;
    private String thumbImage;
    private String summary;
    private String transcript;
    private String vocabulary;
    private String grammar;
    /**
     * favourite and downLoad reflect the stored flags when DBHelper reads an episode, but
     * DBHelper's writes take the flags as separate arguments and ignore these fields.
     */
    private boolean favourite;
    private boolean downLoad;
    private boolean isRead;
    /**
     * Both lists stay null until they are set.
     */
    private ArrayList<Vocabulary> vocabularies;
    private ArrayList<Question> questions;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEpisodeName() { return episodeName; }
    public void setEpisodeName(String episodeName) { this.episodeName = episodeName; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
    public String getPublishedDate() { return publishedDate; }
    public void setPublishedDate(String publishedDate) { this.publishedDate = publishedDate; }
    public Date getOriginalPublishedDate() { return originalPublishedDate; }
    public void setOriginalPublishedDate(Date originalPublishedDate) { this.originalPublishedDate = originalPublishedDate; }
    public String getFileUrl() { return fileUrl; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public String getSecondFileUrl() { return secondFileUrl; }
    public void setSecondFileUrl(String secondFileUrl) { this.secondFileUrl = secondFileUrl; }
    public String getThumbImage() { return thumbImage; }
    public void setThumbImage(String thumbImage) { this.thumbImage = thumbImage; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getTranscript() { return transcript; }
    public void setTranscript(String transcript) { this.transcript = transcript; }
    public String getVocabulary() { return vocabulary; }
    public void setVocabulary(String vocabulary) { this.vocabulary = vocabulary; }
    public String getGrammar() { return grammar; }
    public void setGrammar(String grammar) { this.grammar = grammar; }
    public boolean getFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public boolean getDownLoad() { return downLoad; }
    public void setDownLoad(boolean downLoad) { this.downLoad = downLoad; }
    public boolean getIsRead() { return isRead; }
    public void setIsRead(boolean isRead) { this.isRead = isRead; }
    public ArrayList<Vocabulary> getVocabularies() { return vocabularies; }
    public void setVocabularies(ArrayList<Vocabulary> vocabularies) { this.vocabularies = vocabularies; }
    public ArrayList<Question> getQuestions() { return questions; }
    public void setQuestions(ArrayList<Question> questions) { this.questions = questions; }
}
