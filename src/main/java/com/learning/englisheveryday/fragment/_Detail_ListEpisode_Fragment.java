/*
 * Lists the host activity's mainEpisodesArray and loads the tapped episode in that same activity.
 * onCreateView builds an EpisodeArrayAdapter over the array only when the array is non-empty. Each
 * row shows the episode name, category and an optional publish date, and header colours alternate
 * by position. The icon, favourite and delete controls are hidden. A tap decides whether to show
 * an interstitial, opens a spinner dialog stored in the activity's pdLoad, and calls LoadEpisode.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.common.AdManager;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.interfaces.iEpisodeDetailFragment;
import com.learning.englisheveryday.model.Episode;

import java.util.ArrayList;

public class _Detail_ListEpisode_Fragment  extends  Fragment implements iEpisodeDetailFragment {

    /**
     * getView takes each row's Episode by position from the list given to the constructor.
     */
    public class EpisodeArrayAdapter extends ArrayAdapter<Episode> {
        private final Activity context;
        private final ArrayList<Episode> episodes;
        private ProgressDialog mProgressDialog;

        public EpisodeArrayAdapter(Activity context, ArrayList<Episode> episodes) {
            super(context, R.layout.rowlayout, episodes);
            this.context = context;
            this.episodes = episodes;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Episode mEpisode = episodes.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.row_title);
            txtTitle.setText(mEpisode.getEpisodeName());

            // Publish date
            TextView txtPublishDate = rowView.findViewById(R.id.publish_date);
            if (mEpisode.getPublishedDate() != null) {
                txtPublishDate.setText(mEpisode.getPublishedDate());
                // getResources() here belongs to the enclosing fragment, so this line needs the
                // fragment to be attached.
                txtPublishDate.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                txtPublishDate.setVisibility(View.GONE);
            }

            // Alternate header colour on even and odd rows
            LinearLayout rowHeadLayout = (LinearLayout) rowView.findViewById(R.id.lnl_head_row);
            // A bit test checks parity. Position 4 gives 0 and uses the first colour; position 3
            // gives 1 and uses the second.
            if ((position & 1) == 0) {
                rowHeadLayout.setBackgroundColor(Color.parseColor("#6784ec"));
            } else {
                rowHeadLayout.setBackgroundColor(Color.parseColor("#ffa500"));
            }

            TextView txtCategory = (TextView) rowView.findViewById(R.id.category);
            txtCategory.setText(mEpisode.getCategory());
            NetworkImageView imageView = (NetworkImageView) rowView
                    .findViewById(R.id.icon);
            imageView.setVisibility(View.GONE);
            ImageButton btnFavourite = (ImageButton) rowView.findViewById(R.id.btnfavourite);
            ImageButton btnDelete = (ImageButton) rowView.findViewById(R.id.btndelete);
            btnFavourite.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The episode is read from the activity's mainEpisodesArray, not from the
                    // adapter's list. onCreateView passes that same array in, so positions match
                    // as long as the activity keeps the same array.
                    if(activity != null && activity.mainEpisodesArray != null){
                        boolean isShowAds  = Utils.getRandomShowAds();
                        if(isShowAds){
                            // An ad is requested only when both the random draw and the
                            // interstitial availability check return true.
                            isShowAds = AdManager.getAvailabeInterstitial();
                        }
                        Episode episode = activity.mainEpisodesArray.get(position);
                        // The dialog is built on the adapter's Activity and stored in the
                        // activity's pdLoad field before LoadEpisode is called. Touches outside
                        // the dialog cannot dismiss it.
                        activity.pdLoad = new ProgressDialog(EpisodeArrayAdapter.this.context);
                        activity.pdLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        activity.pdLoad.setMessage("Loading episode.........");
                        activity.pdLoad.setCanceledOnTouchOutside(false);
                        activity.pdLoad.setIndeterminate(true);
                        activity.pdLoad.show();
                        activity.LoadEpisode(episode.getId(), episode.getEpisodeName(), episode.getCategory(), true, isShowAds);
                    }
                }
            });
            return rowView;
        }
    }
    EpisodeDetailActivity activity;
    LayoutInflater mInflater;
    private View view;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        if(activity == null) {
            activity = (EpisodeDetailActivity) getActivity();
        }
        view = inflater.inflate(R.layout.fragment_detail_listepisode, container, false);
        ListView episodesListview = view.findViewById(R.id.episodesListview);
        // With a null or empty array, no adapter is set and the list stays empty.
        if (activity.mainEpisodesArray != null && activity.mainEpisodesArray.size() > 0) {
            EpisodeArrayAdapter adapter = new EpisodeArrayAdapter(activity, activity.mainEpisodesArray);
            episodesListview.setAdapter(adapter);

        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not EpisodeDetailActivity, the cast failure is swallowed.
            // onCreateView then casts getActivity() again, and that cast throws.
            this.activity = (EpisodeDetailActivity) activity;
        } catch (Exception e) {

        }
    }

    @Override
    public void updateUIAfterLoaded() {

    }

    @Override
    public void setContent(Episode episode) {

    }
}
