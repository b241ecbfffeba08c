/*
 * Callback that delivers the questions gathered once a question download has completed.
 */
package com.learning.englisheveryday.interfaces;

import com.learning.englisheveryday.model.Question;

import java.util.ArrayList;

public interface onDownloadQuestionComplete {
    public void onDownloadComplete(final ArrayList<Question> arrayListQuestion);
}
