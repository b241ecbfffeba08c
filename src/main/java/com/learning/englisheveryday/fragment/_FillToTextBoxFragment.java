/*
 * Shows one fill-in-the-text-box question inside the question list. The question id and ad
 * settings arrive as arguments, the matching Question is looked up in the host activity's
 * arrayListQuestion, and LayoutUtils builds the question and answer views into the inflated
 * layout. It also makes the activity's shared action bar visible.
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

public class _FillToTextBoxFragment extends BaseFragment {

    private View view;
    private Question question;

    public EpisodeDetailActivity mainActivity;
    public MediaPlayer mediaPlayer;

    private TextView txtQuestion;
    private TextView txtQuestionName;

    /**
     * Overwritten from the arguments in onCreateView; these defaults apply only when no arguments
     * were set.
     */
    public Boolean isShowAds = false;
    public String adsType = "SMALL";
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.fragment_fill_textbox, container, false);
        // The cast assumes the host is EpisodeDetailActivity, because the question list is read
        // from it below.
        this.mainActivity = (EpisodeDetailActivity) getActivity();
        txtQuestionName = (TextView) this.view.findViewById(R.id.txtquestionName);
        txtQuestion = (TextView) this.view.findViewById(R.id.txtQuestionText);

        // lnlAnswer and lnlaction are fields inherited from BaseFragment; the answer container
        // lives in this fragment's layout, while the action bar belongs to the activity's layout.
        lnlAnswer =  (LinearLayout)  this.view.findViewById(R.id.lnlfilltextboxanswer);
        lnlaction =  (LinearLayout)  getActivity().findViewById(R.id.lnlaction);
        // The action bar is shown whenever a question fragment is created, so answer controls
        // appear once the questions load.
        if(lnlaction!=null && lnlaction.getVisibility()!=View.VISIBLE)
        {
            lnlaction.setVisibility(View.VISIBLE);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            String QuestionId = bundle.getString("QuestionId");
            isShowAds = bundle.getBoolean("isShowAds");
            adsType = bundle.getString("adsType");
            // The loop does not stop at the first match, so if two questions share an id the last
            // one is used.
            for (Question question : mainActivity.arrayListQuestion
            ) {
                if(question.getId().equals(QuestionId))
                {
                    this.question =question;
                }
            }
        }
        // With no arguments or no matching id, only the empty inflated layout is returned.
        if(this.question!=null)
        {
            LayoutUtils.CreateQuestionLayout(this.question,this.view);
            // The index label is set only for a real value; "null" as text counts as missing.
            if(this.question.getQuestionIndex()!=null && !this.question.getQuestionIndex().equals("null") && !this.question.getQuestionIndex().equals(""))
            {
                txtQuestionName.setText("Question: "+this.question.getQuestionIndex());
            }
            LayoutUtils.SetQuestionView(this.question,this.view);
            if(this.question.getAnswers()!=null)
            {
                LayoutUtils.CreateAnswerLayout(this.question,lnlAnswer);
            }
        }

        return view;
    }


}
