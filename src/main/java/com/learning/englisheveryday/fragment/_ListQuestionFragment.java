/*
 * Builds the list of quiz questions for an episode by adding one fragment per question, each in
 * its own FrameLayout, inside a single transaction. The question type code picks the fragment
 * class, and each fragment receives the question id and ad settings as arguments plus its
 * zero-based position. Ad placement is decided here, so the question fragments only read the flags
 * they are given. The questions come from the host activity's arrayListQuestion, so that list must
 * be filled before this view is created.
 */
package com.learning.englisheveryday.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.model.Question;

public class _ListQuestionFragment extends Fragment {

    /**
     * Read from the arguments; nothing else in this class uses it.
     */
    private String Level;

    public EpisodeDetailActivity mainActivity;
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listquestion, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Level = bundle.getString("Level");
        }
        mainActivity = (EpisodeDetailActivity) getActivity();

        // The view takes focus so the key listener below can receive events; returning false lets
        // every key, back included, pass on to the activity.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return false;
            }
        });
        //listquestion
        LinearLayout lnlListQuestion = (LinearLayout) view.findViewById(R.id.lnllistquestion);

        Bundle bundle1 ;
        FrameLayout frameLayout ;

        // Without the host activity or its list, the layout is returned empty.
        if (mainActivity!=null && mainActivity.arrayListQuestion !=null) {

            // The activity's fragment manager is used, so the question fragments belong to the
            // activity, not to this fragment.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            // position is one-based and serves as both the container id and the ad slot;
            // questionPosition is the zero-based index handed to each fragment.
            int position = 0;
            int questionPosition = 0;
            for (Question question : mainActivity.arrayListQuestion
            ) {
                position += 1;
                Boolean isShowAds = false;
                String adsType = "SMALL";
                // With ads enabled, the first question gets a small ad and the last gets a large
                // one only if there are at least three questions. With three questions, question 1
                // is small, 2 has none and 3 is large; with two, only question 1 has an ad.
                if(!Utils.getIsHideAds())
                {
                    if(position==1)
                    {
                        isShowAds = true;
                    }
                    if(position==mainActivity.arrayListQuestion.size() && mainActivity.arrayListQuestion.size()>=3)
                    {
                        isShowAds = true;
                        adsType = "LARGE";
                    }
                }
                bundle1 = new Bundle();
                bundle1.putString("QuestionId", question.getId());
                bundle1.putBoolean("isShowAds", isShowAds);
                bundle1.putString("adsType", adsType);

                frameLayout = new FrameLayout(getActivity());
                // Container ids run 1 to n in list order, which keeps each transaction.add aimed
                // at its own frame.
                frameLayout.setId(position);
                lnlListQuestion.addView(frameLayout);

                // A null question or an unknown type code still gets an empty frame and still
                // advances questionPosition, so later indexes keep their place in the list.
                if (question != null) {
                    // Type codes "0" to "5" map to true/false, single choice, multiple choice,
                    // fill-in text box, mapping and multi mapping.
                    if (question.getQuestionType().equals("0")) {
                        _TrueFalseFragment trueFalseFragment = new _TrueFalseFragment();
                        trueFalseFragment.QuestionPosition = questionPosition;
                        trueFalseFragment.setArguments(bundle1);
                        transaction.add(frameLayout.getId(), trueFalseFragment);
                    }
                    else if (question.getQuestionType().equals("1")) {
                        _ChoiceFragment choiceFragment = new _ChoiceFragment();
                        choiceFragment.QuestionPosition = questionPosition;
                        choiceFragment.setArguments(bundle1);
                        transaction.add(frameLayout.getId(), choiceFragment);

                    }
                    else if (question.getQuestionType().equals("2")) {
                        _ChoiceMultiFragment choiceMultiFragment = new _ChoiceMultiFragment();
                        choiceMultiFragment.QuestionPosition = questionPosition;
                        choiceMultiFragment.setArguments(bundle1);
                        transaction.add(frameLayout.getId(), choiceMultiFragment);
                    }
                    else if (question.getQuestionType().equals("3")) {
                        _FillToTextBoxFragment fillToTextBoxFragment = new _FillToTextBoxFragment();
                        fillToTextBoxFragment.QuestionPosition = questionPosition;
                        fillToTextBoxFragment.setArguments(bundle1);
                        transaction.add(frameLayout.getId(), fillToTextBoxFragment);
                    }
                    else if (question.getQuestionType().equals("4")) {
                        _MappingFragment mappingFragment = new _MappingFragment();
                        mappingFragment.QuestionPosition = questionPosition;
                        mappingFragment.setArguments(bundle1);
                        transaction.add(frameLayout.getId(), mappingFragment);
                    }
                    else if (question.getQuestionType().equals("5")) {
                        _MappingMultiFragment mappingMultiFragment = new _MappingMultiFragment();
                        mappingMultiFragment.QuestionPosition = questionPosition;
                        mappingMultiFragment.setArguments(bundle1);
                        transaction.add(frameLayout.getId(), mappingMultiFragment);
                    }
                }

                questionPosition += 1;

            }
            // One commit for all fragments; the state-loss variant still commits if the activity
            // state has already been saved.
            transaction.commitAllowingStateLoss();
        }
        return view;
    }
}
