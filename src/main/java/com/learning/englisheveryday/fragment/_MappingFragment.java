/*
 * Shows one mapping question inside the question list. onCreateView reads the question id and ad
 * flags from the arguments, finds that Question in the host activity's arrayListQuestion, then
 * calls LayoutUtils to build the question text, question view and answer rows. It also makes the
 * activity's action bar visible.
 */
package com.learning.englisheveryday.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.baseclass.BaseFragment;
import com.learning.englisheveryday.common.LayoutUtils;
import com.learning.englisheveryday.model.Question;

public class _MappingFragment extends BaseFragment {

    private View view;
    private Question question;

    public MediaPlayer mediaPlayer;

    public EpisodeDetailActivity mainActivity;

    private TextView txtQuestion;
    private TextView txtQuestionName;


    public Boolean isShowAds = false;
    public String adsType = "SMALL";

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the mapping layout; the question and answer views are added into it below.
        this.view = inflater.inflate(R.layout.fragment_mapping, container, false);
        this.mainActivity = (EpisodeDetailActivity) getActivity();
        txtQuestionName = (TextView) view.findViewById(R.id.txtquestionName);
        txtQuestion = (TextView) view.findViewById(R.id.txtQuestionText);

        // Answer container in this fragment's layout; lnlAnswer and lnlaction are fields inherited
        // from BaseFragment.
        lnlAnswer = (LinearLayout) view.findViewById(R.id.lnlmappinganswer);
        // Looked up in the activity's layout, so it is null when the host layout has no such view,
        // which the check below allows for.
        lnlaction =  (LinearLayout)  getActivity().findViewById(R.id.lnlaction);
        if(lnlaction!=null && lnlaction.getVisibility()!=View.VISIBLE)
        {
            lnlaction.setVisibility(View.VISIBLE);
        }
        Bundle bundle = getArguments();
        // Any exception while finding or building the question is caught, and the view is returned
        // as built so far.
        try
        {
            if (bundle != null) {
                String QuestionId = bundle.getString("QuestionId");
                isShowAds = bundle.getBoolean("isShowAds");
                adsType = bundle.getString("adsType");
                // An empty or missing list leaves question null, so no question layout is built.
                if(mainActivity.arrayListQuestion != null && mainActivity.arrayListQuestion.size()>0){
                    for (Question question : mainActivity.arrayListQuestion
                    ) {
                        // Every match is assigned, so with duplicate ids the last one in the list
                        // wins.
                        if (question.getId().equals(QuestionId)) {
                            this.question = question;
                        }
                    }
                }

            }
            if(this.question!=null)
            {
                LayoutUtils.CreateQuestionLayout(this.question,this.view);
                // A missing index, whether null or the text "null", leaves the question name label
                // as the layout set it.
                if(this.question.getQuestionIndex()!=null && !this.question.getQuestionIndex().equals("null") && !this.question.getQuestionIndex().equals(""))
                {
                    txtQuestionName.setText("Question: "+this.question.getQuestionIndex());
                }
                LayoutUtils.SetQuestionView(this.question,this.view);
                // Answer rows are built only when the question has an answer list.
                if(this.question.getAnswers()!=null)
                {

                    LayoutUtils.CreateAnswerLayout(this.question,lnlAnswer);
                }
            }
        }
        catch (Exception ex)
        {
        }
        return view;
    }


}
