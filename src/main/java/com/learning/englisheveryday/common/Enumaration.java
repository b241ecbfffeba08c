package com.learning.englisheveryday.common;

public class Enumaration {
    /**
     * What the player does at the end of a track: nothing, the same track again, or the next one
     * with the list wrapping round.
     */
    public enum RepreatType {
        None, RepeatOne, RepeatAll
    }

    public enum MigradeDataStatus {
        SUCCESS, ERROR
    }
}
