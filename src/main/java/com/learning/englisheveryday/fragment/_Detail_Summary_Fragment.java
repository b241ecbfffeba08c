/*
 * Shows the summary text of the host activity's current episode in a single text view when the
 * fragment's view is created.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;

public class _Detail_Summary_Fragment extends Fragment {

    private View view;
    /**
     * Host activity, set in onAttach; onCreateView falls back to getActivity only if it is still
     * null.
     */
    EpisodeDetailActivity activity;

    LayoutInflater mInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        if (activity == null) {
            activity = (EpisodeDetailActivity) getActivity();
        }

        view = inflater.inflate(R.layout.fragment_detail_summary, container, false);

        TextView tvSummaryContent = (TextView) view.findViewById(R.id.tvSummaryContent);
        // The summary is left blank if the layout lacks the text view, or if there is no host or
        // episode when the view is created.
        if (tvSummaryContent != null && activity != null && activity.currentEpisode != null) {
            tvSummaryContent.setText(activity.currentEpisode.getSummary());
        }
        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host of another type makes this cast throw; the exception is swallowed, and the
            // field keeps its previous value.
            this.activity = (EpisodeDetailActivity) activity;
        } catch (Exception e) {

        }
    }
}
