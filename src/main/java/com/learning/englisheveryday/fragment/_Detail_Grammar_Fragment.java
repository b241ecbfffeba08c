/*
 * Shows the grammar notes of the activity's current episode as HTML in one text view. Notes that
 * already contain a "<br />" tag, matched in any letter case, are rendered as they are. Otherwise
 * a break tag is added after each CRLF-separated line. The host comes from onAttach, with
 * getActivity() as a fallback.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;

import java.util.ArrayList;
import java.util.Arrays;

public class _Detail_Grammar_Fragment extends  Fragment {
    private View view;
    EpisodeDetailActivity activity;
    LayoutInflater mInflater;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // This is only needed when onAttach did not store the host. The cast here also requires
        // EpisodeDetailActivity.
        if(activity == null) {
            activity = (EpisodeDetailActivity) getActivity();
        }
        view = inflater.inflate(R.layout.fragment_detail_grammar, container, false);
        TextView txtGrammarContent = view.findViewById(R.id.tvGrammarContent);
        String strGrammarContent = "";
        // With no current episode, the text view is never set by this method.
        if(activity.currentEpisode != null)
        {
            // Plain text content: turn line breaks into HTML breaks
            if(!activity.currentEpisode.getGrammar().toUpperCase().contains("<BR />")){
                // The text is split on CRLF only. For example, "A\r\nB" becomes "A<br />B<br />",
                // with a trailing break. Text that uses a bare LF stays in one piece.
                ArrayList<String> lstGrammarContent = new ArrayList<String>(Arrays.asList(activity.currentEpisode.getGrammar().split("\r\n")));
                for(String s:lstGrammarContent)
                {
                    strGrammarContent += s + "<br />";
                }
                txtGrammarContent.setText(Html.fromHtml(strGrammarContent));
            }
            else {
                txtGrammarContent.setText(Html.fromHtml(activity.currentEpisode.getGrammar()));
            }
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is swallowed and leaves the field unchanged. onCreateView then falls
            // back to getActivity().
            this.activity = (EpisodeDetailActivity) activity;
        } catch (Exception e) {

        }
    }
}
