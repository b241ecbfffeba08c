/*
 * Shows a list of episodes handed in through the fragment arguments under "episodes" and lets the
 * user mark favourites, delete downloaded audio, or open an episode's detail screen; it does not
 * load the list itself. onCreateView inflates one of two layouts depending on whether ads are
 * hidden, wires pull-to-refresh and binds the list, and each refresh rebuilds the adapter from the
 * same arguments. The back key swaps this fragment for an EpisodeCategoryFragment. Each row reads
 * the local database when it is bound and again on each favourite tap, so the icon follows the
 * stored flag.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.MainActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.FileUtils;
import com.learning.englisheveryday.common.RemoteConfig;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.model.Episode;
import com.startapp.android.publish.ads.banner.Banner;

import java.util.ArrayList;

public class SearchResultFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Host activity, set in onAttach and, if still null, in onCreateView. The adapter uses it for
     * inflation and ad views, and on row click it receives the shared episode list.
     */
    MainActivity activity;
    Exception mException = null;
    private ListView homelistview;
    private ImageLoader imageLoader;
    private SwipeRefreshLayout swipeRefreshLayout;
    String category = "6M";
    View view;
    /**
     * The list last read from the arguments, replaced on every fetch and shared with the activity
     * on row click.
     */
    ArrayList<Episode> episodes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onAttach leaves this null when the host is not a MainActivity, so the cast is tried
        // again here through getActivity().
        if(activity==null)
        {
            activity = (MainActivity) getActivity();
        }

        // The paid layout variant is used when ads are hidden. Both layouts must provide the swipe
        // layout and list ids looked up below.
        if(!Utils.getIsHideAds())
            view = inflater.inflate(R.layout.home_fragment, container, false);
        else
            view = inflater.inflate(R.layout.home_fragment_pay, container, false);

        imageLoader = AppController.getInstance().getImageLoader();
        swipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        homelistview = (ListView) view.findViewById(R.id.home_list);
        // Posting runs this once the view is attached, so the spinner is shown on a live view. The
        // fetch inside turns the spinner off again once the adapter is set.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchSearchResultEpisodes();
            }
        });

        // The root must be focusable and hold focus to receive key events, including the back key
        // handled below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Returning true consumes the back key so the activity does not handle it as well.
                // Any other key returns false and goes on to normal handling.
                if ( keyCode == KeyEvent.KEYCODE_BACK )
                {

                    Fragment fragment=new EpisodeCategoryFragment();
                    // Stops the spinner before the fragment is replaced.
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);

                    if (fragment != null) {

                        Bundle bundle=new Bundle();
                        bundle.putString("category","HomePage");
                        fragment.setArguments(bundle);

                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content, fragment);
                        // commitAllowingStateLoss lets the swap go ahead even after the activity
                        // has saved its state.
                        ft.commitAllowingStateLoss();
                    }

                    return true;
                }

                return false;
            }
        } );

        // Binds the list straight away, so rows appear without waiting for the posted run above.
        fetchSearchResultEpisodes();

        // With ads hidden, the ad container is collapsed. Otherwise a banner is built into it.
        if(Utils.getIsHideAds())
        {
            LinearLayout mAdView = (LinearLayout) view.findViewById(R.id.adView);
            if(mAdView!=null) mAdView.setVisibility(View.GONE);
        }
        else
        {
            if(!Utils.getIsHideAds())
                generateAds(view);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            this.activity = (MainActivity) activity;
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Picks the ad network from remote config. An ads type equal to "STARTAPP" in any letter case
     * gives a StartApp banner; null or any other value gives an AdMob banner. For example,
     * "startapp" upper-cases to "STARTAPP" and takes the first branch.
     */
    private void generateAds(View view)
    {
        LinearLayout mAdView =(LinearLayout) view.findViewById(R.id.adView);
        if(RemoteConfig.getInstance().getAdsType()!=null
                && RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP"))
        {
            Banner startAppSmallAd = new Banner(activity);
            RelativeLayout.LayoutParams bannerParameters =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            startAppSmallAd.setLayoutParams(bannerParameters);
            // If the container is absent from the inflated layout, the banner is built but never
            // added to the screen.
            if(mAdView!=null)
                mAdView.addView(startAppSmallAd);
        }
        else
        {
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            // The AdMob unit id comes from string resources, not from remote config.
            adView.setAdUnitId(getResources().getString(R.string.banner_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            if(mAdView!=null)
                mAdView.addView(adView);
        }
    }

    @Override
    public void onRefresh() {
        fetchSearchResultEpisodes();
    }

    /**
     * Reads the serialized list from the arguments and sets a fresh adapter over it. With no
     * arguments nothing is bound. An exception from the read or the binding is stored in
     * mException instead of being thrown.
     */
    private void fetchSearchResultEpisodes() {
        Bundle bundle=getArguments();

        if(bundle!=null)
        {
            try {
                episodes = (ArrayList<Episode>) bundle.getSerializable("episodes");
                EpisodeArrayAdapter adapter = new EpisodeArrayAdapter(activity,episodes);
                homelistview.setAdapter(adapter);
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception exp) {
                mException = exp;
            }
        }
    }

    /**
     * Binds each episode to a freshly inflated row, since convertView is not reused, and attaches
     * the favourite, delete and open handlers. It holds the same list that is passed to the base
     * ArrayAdapter.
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Episode episode = episodes.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.rowlayout, parent, false);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.row_title);
            txtTitle.setText(episode.getEpisodeName());

            TextView txtPublishDate = (TextView) rowView.findViewById(R.id.publish_date);
            // Rows without a publish date hide the date view instead of showing empty text.
            if(episode.getPublishedDate()!=null) {
                txtPublishDate.setText(episode.getPublishedDate());
                txtPublishDate.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else
                txtPublishDate.setVisibility(View.GONE);

            LinearLayout lnlHeadRow = (LinearLayout) rowView.findViewById(R.id.lnl_head_row);
            // Alternates header colours by parity. Even positions such as 0 and 2 get the first
            // colour; odd ones such as 3 get the second.
            if((position & 1) == 0)  {
                lnlHeadRow.setBackgroundColor(Color.parseColor("#6784ec"));
            }
            else {
                lnlHeadRow.setBackgroundColor(Color.parseColor("#ffa500"));
            }

            TextView txtDescription = (TextView) rowView.findViewById(R.id.category);
            txtDescription.setText(episode.getCategory());

            final NetworkImageView thumbNail = (NetworkImageView) rowView.findViewById(R.id.icon);
            // The default image shows while the thumbnail loads and also when loading fails.
            thumbNail.setDefaultImageResId(R.drawable.default_image);
            thumbNail.setErrorImageResId(R.drawable.default_image);

            // A thumbnail stored as the literal text "null" is treated as missing, so the row
            // keeps the default image.
            if(!"null".equals(episode.getThumbImage()))
                thumbNail.setImageUrl(episode.getThumbImage(),imageLoader);

            final ImageButton btnfavourite = (ImageButton) rowView.findViewById(R.id.btnfavourite);
            final ImageButton btndelete = (ImageButton) rowView.findViewById(R.id.btndelete);
            // The local database copy decides the favourite icon and delete button when the row
            // is bound. The favourite click reads it again, so each tap toggles the stored flag.
            final Episode episodeLocal =AppController.getInstance().getDBHelper().getEpisode(episode.getId());
            if(episodeLocal!=null)
            {
                if(episodeLocal.getFavourite())
                {
                    btnfavourite.setImageResource(R.drawable.favorited);
                }
                else
                {
                    btnfavourite.setImageResource(R.drawable.btnfavourite);
                }

                // The delete button is made visible only when the record is marked downloaded and
                // its "<id>.mp3" file exists. A downloaded record with no file keeps the
                // visibility set by the layout.
                if(episodeLocal.getDownLoad())
                {
                    if(FileUtils.checkFileExist(episodeLocal.getId() + ".mp3"))
                    {
                        btndelete.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    btndelete.setVisibility(View.GONE);
                }

            }
            else
            {
                btndelete.setVisibility(View.GONE);
            }

            btnfavourite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the record again at click time instead of using the copy captured at
                    // bind time, so repeated taps see the latest stored flag.
                    Episode episodeLocal =AppController.getInstance().getDBHelper().getEpisode(episode.getId());
                    Boolean isFavourite=false;
                    if(episodeLocal !=null )
                    {
                        isFavourite=!episodeLocal.getFavourite();
                        AppController.getInstance().getDBHelper().setIsFavouriteEpisode(episodeLocal.getId(),isFavourite);
                    }
                    else
                    {
                        // With no local record, a copy of the listed episode is inserted and the
                        // icon is set to the favourited state.
                        Episode _episode=new Episode();
                        _episode.setId(episode.getId());
                        _episode.setCategory(episode.getCategory());
                        _episode.setEpisodeName(episode.getEpisodeName());
                        _episode.setTranscript(episode.getTranscript());
                        _episode.setVocabulary(episode.getVocabulary());
                        _episode.setThumbImage(episode.getThumbImage());
                        _episode.setSummary(episode.getSummary());
                        _episode.setFileUrl(episode.getFileUrl());
                        _episode.setSecondFileUrl(episode.getSecondFileUrl());

                        AppController.getInstance().getDBHelper().insertEpisode(_episode,true,false);
                        isFavourite=true;
                    }

                    // The icon follows the value just computed here; the database is not read
                    // again.
                    if(isFavourite)
                    {
                        btnfavourite.setImageResource(R.drawable.favorited);
                    }
                    else
                    {
                        btnfavourite.setImageResource(R.drawable.btnfavourite);
                    }
                }
            });

            btndelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    // The audio file name is built from the episode id, the same "<id>.mp3" name
                    // checked at bind time, and the database record is deleted by that same id.
                    FileUtils.deleteFile(episode.getId() + ".mp3");
                    btndelete.setVisibility(View.GONE);
                    AppController.getInstance().getDBHelper().deleteEpisode(episode.getId());
                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stores the whole current list on the activity and also passes it in the
                    // intent, along with the clicked id, category and name. The detail screen
                    // therefore receives the full list as well as the clicked episode.
                    activity.MainEpisodesArray = episodes;
                    String episodeId =episodes.get(position).getId();
                    Intent episodedetail = new Intent(activity, EpisodeDetailActivity.class);
                    Bundle bundle1=new Bundle();
                    bundle1.putString("id",episodeId);
                    bundle1.putString("category",episode.getCategory());
                    bundle1.putString("episodename",episodes.get(position).getEpisodeName());
                    bundle1.putSerializable("episodes", episodes);
                    episodedetail.putExtras(bundle1);
                    startActivity(episodedetail);
                }
            });

            return rowView;
        }
    }

}
