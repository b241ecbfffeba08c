/*
 * Plain Serializable holder with a getter and setter for each field and no logic of its own, so
 * every rule about these values lives in the code that fills and reads it.
 */
package com.learning.englisheveryday.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An answer of a question, with what the user chose or typed. For mapping questions the hint may
 * carry its own list of choices ("hint#a,b,c"), kept in answers.
 */
public class Answer implements Serializable {
    private String id;
    private String answerText;
    private String imageUrl;
    private String audioUrl;
    /**
     * Both booleans default to false, so an answer that nobody flags reads as wrong and
     * unselected; their getters are is_Correct and is_Select.
     */
    private boolean correct;
    private boolean select;
    private String questionText;
    private String hint;
    /**
     * Null until setAnswers is called; nothing in this class creates the list.
     */
    private ArrayList<String> answers;
    /**
     * Defaults to 0 when never set, so unset answers all share one order value.
     */
    private int order;
    private String userAnswerText;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAnswerText() { return answerText; }
    public void setAnswerText(String answerText) { this.answerText = answerText; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public boolean is_Correct() { return correct; }
    public void setCorrect(boolean correct) { this.correct = correct; }
    public boolean is_Select() { return select; }
    public void setSelect(boolean select) { this.select = select; }
    public String getQuestionText() { return questionText; }
    public void setQuestionText(String questionText) { this.questionText = questionText; }
    public String getHint() { return hint; }
    public void setHint(String hint) { this.hint = hint; }
    public ArrayList<String> getAnswers() { return answers; }
    public void setAnswers(ArrayList<String> answers) { this.answers = answers; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public String getUserAnswerText() { return userAnswerText; }
    public void setUserAnswerText(String userAnswerText) { this.userAnswerText = userAnswerText; }
}
