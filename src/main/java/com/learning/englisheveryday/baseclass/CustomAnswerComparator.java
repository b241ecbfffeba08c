/*
 * Orders answers ascending by getOrder, so the smallest order value comes first when sorting.
 */
package com.learning.englisheveryday.baseclass;

import com.learning.englisheveryday.model.Answer;

import java.util.Comparator;

public class CustomAnswerComparator implements Comparator<Answer> {
    @Override
    public int compare(Answer o1, Answer o2) {
        return  o1.getOrder() - o2.getOrder();
    }
}
