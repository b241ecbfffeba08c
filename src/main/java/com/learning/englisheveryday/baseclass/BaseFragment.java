/*
 * Grades the quiz questions shown in the host activity and saves the result. The check and submit
 * buttons are looked up in the activity when the view is created. Each button walks every question
 * view in the list, pairs it by position with the activity's question list, and hands the answer
 * controls to CheckAnswer, which picks a grader by question type. Graders reset control marks,
 * compare the user's choices or text with each Answer, optionally mark controls, and write a user
 * score on the Question. Submit then turns the summed scores into a percentage, stores it per
 * episode in shared preferences, and shows a score dialog.
 */
package com.learning.englisheveryday.baseclass;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.controls.basecontrol.BaseRadioGroup;
import com.learning.englisheveryday.controls.customcontrol.CustomCheckBox;
import com.learning.englisheveryday.controls.customcontrol.CustomDropdownList;
import com.learning.englisheveryday.controls.customcontrol.CustomEditText;
import com.learning.englisheveryday.controls.customcontrol.CustomRadioButton;
import com.learning.englisheveryday.model.Answer;
import com.learning.englisheveryday.model.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Expects to be hosted by an EpisodeDetailActivity: onCreateView casts the activity, and the
 * listeners read its question list and episode id.
 */
public class BaseFragment extends Fragment {
    public MediaPlayer mediaPlayer;
    public int QuestionPosition;
    public Button btnBack, btnNext, btnSubmit, btnCheck;
    public TextView  txtQuestionIndex;
    public LinearLayout lnlaction, lnlAnswer;
    public EpisodeDetailActivity mainActivity;
    public ImageButton btnPlay, btnPause;
    public ProgressBar seekbar;
    Question currentQuestion;
    /**
     * Score dialog built on each submit; kept in a field so the Done and Practice again listeners
     * can dismiss it.
     */
    private Dialog dialog;
    private int bufferingpercent;
    private boolean isPlaying = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached before the buttons are wired because every listener reads arrayListQuestion or
        // EpisodeId through this reference.
        mainActivity = (EpisodeDetailActivity) getActivity();
        HandleAction();
        // View creation is left to the base Fragment; this class adds no layout of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    private double timeElapsed = 0, finalTime = 0;
    private Handler durationHandler = new Handler();

    // ======================== Handle Action ======================== //
    public void HandleAction() {
        //Button Check Answer / Submit
        btnCheck = (Button) getActivity().findViewById(R.id.btncheckanswer);
        // Both buttons come from the activity's layout, not this fragment's view, so they are
        // found only if the activity has already set its content view.
        btnSubmit = (Button) getActivity().findViewById(R.id.btnsubmit);
        //Event Check Answer
        if (btnCheck != null) {
            // Each button stays unwired when the activity layout has no such view.
            btnCheck.setOnClickListener(buttonCheckAnswerListener);
        }
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(buttonSubmitListener);
        }
    }

    /**
     * button check answer listener
     */
    private View.OnClickListener buttonCheckAnswerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any exception is swallowed and stops grading of the remaining questions, for example
            // a child of an unexpected view type or a position beyond arrayListQuestion.
            try {
                LinearLayout lnlListQuesion = (LinearLayout) getActivity().findViewById(R.id.lnllistquestion);
                // A missing or empty list leaves every question's score as it was.
                if (lnlListQuesion != null && lnlListQuesion.getChildCount() > 0) {
                    for (int i = 0; i < lnlListQuesion.getChildCount(); i++) {
                        // Each child is a FrameLayout holding one question, and its position i is
                        // also the index into arrayListQuestion, so the views must be added in the
                        // same order as the list.
                        FrameLayout view = (FrameLayout) lnlListQuesion.getChildAt(i);

                        for (int j = 0; j < view.getChildCount(); j++) {
                            LinearLayout lnlQuestion = (LinearLayout) view.getChildAt(0);
                            // The answer controls sit in the descendant tagged "answer"; a
                            // question view without that tag is not graded.
                            LinearLayout lnlAnswer = (LinearLayout) lnlQuestion.findViewWithTag("answer");
                            if (lnlAnswer != null) {
                                Question question = mainActivity.arrayListQuestion.get(i);
                                // true asks the grader to mark each control correct or wrong as
                                // well as setting the score.
                                CheckAnswer(question, lnlAnswer, true);
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Ham check answer
     *
     * @param question
     * @param lnlAnswer
     */
    public void CheckAnswer(Question question, LinearLayout lnlAnswer, Boolean isClickCheckAnswer) {
        // Types 0 and 1 use single-choice grading, 2 uses multiple choice, 3 uses typed text, and
        // 4 and 5 use dropdown mapping; any other value leaves the score unchanged, and a null
        // type throws from the String switch.
        switch (question.getQuestionType()) {
            case "0":
                CheckAnswerChooseOne(question, lnlAnswer, isClickCheckAnswer);
                break;
            case "1":
                CheckAnswerChooseOne(question, lnlAnswer, isClickCheckAnswer);
                break;
            case "2":
                CheckAnswerChooseMultiple(question, lnlAnswer, isClickCheckAnswer);
                break;
            case "3":
                CheckAnswerFillToTextBox(question, lnlAnswer, isClickCheckAnswer);
                break;
            case "4":
                CheckAnswerMapping(question, lnlAnswer, isClickCheckAnswer);
                break;
            case "5":
                CheckAnswerMapping(question, lnlAnswer, isClickCheckAnswer);
                break;
        }
    }

    /**
     * Ham check answer type 0, 1 (choose one)
     */
    public void CheckAnswerChooseOne(Question question, LinearLayout lnlAnswer, Boolean isClickCheckAnswer) {
        // Marks from an earlier check are cleared first, so each pass starts from unmarked
        // controls.
        ClearState(question, lnlAnswer);

        Boolean isCorrect = true;
        //Check xem người ta có chọn câu trả lời nào ko?
        Boolean _BooleanHasAnswerChoosen = false;
        for (Answer answer : question.getAnswers()) {
            if (answer.is_Select()) {
                _BooleanHasAnswerChoosen = true;
                break;
            }
        }
        // With nothing selected, the question counts as wrong.
        if (_BooleanHasAnswerChoosen==false){
            isCorrect = false;
        }
        else {
            // Otherwise it is right when no answer flagged correct is left unselected; for
            // example, answers A (correct) and B with A selected give isCorrect true.
            for (Answer answer : question.getAnswers()) {
                if (answer.is_Correct() && !answer.is_Select()) {
                    isCorrect = false;
                    break;
                }
            }
        }

        //Hiện thị lời giải cho user và tính điểm : Mỗi câu đúng 1 điểm
        for (Answer answer : question.getAnswers()) {
            // Scoring happens only for a selected answer whose radio button is found, so with no
            // selection setUserScore is not called and any earlier score stays.
            if (answer.is_Select()) {
                for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
                    // Each child of the answer layout is a radio group, and its buttons are
                    // matched to answers by custom id.
                    BaseRadioGroup lnlChild = (BaseRadioGroup) lnlAnswer.getChildAt(i);

                    for (int j = 0; j < lnlChild.getChildCount(); j++) {
                        CustomRadioButton chk = (CustomRadioButton) lnlChild.getChildAt(j);
                        if (chk.getCustomId().equals(answer.getId())) {
                            if (!isCorrect) {
                                if (isClickCheckAnswer) {
                                    chk.setCorrect(false);
                                }
                                // Single choice is all or nothing: it scores 0 or 1 point
                                // regardless of the question's getScore weight.
                                question.setUserScore(0);
                            } else {
                                if (isClickCheckAnswer) {
                                    chk.setCorrect(true);
                                }
                                question.setUserScore(1); //Co chon va dung dap an nen user dc tinh 1 diem
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets each radio button's label from its matching answer: the answer text when
     * isClickCheckAnswer is true, otherwise the hint; scores are not touched.
     */
    public void ShowAnswerContentChooseOne(Question question, LinearLayout lnlAnswer, Boolean isClickCheckAnswer) {
        for (Answer answer : question.getAnswers()) {
            for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
                BaseRadioGroup lnlChild = (BaseRadioGroup) lnlAnswer.getChildAt(i);

                for (int j = 0; j < lnlChild.getChildCount(); j++) {
                    CustomRadioButton chk = (CustomRadioButton) lnlChild.getChildAt(j);
                    if (chk.getCustomId().equals(answer.getId())) {

                        if (isClickCheckAnswer) {
                            chk.setText(answer.getAnswerText());
                        } else {
                            chk.setText(answer.getHint());
                        }
                    }
                }
            }
        }
    }

    /**
     * Ham check answer type 2 (choose multiple)
     */
    public void CheckAnswerChooseMultiple(Question question, LinearLayout lnlAnswer, Boolean isClickCheckAnswer) {

        ClearState(question, lnlAnswer);


        Boolean isCorrect = true;
        //Check xem người ta có chọn câu trả lời nào ko?
        Boolean _BooleanHasAnswerChoosen = false;
        for (Answer answer : question.getAnswers()) {
            if (answer.is_Select()) {
                _BooleanHasAnswerChoosen = true;
                break;
            }
        }
        if (_BooleanHasAnswerChoosen==false){
            isCorrect = false;
        }
        else {
            for (Answer answer : question.getAnswers()) {
                if (answer.is_Correct() && !answer.is_Select()) {
                    isCorrect = false;
                }
            }
        }

        // SelectChoose counts selected answers and CorrectChoose counts correct ones; comparing
        // the two limits scoring below.
        int SelectChoose = 0 , CorrectChoose =0;
        for (Answer answer : question.getAnswers()) {
           if(answer.is_Select()){SelectChoose++;}
            if(answer.is_Correct()){CorrectChoose++;}
        }

        //Hiện thị lời giải cho user, tính điểm
        int Score = 0;
        // Each selected correct answer earns a point only when no more answers are selected than
        // there are correct ones. With 3 correct answers, picking 2 of them plus 1 wrong gives 3 ≤
        // 3 and a score of 2; picking all 3 plus 1 wrong gives 4 > 3 and a score of 0.
        for (Answer answer : question.getAnswers()) {
            for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
                // Check boxes are the direct children of the answer layout, matched to answers by
                // custom id.
                CustomCheckBox chk = (CustomCheckBox) lnlAnswer.getChildAt(i);

                if (chk.getCustomId().equals(answer.getId())) {
                    if (answer.is_Correct()) {
                        // An unselected correct answer is also marked wrong but earns nothing.
                        if (!answer.is_Select()) {
                            if (isClickCheckAnswer) {
                                chk.setCorrect(false);
                            }
                        } else {
                            if (isClickCheckAnswer) {
                                chk.setCorrect(true);
                            }
                            //Moi dap an dung duoc chon tinh 1 diem, neu khong chon qua so dap an dung
                            if(SelectChoose <= CorrectChoose){ Score++;}


                        }
                    }
                    //Cau trả lời sai nén tự động rớt điểm
                    else {
                        // A selected wrong answer is marked but takes no point away; it costs only
                        // through the SelectChoose limit.
                        if(answer.is_Select()){
                            if (isClickCheckAnswer) {
                                chk.setCorrect(false);
                            }
                        }
                    }
                }
            }
        }
        // The score ranges from 0 to the number of correct answers, so it can exceed 1.
        question.setUserScore(Score);
    }

    /**
     * Ham check answer type 3 (fill to textbox)
     */
    public void CheckAnswerFillToTextBox(Question question, LinearLayout lnlAnswer, Boolean isClickCheckAnswer) {
        ClearState(question, lnlAnswer);

        Boolean isCorrect = true;

        //Hiển thị lời giải cho User, tính điểm
        int score = 0;
        // Grades the text that SaveAnswerFillToTextBox saved on each Answer, not the box's live
        // text, so that save has to run first for fresh input to count.
        for (Answer answer : question.getAnswers()) {
            for (int i = 0; i < lnlAnswer.getChildCount(); i++) {

                CustomEditText edt = (CustomEditText) lnlAnswer.getChildAt(i);
                edt.clearFocus();

                if (edt.getCustomId().equals(answer.getId())) {

                    // Missing saved text is marked wrong and earns nothing.
                    if (answer.getUserAnswerText() != null) {
                        // The stored answer is a comma-separated list of accepted values compared
                        // in upper case, so "COLOUR,COLOR" accepts "color". Neither side is
                        // trimmed, so a space after a comma becomes part of that accepted value.
                        List<String> arrListAnswerOfDatabaseList = Arrays.asList(answer.getAnswerText().toUpperCase().split(","));
                        ArrayList<String> arrListAnswerOfDatabase = new ArrayList<>(arrListAnswerOfDatabaseList);

                        if (!arrListAnswerOfDatabase.contains(answer.getUserAnswerText().toUpperCase())) {
                            if (isClickCheckAnswer) {
                                edt.setCorrect(false);
                            }
                        } else {
                            if (isClickCheckAnswer) {
                                edt.setCorrect(true);
                            }
                            score++; // Đúng câu ý
                        }
                    } else {
                        if (isClickCheckAnswer) {
                            edt.setCorrect(false);
                        }
                    }
                }
            }
        }
        // The score is one point per correctly filled box.
        question.setUserScore(score);
    }

    /**
     * Ham check answer type 4, 5 (mapping)
     */
    public void CheckAnswerMapping(Question question, LinearLayout lnlAnswer, Boolean isClickCheckAnswer) {
        // Reads each dropdown's current text directly, so grading needs no prior SaveAnswerMapping
        // call.
        Boolean isCorrect = true;
        int score = 0;
        for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
            // Every child of the answer layout must be a CustomDropdownList, or the cast throws.
            CustomDropdownList cbo = (CustomDropdownList) lnlAnswer.getChildAt(i);
            cbo.clearFocus();
            String selectedIndex = cbo.getText();
            for (Answer answer : question.getAnswers()) {
                if (answer.getId().equals(cbo.getCustomId())) {

                    // The match is exact and case-sensitive: against answer text "b", a box
                    // showing "b" scores and one showing "B" does not.
                    if (selectedIndex.equals(answer.getAnswerText())) {
                        if (isClickCheckAnswer) {
                            cbo.setCorrect(true);
                        }
                        score++;
                    } else {
                        if (isClickCheckAnswer) {
                            cbo.setCorrect(false);
                        }
                    }
                }
            }
        }
        // The score is one point per matched dropdown.
        question.setUserScore(score);
    }

    public void CheckAnswerMappingMultiple(Question question) {

    }

    // ======================== Submit Test ======================== //
    private View.OnClickListener buttonSubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            //Chấm điểm cho bài test
            try {
                // Any exception here, including a missing list, ends grading early; the percentage
                // below is then built from whatever user scores the questions already hold.
                LinearLayout lnlListQuesion = (LinearLayout) getActivity().findViewById(R.id.lnllistquestion);
                for (int i = 0; i < lnlListQuesion.getChildCount(); i++) {
                    FrameLayout view = (FrameLayout) lnlListQuesion.getChildAt(i);

                    for (int j = 0; j < view.getChildCount(); j++) {
                        LinearLayout lnlQuestion = (LinearLayout) view.getChildAt(0);
                        LinearLayout lnlAnswer = (LinearLayout) lnlQuestion.findViewWithTag("answer");
                        if (lnlAnswer != null) {
                            Question question = mainActivity.arrayListQuestion.get(i);

                            // false scores each question without setting the controls' correct or
                            // wrong marks.
                            CheckAnswer(question, lnlAnswer, false);
                        }
                    }
                }
            } catch (Exception ex) {

            }

            // SaveAnswerTest returns a percentage from 0 to 100 and stores it before the dialog
            // appears.
            Integer score = SaveAnswerTest();
            dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo_Light_NoActionBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // An outside tap does not close the dialog, so one of its two buttons is the usual way
            // out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.layout_score);

            Button btnDone = (Button) dialog.findViewById(R.id.btnDone);
            Button btnPracticeAgain = (Button) dialog.findViewById(R.id.btnPracticeAgain);
            TextView txtEndExamp = (TextView) dialog.findViewById(R.id.txtEndExamp);
            // Html.fromHtml renders the score in bold.
            txtEndExamp.setText(Html.fromHtml("You've completed the test, your score is: <b>" + score + "</b>"));
            ImageView imgface = (ImageView) dialog.findViewById(R.id.imgface);
            // Only a score above 50 shows the smile; exactly 50 shows the sad face.
            if (score > 50)
                imgface.setBackgroundResource(R.drawable.smile);
            else
                imgface.setBackgroundResource(R.drawable.sosad);

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    EpisodeDetailActivity mainActivity = (EpisodeDetailActivity) getActivity();
                    Bundle bundle = new Bundle();
                    // Back closes the quiz and shows the episode's pages again.
                    mainActivity.onBackPressed();
                }
            });
            btnPracticeAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-grades with marking off, which through ClearState also removes the marks
                    // for types 0 to 3, then closes the dialog; the saved score is left as it is.
                    LinearLayout lnlListQuesion = (LinearLayout) getActivity().findViewById(R.id.lnllistquestion);
                    for (int i = 0; i < lnlListQuesion.getChildCount(); i++) {
                        FrameLayout view = (FrameLayout) lnlListQuesion.getChildAt(i);

                        for (int j = 0; j < view.getChildCount(); j++) {
                            LinearLayout lnlQuestion = (LinearLayout) view.getChildAt(0);
                            LinearLayout lnlAnswer = (LinearLayout) lnlQuestion.findViewWithTag("answer");
                            if (lnlAnswer != null) {
                                Question question = mainActivity.arrayListQuestion.get(i);
                                CheckAnswer(question, lnlAnswer, false);
                            }
                        }
                    }

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };


    /**
     * Copies typed text (type 3) and dropdown text (types 4 and 5) from the views into the Answer
     * models, pairing views and questions by position as the listeners do; other types are
     * skipped.
     */
    public void SaveAnswerQuestion() {

        LinearLayout lnlListQuesion = (LinearLayout) getActivity().findViewById(R.id.lnllistquestion);
        for (int i = 0; i < lnlListQuesion.getChildCount(); i++) {
            FrameLayout view = (FrameLayout) lnlListQuesion.getChildAt(i);
            for (int j = 0; j < view.getChildCount(); j++) {
                LinearLayout lnlQuestion = (LinearLayout) view.getChildAt(0);
                LinearLayout lnlAnswer = (LinearLayout) lnlQuestion.findViewWithTag("answer");
                if (lnlAnswer != null) {
                    Question question = mainActivity.arrayListQuestion.get(i);
                    String questionType = question.getQuestionType();
                    if (questionType.equals("3")) {
                        SaveAnswerFillToTextBox(question, lnlAnswer);
                    }
                    if (questionType.equals("4")
                            || questionType.equals("5")) {
                        SaveAnswerMapping(question, lnlAnswer);
                    }
                }
            }
        }
    }

    /**
     * Save answer
     *
     * @return
     */
    public int SaveAnswerTest() {
        int endScores = 0;
        int scores = 0;
        int userScores = 0;
        // Sums each question's weight from getScore and the points earned from getUserScore across
        // the whole list.
        for (Question question : mainActivity.arrayListQuestion) {
            scores += question.getScore();
            userScores += question.getUserScore();
        }
        // The percentage is truncated to an int: weights 2, 1, 1 with user scores 1, 0, 1 give 2 ×
        // 100 / 4 = 50, and 1 of 3 gives 33. When all weights are 0, the result stays 0.
        if (scores != 0)
            endScores = (int) (userScores * 100.0f / scores);

        // Earned points above the total weight are capped at 100.
        if (userScores > scores && scores != 0) {
            endScores = 100;
        }

        // The score is stored before returning, so the dialog shows the value that was saved.
        SaveScore(mainActivity.EpisodeId, endScores);
        return endScores;
    }

    /**
     * Keeps all episode scores in one string under the bbc_score key of the "bbc_score"
     * preferences file, as episodeId_score entries joined by ";", e.g. "12_80;15_40"; saving again
     * for an episode replaces its entry.
     */
    public void SaveScore(String episodeId, int score){
        SharedPreferences bbcScore = getActivity().getSharedPreferences("bbc_score", Context.MODE_PRIVATE);
        String temp = bbcScore.getString(getString(R.string.bbc_score), "");

        if (temp!=""){
            // An entry's episode id is the text before its first underscore; entries with no
            // underscore are kept as they are but never matched.
            ArrayList<String> listScore = new ArrayList<>(Arrays.asList(temp.split(";")));
            Boolean check = false;
            for (String item: listScore) {
                    String[] splitItem = item.split("_");
                    if(splitItem.length>=2)
                    {
                        if(splitItem[0].equals(episodeId)){
                            check = true;
                            break ;
                        }

                    }
                }
            if(!check)
            {
                // A new episode is appended at the end.
                listScore.add(episodeId+"_"+score);
            }
            else {
                // An existing entry is removed and re-added with the new score, so it moves to the
                // end: saving 90 for episode 12 turns "12_80;15_40" into "15_40;12_90".
                for (int i = 0 ; i< listScore.size(); i++) {
                    String[] splitItem = listScore.get(i).split("_");
                    if(splitItem.length>=2)
                    {
                        if(splitItem[0].equals(episodeId)){
                            listScore.remove(i);
                            listScore.add(episodeId+"_"+score);
                        }

                    }
                }
            }

            String allScores = "" ;
            for (String item: listScore) {
                allScores+=item + ";";
            }

            // Drops the separator left after the last entry.
            if(allScores.endsWith(";")){
                allScores = allScores.substring(0, (allScores.length() -1));
            }
            SharedPreferences.Editor editor = bbcScore.edit();
            editor.putString(getString(R.string.bbc_score), allScores);
            // commit writes synchronously before returning, unlike apply.
            editor.commit();

        }
        else{
            SharedPreferences.Editor editor = bbcScore.edit();
            // Otherwise the stored string is replaced by this episode's single entry, e.g.
            // "12_90".
            editor.putString(getString(R.string.bbc_score), episodeId+"_"+score);
            editor.commit();
        }
    }

    /**
     * Luu dap an
     *
     * @param question
     */
    public void SaveAnswerMapping(Question question, LinearLayout lnlAnswer) {

        // Stores each dropdown's shown text as the user answer of the Answer with the same custom
        // id; CheckAnswerMapping itself does not read this value.
        for (Answer answer : question.getAnswers()) {
            for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
                CustomDropdownList dropdownList = (CustomDropdownList) lnlAnswer.getChildAt(i);
                if (dropdownList != null) {
                    if (dropdownList.getCustomId().equals(answer.getId())) {
                        //Selected Item
                        answer.setUserAnswerText(dropdownList.getText());
                    }

                }
            }
        }
    }

    /**
     * Luu dap an
     *
     * @param question
     */
    public void SaveAnswerFillToTextBox(Question question, LinearLayout lnlAnswer) {

        // Copies each text box's content into the matching Answer's user text, which
        // CheckAnswerFillToTextBox then grades; a box with null text stores null, which grades as
        // wrong.
        for (Answer answer : question.getAnswers()) {
            for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
                CustomEditText customEditText = (CustomEditText) lnlAnswer.getChildAt(i);
                customEditText.clearFocus();
                if (customEditText != null) {
                    if (customEditText.getCustomId().equals(answer.getId())) {
                        if (customEditText.getText() != null) {
                            answer.setUserAnswerText(customEditText.getText().toString());
                        } else {
                            answer.setUserAnswerText(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same type codes as CheckAnswer; any other type leaves the controls as they are.
     */
    public void ClearState(Question question, LinearLayout lnlAnswer) {
        // lay tung loai cau hoi
        switch (question.getQuestionType()) {
            case "0":
                ClearStateChooseOne(lnlAnswer);
                break;
            case "1":
                ClearStateChooseOne(lnlAnswer);
                break;
            case "2":
                ClearStateChooseMultiple(lnlAnswer);
                break;
            case "3":
                ClearStateFillToTextBox(lnlAnswer);
                break;
            case "4":
                ClearStateMapping(lnlAnswer);
                break;
            case "5":
                ClearStateMapping(lnlAnswer);
                break;
        }
    }

    /**
     * Radio buttons sit one level down, inside a radio group per child, so this reset needs two
     * loops.
     */
    public void ClearStateChooseOne(LinearLayout lnlAnswer) {
        //Dua ve mac dinh
        for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
            BaseRadioGroup lnlChild = (BaseRadioGroup) lnlAnswer.getChildAt(i);

            for (int j = 0; j < lnlChild.getChildCount(); j++) {
                CustomRadioButton chk = (CustomRadioButton) lnlChild.getChildAt(j);
                if (chk != null) {
                    chk.ClearState();
                }
            }
        }
    }

    /**
     * Check boxes, text boxes and dropdowns are direct children of the answer layout, so this
     * reset and the next two use a single loop.
     */
    public void ClearStateChooseMultiple(LinearLayout lnlAnswer) {
        //Dua ve mac dinh
        for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
            CustomCheckBox chk = (CustomCheckBox) lnlAnswer.getChildAt(i);
            if (chk != null) {
                chk.ClearState();
            }
        }
    }

    public void ClearStateFillToTextBox(LinearLayout lnlAnswer) {
        for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
            CustomEditText edit = (CustomEditText) lnlAnswer.getChildAt(i);
            if (edit != null) {
                edit.ClearState();
            }
        }
    }

    public void ClearStateMapping(LinearLayout lnlAnswer) {
        for (int i = 0; i < lnlAnswer.getChildCount(); i++) {
            CustomDropdownList cbo = (CustomDropdownList) lnlAnswer.getChildAt(i);
            if (cbo != null) {
                cbo.ClearState();
            }
        }
    }
}
