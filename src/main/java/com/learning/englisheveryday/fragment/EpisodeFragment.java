/*
 * Shows a pull-to-refresh list of episodes stored in the local database, filled only when the
 * "category" argument is "LOCAL". Loading happens in fetchLocalEpisodes, which runs on view
 * creation, again in a posted runnable that first turns the spinner on, and on each swipe. Each
 * load builds an EpisodeArrayAdapter that also writes the list to MainActivity.MainEpisodesArray.
 * Each row can toggle a favourite flag in the database, delete a downloaded mp3 together with its
 * database row, or open the episode detail screen with the whole list. The back key replaces this
 * screen with the home EpisodeCategoryFragment.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.MainActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.FileUtils;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.model.Episode;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own refresh listener, so a swipe-down reloads the list from the database.
 */
public class EpisodeFragment extends ListFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    MainActivity activity;
    /**
     * Receives any exception thrown while loading, so that it does not propagate out of
     * fetchLocalEpisodes.
     */
    Exception mException = null;

    /**
     * Overwritten from the "category" argument on each load, and passed to the detail screen when
     * a row is tapped.
     */
    String category = "6M";
    private final String transcriptPrefix = "TRANSCRIPT_";
    private final String vocabularyPrefix = "VOCABULARY_";
    ArrayList<Episode> episodes;
    private SwipeRefreshLayout swipeRefreshLayout;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // onAttach may already have set this field; getActivity is used only when it has not.
        if(activity == null) {
            activity = (MainActivity) getActivity();
        }

        // The layout depends on whether ads are hidden; both layouts must contain
        // swipe_refresh_layout and the row ids used below.
        if (!Utils.getIsHideAds()) {
            view = inflater.inflate(R.layout.fragment_episode, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_episode_pay, container, false);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Runs after the view is attached: it turns the spinner on and loads again. Only the LOCAL
        // path in fetchLocalEpisodes turns the spinner off.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchLocalEpisodes();
                                    }
                                }
        );

        // The view must hold focus to receive key events, including back, through the listener
        // below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back replaces this screen with the home category screen; returning true consumes
                // the event, so the default back handling does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment fragment = new EpisodeCategoryFragment();

                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    if (fragment != null) {
                        Bundle data = new Bundle();
                        data.putString("category", "HomePage");
                        fragment.setArguments(data);
                        FragmentManager fragmentManager = activity
                                .getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager
                                .beginTransaction();
                        ft.replace(R.id.content, fragment);
                        // Allowing state loss lets the replace go through even after the activity
                        // has saved its state.
                        ft.commitAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        });
        // Loads once before the view is returned; the posted runnable above loads a second time.
        fetchLocalEpisodes();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host is not a MainActivity, the failed cast is swallowed and the field keeps its
        // earlier value.
        try {
            this.activity = (MainActivity) activity;
        } catch (Exception error) {
        }
    }

    @Override
    public void onRefresh() {
        fetchLocalEpisodes();
    }

    /**
     * Does nothing when there are no arguments or when the category is anything other than
     * "LOCAL". Otherwise it reads all episodes, passing false to getAllEpisodes, and replaces the
     * list adapter on every call.
     */
    private void fetchLocalEpisodes() {

        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category");

            try {
                if (category != null && "LOCAL".equals(category)) {
                    episodes = AppController.getInstance().getDBHelper().getAllEpisodes(false);
                    EpisodeArrayAdapter adapter = new EpisodeArrayAdapter(activity, episodes);
                    setListAdapter(adapter);
                    // Stops the spinner that was turned on by the posted runnable or by a swipe.
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                mException = e;
            }
        }
    }

    /**
     * Builds each row from scratch and wires its delete, favourite and open handlers to the
     * episode at that row's position.
     */
    public class EpisodeArrayAdapter extends ArrayAdapter<Episode> {
        private final Activity context;
        private final ArrayList<Episode> episodes;

        public EpisodeArrayAdapter(Activity context,
                                   ArrayList<Episode> episodes) {
            super(context, R.layout.row_local, episodes);
            this.context = context;
            this.episodes = episodes;

            // The constructor runs on every reload, so the activity's shared list always holds the
            // most recent load.
            activity.MainEpisodesArray = episodes;
        }

        @Override
        public View getView(final int position, View view,
                            ViewGroup parent) {
            final Episode episode = episodes.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = null;
            // The recycled view argument is ignored; every call inflates a new row.
            rowView = inflater.inflate(R.layout.row_local, parent, false);

            TextView txtTitle = (TextView) rowView
                    .findViewById(R.id.row_title);

            txtTitle.setText(episode.getEpisodeName());

            TextView txtPublishedDate = (TextView) rowView.findViewById(R.id.publish_date);
            // When the published date is null, the date label is hidden instead of left empty.
            if (episode.getPublishedDate() != null) {
                txtPublishedDate.setText(episode.getPublishedDate());
                txtPublishedDate.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                txtPublishedDate.setVisibility(View.GONE);
            }

            final ImageButton btnfavourite = (ImageButton) rowView
                    .findViewById(R.id.btnfavourite);

            final ImageButton btndelete = (ImageButton) rowView
                    .findViewById(R.id.btndelete);

            if (!episode.getFavourite()) {
                btnfavourite.setImageResource(R.drawable.btnfavourite);
            } else {
                btnfavourite.setImageResource(R.drawable.favorited);
            }

            // A row counts as downloaded when filesDir/BBCLISTENING/<id>.mp3 exists; for example,
            // id 42 checks BBCLISTENING/42.mp3. The folder is created if it is missing. Any error
            // counts as not downloaded, which hides the delete button.
            Boolean isDownload = false;
            try {
                File directory = AppController.getInstance().getContext().getFilesDir();

                File path = new File(directory, "BBCLISTENING");

                if (!path.exists()) {
                    path.mkdirs();
                }

                File mypath = new File(path, episode.getId() + ".mp3");

                if (mypath.exists()) {

                    isDownload = true;
                }
            } catch (Exception err) {
                err.printStackTrace();
                isDownload = false;
            }

            if (isDownload) {
                btndelete.setVisibility(View.VISIBLE);
            } else {
                btndelete.setVisibility(View.GONE);
            }

            // Removes the file by name, hides the button and deletes the database row. The list is
            // not reloaded here, so the row stays visible until the next refresh.
            btndelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String filename = episode.getId() + ".mp3";
                    FileUtils.deleteFile(filename);
                    btndelete.setVisibility(View.GONE);
                    AppController.getInstance().getDBHelper().deleteEpisode(episode.getId());
                }
            });

            // Reads the episode's current state from the database rather than from the row's copy.
            // If a stored episode exists, its favourite flag is inverted and saved. Otherwise a
            // new episode with the same id, category, name, transcript and vocabulary is inserted
            // through insertEpisode.
            btnfavourite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Boolean isFavourite = false;
                    Episode episodeItem = AppController.getInstance().getDBHelper().getEpisode(episode.getId());
                    if (episodeItem != null) {
                        isFavourite = !episodeItem.getFavourite();
                        AppController.getInstance().getDBHelper().setIsFavouriteEpisode(episodeItem.getId(), isFavourite);
                    } else {

                        Episode item = new Episode();
                        item.setId(episode.getId());

                        item.setCategory(episode.getCategory());
                        item.setEpisodeName(episode.getEpisodeName());

                        item.setTranscript(episode.getTranscript());
                        item.setVocabulary(episode.getVocabulary());

                        AppController.getInstance()
                                .getDBHelper()
                                .insertEpisode(item, true, false);
                    }

                    if (isFavourite) {
                        btnfavourite.setImageResource(R.drawable.favorited);
                    } else {
                        btnfavourite.setImageResource(R.drawable.btnfavourite);
                    }
                }
            });

            // The icon area of the row layout is hidden for every row in this list.
            LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.layout_icon);
            layout.setVisibility(View.GONE);

            // Passes the tapped episode's id and name, the current category and the whole list, as
            // a Serializable, to the detail screen.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = episodes.get(position).getId();
                    Intent myIntent = new Intent(activity, EpisodeDetailActivity.class);
                    Bundle bundles = new Bundle();
                    bundles.putString("id", id);
                    bundles.putString("category", category);
                    bundles.putString("episodename", episodes.get(position).getEpisodeName());
                    bundles.putSerializable("episodes", episodes);
                    myIntent.putExtras(bundles);
                    startActivity(myIntent);
                }
            });

            return rowView;
        }
    }
}
