/*
 * Orders questions ascending by getOrder, so the smallest order value comes first.
 */
package com.learning.englisheveryday.baseclass;

import com.learning.englisheveryday.model.Question;

import java.util.Comparator;

public class CustomQuestionComparator implements Comparator<Question> {
    @Override
    public int compare(Question o1, Question o2) {
        return o1.getOrder() - o2.getOrder();
    }
}
