/*
 * Dialog that shows the questions of the hosting EpisodeDetailActivity. onCreateView inflates the
 * layout, wires the close button and records the host activity. onViewCreated then runs one
 * transaction per question in the host's arrayListQuestion, each putting a new choice fragment
 * into containerquestion and adding it to the back stack. Because each transaction replaces the
 * container, the last question added is the one in view.
 */
package com.learning.englisheveryday.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.model.Question;

public class QuestionDialogFragment extends DialogFragment {

    /**
     * Keeps a reference to this dialog so the close listener can dismiss it.
     */
    private QuestionDialogFragment current;
    public EpisodeDetailActivity mainActivity;
    public Boolean isCommit = false;

    public QuestionDialogFragment() {
    }

    public static QuestionDialogFragment newInstance() {
        QuestionDialogFragment frag = new QuestionDialogFragment();
        return frag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        current = this;
        View view = inflater.inflate(R.layout.question_main, container, false);
        // This cast fails unless the host is an EpisodeDetailActivity. It must run here because
        // onViewCreated reads mainActivity right after this method returns.
        mainActivity = (EpisodeDetailActivity)getActivity();
        Button btnClose = (Button) view.findViewById( R.id.btnclose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The question container is in this dialog's layout, so its own child manager fills it.
        FragmentManager fragmentManager = getChildFragmentManager();
        if (mainActivity != null) {
            for (Question question: mainActivity.arrayListQuestion
                    ) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                // Each child fragment gets only the question's id, under the key "QuestionId".
                bundle.putString("QuestionId", question.getId());

                Fragment fragment = new _ChoiceFragment();
                fragment.setArguments(bundle);

                transaction.replace(R.id.containerquestion, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }
}
