/*
 * Plain Serializable value holder for a quiz question and its answers, with a getter and setter
 * for each field except answers, which has only a getter.
 */
package com.learning.englisheveryday.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A quiz question. Type codes: 0 true/false, 1 choice, 2 multiple choice, 3 fill in, 4 mapping,
 * 5 mapping multi. The answer list is never null.
 */
public class Question implements Serializable {
    private String id;
    private String questionText;
    private String imageUrl;
    private String audioUrl;
    /**
     * Kept as a String, so the type codes in the class comment are compared as text: "4" rather
     * than 4.
     */
    private String questionType;
    private int order;
    private String description;
    private String category;
    /**
     * score and userScore default to 0 when never set.
     */
    private int score;
    private int userScore;
    /**
     * A String, unlike order, which is an int.
     */
    private String questionIndex;
    /**
     * Unlike answers, this list is null until setAnswerValues is called.
     */
    private ArrayList<String> answerValues;
    /**
     * hideQuestion and hideAnswer default to false when never set.
     */
    private boolean hideQuestion;
    private boolean hideAnswer;
    /**
     * With no setter, answers are added to the list that getAnswers returns; that list is the live
     * field, not a copy, and it is serialized with the question.
     */
    private ArrayList<Answer> answers = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getQuestionText() { return questionText; }
    public void setQuestionText(String questionText) { this.questionText = questionText; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public String getQuestionType() { return questionType; }
    public void setQuestionType(String questionType) { this.questionType = questionType; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public int getUserScore() { return userScore; }
    public void setUserScore(int userScore) { this.userScore = userScore; }
    public String getQuestionIndex() { return questionIndex; }
    public void setQuestionIndex(String questionIndex) { this.questionIndex = questionIndex; }
    public ArrayList<String> getAnswerValues() { return answerValues; }
    public void setAnswerValues(ArrayList<String> answerValues) { this.answerValues = answerValues; }
    public boolean isHideQuestion() { return hideQuestion; }
    public void setHideQuestion(boolean hideQuestion) { this.hideQuestion = hideQuestion; }
    public boolean isHideAnswer() { return hideAnswer; }
    public void setHideAnswer(boolean hideAnswer) { this.hideAnswer = hideAnswer; }
    public ArrayList<Answer> getAnswers() { return answers; }
}
