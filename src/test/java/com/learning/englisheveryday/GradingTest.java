/*
 * Tests BaseFragment's answer checking against real answer layouts under Robolectric. Each test
 * builds a Question with Answers and lets LayoutUtils.CreateAnswerLayout render the input views
 * into a LinearLayout. It then changes those views as a user would, calls CheckAnswer, and reads
 * the score back from the question. The last test attaches the grader to an EpisodeDetailActivity
 * to check the percentage from SaveAnswerTest and the score string kept in the "bbc_score"
 * preferences.
 */
package com.learning.englisheveryday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.learning.englisheveryday.baseclass.BaseFragment;
import com.learning.englisheveryday.common.LayoutUtils;
import com.learning.englisheveryday.model.Answer;
import com.learning.englisheveryday.model.Question;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** BaseFragment's grading of each question type, the score percentage and the stored score string. */
@RunWith(RobolectricTestRunner.class)
public class GradingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own grader.
     */
    private final BaseFragment grader = new BaseFragment();

    @BeforeClass
    public static void feed() throws Exception {
        TestApp.feed();
    }

    /**
     * The type code doubles as the id suffix. The answers are appended to the list that getAnswers
     * returns, so that list must be mutable.
     */
    private static Question question(String type, int score, Answer... answers) {
        Question question = new Question();
        question.setId("q" + type);
        question.setQuestionType(type);
        question.setScore(score);
        question.getAnswers().addAll(Arrays.asList(answers));
        return question;
    }

    /**
     * The order is parsed from the id, so ids must be numeric: an id such as "a" would throw
     * NumberFormatException.
     */
    private static Answer answer(String id, String text, boolean correct) {
        Answer answer = new Answer();
        answer.setId(id);
        answer.setAnswerText(text);
        answer.setCorrect(correct);
        answer.setOrder(Integer.parseInt(id));
        return answer;
    }

    private LinearLayout layout(Question question) {
        LinearLayout answers = new LinearLayout(context);
        LayoutUtils.CreateAnswerLayout(question, answers);
        return answers;
    }

    private int grade(Question question, LinearLayout answers) {
        grader.CheckAnswer(question, answers, true);
        return question.getUserScore();
    }

    @Test
    public void chooseOneNeedsASelectionAndEveryCorrectAnswer() {
        Question question = question("1", 1, answer("1", "right", true), answer("2", "wrong", false));
        LinearLayout answers = layout(question);
        // With no radio selected, the choose-one question scores 0.
        assertEquals(0, grade(question, answers));
        ((LinearLayout) answers.getChildAt(0)).getChildAt(1).findViewWithTag("radio").performClick();
        // Choosing only the wrong answer scores 0, and that row gets the isincorrect mark.
        assertEquals(0, grade(question, answers));
        assertEquals(R.drawable.isincorrect, QuizAndSpeakingTest.mark(((LinearLayout) answers.getChildAt(0)).getChildAt(1)));
        ((LinearLayout) answers.getChildAt(0)).getChildAt(0).findViewWithTag("radio").performClick();
        // After the correct radio is clicked, the full score of 1 is given, and the wrong answer's
        // model is no longer selected.
        assertEquals(1, grade(question, answers));
        assertEquals(false, question.getAnswers().get(1).is_Select());
    }

    @Test
    public void chooseMultipleScoresEachCorrectChoiceUnlessTooManyAreChosen() {
        Question question = question("2", 2, answer("1", "a", true), answer("2", "b", true), answer("3", "c", false));
        LinearLayout answers = layout(question);
        ((CheckBox) answers.getChildAt(0).findViewWithTag("checkbox")).setChecked(true);
        // One of the two correct boxes is checked, so it earns 1 of the 2 points.
        assertEquals(1, grade(question, answers));
        ((CheckBox) answers.getChildAt(1).findViewWithTag("checkbox")).setChecked(true);
        ((CheckBox) answers.getChildAt(2).findViewWithTag("checkbox")).setChecked(true);
        // Checking the wrong third box as well drops the score to 0 and marks that row incorrect.
        assertEquals(0, grade(question, answers));
        assertEquals(R.drawable.isincorrect, QuizAndSpeakingTest.mark(answers.getChildAt(2)));
        ((CheckBox) answers.getChildAt(2).findViewWithTag("checkbox")).setChecked(false);
        // With exactly the two correct boxes checked, the full 2 points are given.
        assertEquals(2, grade(question, answers));
    }

    @Test
    public void fillInAcceptsAnyListedAnswerInAnyCaseButNotExtraSpaces() {
        // The single answer text lists its accepted spellings separated by a comma.
        Question question = question("3", 1, answer("1", "colour,color", true));
        LinearLayout answers = layout(question);
        EditText box = answers.getChildAt(0).findViewWithTag("textbox");
        assertEquals(0, grade(question, answers));
        box.setText("COLOR");
        // "COLOR" matches "color" without regard to case.
        assertEquals(1, grade(question, answers));
        box.setText(" color");
        // A leading space is not trimmed, so " color" fails.
        assertEquals(0, grade(question, answers));
    }

    @Test
    public void mappingComparesTheChosenItemExactly() {
        Question question = question("4", 2, answer("1", "purr", true), answer("2", "loyal", true));
        question.setAnswerValues(new ArrayList<>(Arrays.asList("loyal", "purr", "Purr")));
        LinearLayout answers = layout(question);
        ((Spinner) TestApp.views(answers.getChildAt(0)).stream().filter(v -> v instanceof Spinner).findFirst().get()).setSelection(2);
        assertEquals(1, grade(question, answers));
        ((Spinner) TestApp.views(answers.getChildAt(0)).stream().filter(v -> v instanceof Spinner).findFirst().get()).setSelection(1);
        // Choosing "purr" in the first row makes both rows match, for 2 points.
        assertEquals(2, grade(question, answers));

        Answer fromHint = answer("1", "sleep", true);
        fromHint.setAnswers(new ArrayList<>(Arrays.asList("bark", "sleep")));
        Question hintList = question("5", 1, fromHint);
        LinearLayout hintAnswers = layout(hintList);
        // A type "5" question whose answer carries its own choice list scores 0 when nothing is
        // chosen.
        assertEquals(0, grade(hintList, hintAnswers));
    }

    @Test
    public void theScoreIsATruncatedCappedPercentageStoredPerEpisode() throws Exception {
        EpisodeDetailActivity activity = TestApp.episode("1002", "Is social media changing language?", "6M", null);
        // The grader is attached to the activity so that it has a host to read preferences from.
        activity.getSupportFragmentManager().beginTransaction().add(grader, "grader").commitNow();
        grader.mainActivity = activity;
        Question question = question("1", 9);
        activity.arrayListQuestion = new ArrayList<>(Arrays.asList(question));
        question.setUserScore(7);
        // 7 of 9 is 77.7%, which is truncated to 77.
        assertEquals(77, grader.SaveAnswerTest());
        question.setUserScore(12);
        // A user score above the maximum is capped at 100.
        assertEquals(100, grader.SaveAnswerTest());
        question.setScore(0);
        // A maximum score of 0 yields 0 as the percentage.
        assertEquals(0, grader.SaveAnswerTest());

        grader.SaveScore("12", 80);
        grader.SaveScore("15", 45);
        grader.SaveScore("12", 90);
        // Entries are stored as id_score joined by ';'. The 1002_0 entry comes from the last
        // SaveAnswerTest call on episode 1002. Saving id 12 again drops its 80 and appends 90 at
        // the end.
        assertEquals("1002_0;15_45;12_90", activity.getSharedPreferences("bbc_score", Context.MODE_PRIVATE).getString("bbc_score", ""));
    }
}
