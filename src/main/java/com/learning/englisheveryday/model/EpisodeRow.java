package com.learning.englisheveryday.model;

/**
 * One row of a transcript: its list index, its content (text with HTML, or a whole table) and,
 * when the line is timed, its start and end in milliseconds.
 */
public class EpisodeRow {
    private int index;
    private String content;
    private long startTime;
    private long endTime;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
}
