/*
 * Builds the screen for one choice question. The "QuestionId" argument picks the question out of
 * the host EpisodeDetailActivity's question list, and LayoutUtils fills in the question text, view
 * and answer options. It also makes the activity's action layout visible and stores the ad flag
 * and ad type from the arguments in the public fields. Any exception while binding is swallowed,
 * and the view is returned as far as it was filled.
 */
package com.learning.englisheveryday.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.baseclass.BaseFragment;
import com.learning.englisheveryday.common.LayoutUtils;
import com.learning.englisheveryday.model.Question;

public class _ChoiceFragment extends BaseFragment {

    private View view;
    private TextView txtQuestionName;
    private TextView txtQuestion;

    public EpisodeDetailActivity mainActivity;
    private Question question;
    public Boolean isShowAds=false;
    public String adsType="SMALL";
    Boolean isHideContent=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_choice, container, false);
        mainActivity = (EpisodeDetailActivity) getActivity();

        txtQuestionName = (TextView) view.findViewById(R.id.txtquestionName);
        txtQuestion = (TextView) view.findViewById(R.id.txtQuestionText);
        lnlAnswer = (LinearLayout) view.findViewById(R.id.lnlchooseoneanswer);

        // The action layout belongs to the activity, not to this fragment's view, so it is looked
        // up on the activity and shown if hidden.
        lnlaction=(LinearLayout)getActivity().findViewById(R.id.lnlaction);
        Button btnShowHideContent=(Button)view.findViewById(R.id.btnShowHideContent);
        if(lnlaction!=null && lnlaction.getVisibility()!=View.VISIBLE)
            lnlaction.setVisibility(View.VISIBLE);

        Bundle bundle = getArguments();
        try {
            if (bundle != null) {
                String questionId = bundle.getString("QuestionId");
                isShowAds = bundle.getBoolean("isShowAds");
                adsType = bundle.getString("adsType");
                if(mainActivity.arrayListQuestion!=null && mainActivity.arrayListQuestion.size()>0)
                {
                    // The scan does not stop at a match, so if several questions share the id, the
                    // last one wins.
                    for (Question questionItem:mainActivity.arrayListQuestion)
                    {
                        if(questionItem.getId().equals(questionId))
                            question=questionItem;
                    }
                }
            }

            if (question != null) {

                LayoutUtils.CreateQuestionLayout(question, view);
                // The label is set only when the index is not null, not the literal text "null",
                // and not empty. Otherwise the layout's own text stays.
                if (question.getQuestionIndex() != null
                        && !question.getQuestionIndex().equals("null")
                        && !question.getQuestionIndex().isEmpty()) {
                    txtQuestionName.setText("Question: "
                                    + question.getQuestionIndex());
                }

                LayoutUtils.SetQuestionView(question, view);

                // Answer options are built only when the question has an answer list.
                if (question.getAnswers() != null) {
                    LayoutUtils.CreateAnswerLayout(question, lnlAnswer);
                }

            }
        }
        catch (Exception exp)
        {
        }
        return view;
    }
}
