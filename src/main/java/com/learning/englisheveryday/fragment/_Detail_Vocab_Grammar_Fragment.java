/*
 * Hosts the summary, vocabulary and grammar sections of the current episode as child fragments
 * stacked in one vertical layout. onCreateView inflates the layout and calls updateUIAfterLoaded,
 * which can be called again through iEpisodeDetailFragment to rebuild the sections. Each rebuild
 * reads activity.currentEpisode, clears the old containers and child fragments, adds one container
 * per section and attaches a section fragment only where that text is present. The host activity
 * reference comes from onAttach or, failing that, from getActivity in onCreateView.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.interfaces.iEpisodeDetailFragment;
import com.learning.englisheveryday.model.Episode;

public class _Detail_Vocab_Grammar_Fragment extends Fragment implements iEpisodeDetailFragment {
    private View view;

    /**
     * Host activity whose currentEpisode supplies the section text; it stays null if the activity
     * is not an EpisodeDetailActivity.
     */
    EpisodeDetailActivity activity;

    LayoutInflater mInflater;
    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater =inflater;
        // onAttach normally sets this first, so getActivity is only a fallback here.
        if(activity==null)
        {
            activity = (EpisodeDetailActivity) getActivity();
        }
        view = inflater.inflate(R.layout.fragment_detail_vocab_grammar_transcript, container, false);
        // Builds the sections straight away, so the fragment shows content on its first display
        // without waiting for an outside refresh.
        updateUIAfterLoaded();
        return view;
    }

    @Override
    public void updateUIAfterLoaded()
    {
        // Reads the view field, so this method must not run before onCreateView has inflated it.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lnlVocabGrammar);
        linearLayout.removeAllViews();
        // With no activity or no episode the list stays empty and no transaction is started, so
        // stale sections are cleared but nothing replaces them.
        if (activity==null || activity.currentEpisode == null)
            return;
        // Child fragments are scoped to this fragment, so clearing them cannot touch fragments
        // owned by the activity.
        FragmentManager fragmentManager = getChildFragmentManager();

        // One transaction removes the earlier sections and adds every section that has content.
        // Sections without content still get an empty container.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment section : fragmentManager.getFragments()) {
            transaction.remove(section);
        }

        FrameLayout frameLayout ;

        //#region Summary
        frameLayout = new FrameLayout(activity);
        // Fixed ids 1, 2 and 3 let each transaction.add target its own container, and the order of
        // addView calls fixes the on-screen order: summary, vocabulary, grammar.
        frameLayout.setId(1);
        linearLayout.addView(frameLayout);

        // Absent content can arrive as the literal text "null" as well as an empty string, so both
        // are treated as missing.
        if(!activity.currentEpisode.getSummary().equals("null") && !activity.currentEpisode.getSummary().equals(""))
        {
            _Detail_Summary_Fragment summaryFragment = new _Detail_Summary_Fragment();
            transaction.add(frameLayout.getId(), summaryFragment);
        }
        //#endregion

        //#region Vocabulary
        frameLayout = new FrameLayout(activity);
        frameLayout.setId(2);
        linearLayout.addView(frameLayout);
        if(!activity.currentEpisode.getVocabulary().equals("null") && !activity.currentEpisode.getVocabulary().equals(""))
        {

            _Detail_Vocab_Fragment vocabFragment = new _Detail_Vocab_Fragment();
            transaction.add(frameLayout.getId(), vocabFragment);
        }
        //#endregion

        //#region Grammar
        frameLayout = new FrameLayout(activity);
        frameLayout.setId(3);
        linearLayout.addView(frameLayout);
        // Same presence check as the other two sections, so an episode with only grammar text
        // shows one filled container and two empty ones.
        if(!activity.currentEpisode.getGrammar().equals("null") && !activity.currentEpisode.getGrammar().equals(""))
        {
            _Detail_Grammar_Fragment grammarFragment = new _Detail_Grammar_Fragment();
            transaction.add(frameLayout.getId(), grammarFragment);
        }
        //#endregion


        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // A failed cast leaves activity null, which makes updateUIAfterLoaded return early
            // instead of crashing.
            this.activity = (EpisodeDetailActivity) activity;
        }
        catch (Exception ex)
        {

        }
    }
    @Override
    public void setContent(Episode episode ) {

    }

}
