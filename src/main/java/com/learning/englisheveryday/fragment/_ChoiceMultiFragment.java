/*
 * Shows one multiple-choice question inside EpisodeDetailActivity. When the view is built, it
 * takes the question id from the fragment arguments and finds that question in the activity's
 * arrayListQuestion. It then passes the question to LayoutUtils, which fills in the question text
 * and the answer rows. It also reads the ad flags from the arguments and makes the activity's
 * action row visible.
 */
package com.learning.englisheveryday.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.baseclass.BaseFragment;
import com.learning.englisheveryday.common.LayoutUtils;
import com.learning.englisheveryday.model.Question;

public class _ChoiceMultiFragment extends BaseFragment {
    public MediaPlayer mediaPlayer;
    public Boolean isShowAds = false;
    /**
     * These defaults hold until onCreateView reads the arguments. Bundle.getString returns null
     * when "adsType" is missing, so in that case the default is replaced by null.
     */
    public String adsType = "SMALL";
    private View view;
    public EpisodeDetailActivity mainActivity;
    private Question question;
    private TextView txtQuestion;
    private TextView txtQuestionName;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_choice_multi, container, false);
        // The host must be EpisodeDetailActivity. This cast sits outside the try, so any other
        // host throws ClassCastException here.
        mainActivity = (EpisodeDetailActivity) getActivity();
        txtQuestionName = view.findViewById(R.id.txtquestionName);
        txtQuestion = view.findViewById(R.id.txtQuestionText);
        lnlAnswer = view.findViewById(R.id.lnlchoosemultianswer);
        lnlaction = getActivity().findViewById(R.id.lnlaction);
        // The action row belongs to the activity's layout, not this fragment's. It is only
        // switched on if it exists and is not already visible.
        if (lnlaction != null && lnlaction.getVisibility() != View.VISIBLE) {
            lnlaction.setVisibility(View.VISIBLE);
        }

        Bundle bundle = this.getArguments();
        try {
            if (bundle != null) {
                String questionId = bundle.getString("QuestionId");
                isShowAds = bundle.getBoolean("isShowAds");
                adsType = bundle.getString("adsType");
                if (mainActivity.arrayListQuestion != null && mainActivity.arrayListQuestion.size() > 0) {
                    Question tempQuestion;
                    // The loop has no break, so if several questions share the id, the last match
                    // in the list wins. A null questionId matches nothing, so question stays null
                    // and no layout is built.
                    for (int i = 0; i < mainActivity.arrayListQuestion.size(); i++) {
                        tempQuestion = mainActivity.arrayListQuestion.get(i);
                        if (tempQuestion.getId().equals(questionId)) {
                            question = tempQuestion;
                        }
                    }
                }
            }
            if (question != null) {
                LayoutUtils.CreateQuestionLayout(question, this.view);
                // The index is shown only when it is non-null, non-empty and not the literal text
                // "null". For example, "3" gives "Question: 3".
                if (question.getQuestionIndex() != null && !question.getQuestionIndex().equals("null") && !question.getQuestionIndex().isEmpty()) {
                    txtQuestionName.setText("Question: " + question.getQuestionIndex());
                }
                LayoutUtils.SetQuestionView(question, this.view);
                if (question.getAnswers() != null) {
                    LayoutUtils.CreateAnswerLayout(question, lnlAnswer);
                }
            }
        } catch (Exception ex) {

        }
        // These lookups run after the try block. They still happen when building the question
        // layout threw and the exception was dropped.
        seekbar = view.findViewById(R.id.seekBar);
        btnPause = view.findViewById(R.id.btnpause);
        btnPlay = view.findViewById(R.id.btnplay);
        return view;
    }
}
