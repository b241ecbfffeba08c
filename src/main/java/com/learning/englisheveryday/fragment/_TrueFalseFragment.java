/*
 * Shows one true/false question inside the episode detail activity. When its view is created it
 * inflates its layout and makes the activity's action bar visible. It then reads the question id
 * and ad settings from its arguments, finds that question in the activity's already loaded
 * question list, and hands it to LayoutUtils to build the question text and answer views.
 */
package com.learning.englisheveryday.fragment;

import android.media.MediaPlayer;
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

public class _TrueFalseFragment extends BaseFragment {

    public EpisodeDetailActivity mainActivity;
    public MediaPlayer mediaPlayer;
    public Boolean isShowAds = false;
    public String adsType = "SMALL";
    private View view;
    private TextView txtQuestionName, txtQuestion;
    private Button btnStart, btnBack, btnNext, btnCheck,
            btnSubmit;
    private Question question;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        view = inflater.inflate(R.layout.fragment_true_false, container,
                false);
        mainActivity = (EpisodeDetailActivity) getActivity();
        txtQuestionName = (TextView) view
                .findViewById(R.id.txtquestionName);
        txtQuestion = (TextView) view
                .findViewById(R.id.txtQuestionText);
        lnlAnswer = (LinearLayout) view
                .findViewById(R.id.lnltruefalseanswer);
        // The action bar lives in the hosting activity's layout, not this fragment's, so it is
        // looked up through getActivity() and can be null if that layout lacks it.
        lnlaction = (LinearLayout) getActivity().findViewById(
                R.id.lnlaction);
        if (lnlaction != null && lnlaction.getVisibility() != View.VISIBLE) {
            lnlaction.setVisibility(View.VISIBLE);
        }

        // Without arguments, question stays null and the fragment returns its bare inflated
        // layout.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String questionId = bundle.getString("QuestionId");
            isShowAds = bundle.getBoolean("isShowAds");
            // Bundle.getString returns null when the key is absent, which replaces the "SMALL"
            // default.
            adsType = bundle.getString("adsType");

            // The loop has no break, so if several questions share the id, the last match in the
            // list is the one shown.
            for (Question q : mainActivity.arrayListQuestion) {
                if (q.getId().equals(questionId)) {
                    question = q;
                }
            }
        }
        if (question != null) {

            LayoutUtils.CreateQuestionLayout(question, view);

            // The index label is skipped when the index is null, empty, or the literal text
            // "null", so a missing index never shows as "Question: null".
            if (question.getQuestionIndex() != null
                    && !question.getQuestionIndex().equals("null")
                    && !question.getQuestionIndex().isEmpty()) {
                txtQuestionName.setText("Question: "
                        + question.getQuestionIndex());
            }
            LayoutUtils.SetQuestionView(question, view);

            // Answer rows are built only when the question carries an answer list; otherwise
            // lnlAnswer keeps whatever the layout declares.
            if (question.getAnswers() != null) {
                LayoutUtils.CreateAnswerLayout(question, lnlAnswer);
            }
        }

        return view;
    }

}
