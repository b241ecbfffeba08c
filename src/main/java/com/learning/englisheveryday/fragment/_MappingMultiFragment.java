/*
 * Shows one multi-answer mapping question in the question list, following the same steps as the
 * single mapping fragment with its own layout and answer container. Arguments give the question id
 * and ad flags, the Question is found in the host activity's arrayListQuestion, and LayoutUtils
 * fills in the question and answer views. Errors while building are caught so the fragment still
 * returns its view.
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

public class _MappingMultiFragment extends BaseFragment {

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
        // Inflates the multi mapping layout, which holds the lnlmappingmultianswer container used
        // below.
        this.view = inflater.inflate(R.layout.fragment_mapping_multi, container, false);
        this.mainActivity = (EpisodeDetailActivity) getActivity();
        txtQuestionName = (TextView) view.findViewById(R.id.txtquestionName);
        txtQuestion = (TextView) view.findViewById(R.id.txtQuestionText);

        lnlAnswer = (LinearLayout) view.findViewById(R.id.lnlmappingmultianswer);
        // The shared action bar sits in the activity's layout; it is made visible when it exists
        // and is hidden.
        lnlaction =  (LinearLayout)  getActivity().findViewById(R.id.lnlaction);
        if(lnlaction!=null && lnlaction.getVisibility()!=View.VISIBLE)
        {
            lnlaction.setVisibility(View.VISIBLE);
        }
        Bundle bundle = getArguments();
        try
        {
            // isShowAds and adsType are set from the arguments that _ListQuestionFragment puts in
            // the bundle.
            if (bundle != null) {
                String QuestionId = bundle.getString("QuestionId");
                isShowAds = bundle.getBoolean("isShowAds");
                adsType = bundle.getString("adsType");
                // The lookup runs only on a non-empty list; otherwise question stays null and only
                // the bare layout is shown.
                if(mainActivity.arrayListQuestion != null && mainActivity.arrayListQuestion.size()>0){
                    for (Question question : mainActivity.arrayListQuestion
                    ) {
                        // The loop keeps scanning after a match, so the last question with this id
                        // is the one kept.
                        if (question.getId().equals(QuestionId)) {
                            this.question = question;
                        }
                    }
                }
            }
            // Build order: question layout, then the index label, then the question view, then the
            // answers.
            if(this.question!=null)
            {
                LayoutUtils.CreateQuestionLayout(this.question,this.view);
                if(this.question.getQuestionIndex()!=null && !this.question.getQuestionIndex().equals("null") && !this.question.getQuestionIndex().equals(""))
                {
                    txtQuestionName.setText("Question: "+this.question.getQuestionIndex());
                }

                LayoutUtils.SetQuestionView(this.question,this.view);
                // Without answers the answer container keeps whatever the layout defines.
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
