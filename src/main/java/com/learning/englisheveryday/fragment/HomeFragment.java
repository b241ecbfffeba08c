/*
 * Shows a swipe-to-refresh list of episodes for the category and year passed in the fragment
 * arguments. fetchEpisodes picks where the list comes from. For "LOCAL" it builds the list from
 * two semicolon-separated preference strings. For other categories it reuses database rows when a
 * date stored under the category key is today; otherwise it runs an EpisodesRequest with an
 * OData-style query that ends in onLoadEpisodesComplete. That callback adds unseen rows to the
 * database, binds the list and stamps today's date under the key, so later fetches that day read
 * the database. The nested adapter draws rows and handles the favourite, delete and open-detail
 * clicks.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.MainActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.baseclass.EpisodesRequest;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.FileUtils;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.interfaces.onDownloadEpisodeComplete;
import com.learning.englisheveryday.interfaces.onLoadEpisodesComplete;
import com.learning.englisheveryday.model.Episode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, onLoadEpisodesComplete , onDownloadEpisodeComplete {
    /**
     * Set only by fetchEpisodes, when anything inside its try block throws.
     */
    Exception  mException = null;

    MainActivity activity;
    ArrayList<Episode> episodes = null;

    /**
     * Set to this in onCreateView and handed to every EpisodesRequest as the completion callback,
     * so it must be assigned before fetchEpisodes runs.
     */
    HomeFragment homeFragment;
    private ImageLoader imageLoader;
    private View view;

    LayoutInflater mInflater;
    private SwipeRefreshLayout swipeRefreshLayout;
    Bundle args = null;
    /**
     * Category and Year also form the cache key: Year 0 means the key is the category alone,
     * otherwise category + "_" + Year, e.g. "LGH" and 2017 give "LGH_2017".
     */
    String category = "";
    private int Year = 0;
    private ListView homelistview;
    /**
     * Index into episodes that onDownloadEpisodeComplete uses to pick the downloaded episode.
     */
    private int iPosition = 0;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater; //fragment class field

        // onAttach may already have set activity; this covers the case where it is still null.
        if(activity == null)
            activity = (MainActivity)getActivity();

        homeFragment = HomeFragment.this;
        args = getArguments();

        // Without arguments, category stays "" and Year stays 0, and fetchEpisodes takes its
        // no-query branch.
        if (args != null) {
            category = args.getString("category");
            Year = args.getInt("year");
        }

        imageLoader = AppController.getInstance().getImageLoader();

        // Either layout must contain swipe_refresh_layout and home_list, since both are looked up
        // below.
        if(!Utils.getIsHideAds())
            view = inflater.inflate(R.layout.home_fragment, container, false);
        else
            view = inflater.inflate(R.layout.home_fragment_pay, container, false);

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back replaces this fragment with the "HomePage" category list and returns true
                // to consume the key; any other key returns false and is passed on.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Fragment fragment = new EpisodeCategoryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "HomePage");
                    if (fragment != null) {
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.content, fragment);
                        // commitAllowingStateLoss lets the swap happen even after the activity has
                        // saved its state, at the cost of the swap not being restored.
                        transaction.commitAllowingStateLoss();
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
        } );



        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        homelistview = (ListView)view.findViewById(R.id.home_list) ;

        // The spinner is turned on before the first fetch; BindListView, the LOCAL branch or the
        // empty-result branch of onLoadEpisodesComplete turns it off.
        swipeRefreshLayout.setRefreshing(true);
        fetchEpisodes(false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            // A failed cast is swallowed, leaving activity null until onCreateView tries again.
            this.activity = (MainActivity) getActivity();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onRefresh() {
        // Passing true forces the network query even when the cache date is today; the LOCAL
        // branch ignores the flag and rebuilds from preferences anyway.
        fetchEpisodes(true);
    }

    private void fetchEpisodes(Boolean isRefresh)
    {
        // Every branch below except LOCAL ends either in BindListView with cached rows or in an
        // EpisodesRequest whose result arrives in onLoadEpisodesComplete.
        if(args != null) {
            try {
                if(category != null) {
                    if ("LOCAL".equals(category)) {
                        // Activity.getPreferences is private to the host activity, so these keys
                        // are shared with any other code using the same activity's preferences.
                        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
                        String arrayDownload = pref.getString(getString(R.string.episode_download), "");
                        // Each entry is "id_name", and entries are separated by ';'. For example,
                        // "12_Intro;15_Food" gives two episodes. An empty string splits to one
                        // empty item, which fails the length check below, so the list ends up
                        // empty. For "12_My_Word", only "My" becomes the name.
                        List<String> items = new ArrayList<>(Arrays.asList(arrayDownload.split(";")));

                        episodes = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            String[] splitItem = items.get(i).split("_");
                            if (splitItem.length >= 2) {
                                Episode episode = new Episode();
                                episode.setId(splitItem[0]);
                                episode.setEpisodeName(splitItem[1]);
                                episode.setIsRead(true);

                                episodes.add(episode);
                            }
                        }

                        // Favourites are merged in only when their id is not already in the list.
                        // An episode that is both downloaded and favourited, or a favourite listed
                        // twice, appears once.
                        String arrayFavourite = pref.getString(getString(R.string.episode_favourite), "");
                        List<String> itemsFav = new ArrayList<>(Arrays.asList(arrayFavourite.split(";")));
                        for (int i = 0; i < itemsFav.size(); i++) {

                            String[] splitItem = itemsFav.get(i).split("_");
                            if (splitItem.length >= 2)
                            {
                                Boolean exists = false;
                                for (Episode item : episodes) {
                                    if(item.getId().equals(splitItem[0]))  //find exists
                                        exists = true;
                                }

                                if(exists == false) {
                                    Episode episode = new Episode();
                                    episode.setId(splitItem[0]);
                                    episode.setEpisodeName(splitItem[1]);
                                    episode.setIsRead(true);

                                    episodes.add(episode);
                                }
                            }
                        }

                        // The LOCAL list is bound directly and is not copied to MainEpisodesArray
                        // or stamped with a cache date.
                        EpisodeArrayAdapter movieAdapter = new EpisodeArrayAdapter(activity, episodes);
                        homelistview.setAdapter(movieAdapter);
                        swipeRefreshLayout.setRefreshing(false);
                    } else if ("HomePage".equals(category)) {
                        // The cache key for the home page is the literal "HomePage", matching the
                        // special case in getEpisodesFromApplication.
                        episodes = getEpisodesFromApplication(category);
                        if (episodes == null || isRefresh) //no cached list for today, or refresh, then load new list episode
                        {
                            // Asks for the ten newest episodes by PublishedDate with only the
                            // listed fields; %20 encodes spaces.
                            String query = "$orderby=PublishedDate%20desc&$top=10&$select=Id,FileUrl,Category,EpisodeName,Year,PublishedDate,ThumbImage,Summary,SecondFileUrl";
                            new EpisodesRequest(getContext(), homeFragment).execute(query);
                        } else {
                            activity.MainEpisodesArray = episodes;
                            BindListView(episodes);
                        }
                    } else {
                        if (Year == 0) {
                            episodes = getEpisodesFromApplication(category);
                            if (episodes == null ||  isRefresh )//refresh or no cached list for today
                            {
                                // Filters on Category eq 'category', with %27 encoding the quotes,
                                // newest first, with no row limit.
                                String query = "$filter=Category%20eq%20%27" + category + "%27%20" +
                                        "&$orderby=PublishedDate%20desc&$select=Id,FileUrl,Category,EpisodeName,Year,PublishedDate,ThumbImage,Summary,SecondFileUrl";

                                // Only these three categories get the extra version=1 parameter.
                                if (category.equals("DRM") || category.equals("EXE") || category.equals("EAW"))
                                    query += "&version=1";

                                new EpisodesRequest(getContext(), homeFragment).execute(query);
                            } else {
                                activity.MainEpisodesArray = episodes;
                                BindListView(episodes);
                            }

                        } else {
                            episodes = getEpisodesFromApplication(category + "_" + Year);
                            if (episodes == null ||  isRefresh ) //refresh or no cached list for today
                            {
                                // Same as the category query, plus a year(PublishedDate) eq Year
                                // condition, so "6M" with 2016 asks only for that year.
                                String query = "$filter=Category%20eq%20%27" + category
                                        + "%27%20%20and%20year(PublishedDate)%20eq%20" + Year
                                        + "&$orderby=PublishedDate%20desc&$select=Id,FileUrl,Category,EpisodeName,Year,PublishedDate,ThumbImage,Summary,SecondFileUrl";
                                new EpisodesRequest(getContext(), homeFragment).execute(query);
                            } else {
                                activity.MainEpisodesArray = episodes;
                                BindListView(episodes);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // The error is kept in mException, and the list and spinner are left as they were.
                mException = ex;
            }
        }
        else
        {
            // With no arguments, the request runs without a query string, and the result still
            // returns through onLoadEpisodesComplete.
            new EpisodesRequest(getContext(),homeFragment).execute();
        }
    }

    @Override
    public void onLoadEpisodesComplete(ArrayList<Episode> episodes) {
        // A null or empty result only stops the spinner; the shown list, MainEpisodesArray and the
        // cache date stay unchanged, so the next fetch retries the network.
        if(episodes != null && episodes.size() > 0)
        {
            this.episodes = episodes;
            activity.MainEpisodesArray = this.episodes;

            for(Episode episode : episodes)
            {
                // Only ids missing from the database are inserted, so existing rows keep their
                // stored favourite and download state. New rows get both flags false, while the
                // favourite click passes true,false and download completion passes false,true.
                Episode episodeLocal = AppController.getInstance().getDBHelper().getEpisode(episode.getId());
                if(episodeLocal == null)
                {
                    Episode ep = new Episode();
                    ep.setId(episode.getId());
                    ep.setFileUrl(episode.getFileUrl());
                    ep.setCategory(episode.getCategory());
                    ep.setEpisodeName(episode.getEpisodeName());
                    ep.setYear(episode.getYear());
                    ep.setPublishedDate(episode.getPublishedDate());
                    ep.setThumbImage(episode.getThumbImage());
                    ep.setSummary(episode.getSummary());
                    ep.setSecondFileUrl(episode.getSecondFileUrl());
                    AppController.getInstance().getDBHelper().insertEpisode(ep, false,false);
                }
            }

            if(activity != null) {
                BindListView(this.episodes);
            }

            // Rebuilds the same key fetchEpisodes read, so the stamp written here is the one
            // getEpisodesFromApplication checks next time.
            String key = this.category;
            if (this.Year != 0) {
                key = key + "_" + this.Year;
            }
            // Only today's date is written under the key; the episodes themselves are kept in the
            // database rows inserted above.
            setEpisodesToApplication(key,this.episodes); // set to application
        }
        else
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a new adapter on every call rather than updating the old one, then stops the spinner.
     */
    public void BindListView(ArrayList<Episode> episodes)
    {
        EpisodeArrayAdapter movieAdapter = new EpisodeArrayAdapter(activity, episodes);
        homelistview.setAdapter(movieAdapter);

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns null, which sends the caller to the network, when the key has no date, the date
     * fails to parse, the saved day has ended, or the database query comes back empty. Otherwise
     * it returns the database rows for that key. The "HomePage" result is returned without the
     * emptiness check.
     */
    public ArrayList<Episode> getEpisodesFromApplication(String key)
    {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        String dateString  = pref.getString(key, "");

        if(dateString != "")
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The saved "yyyy-MM-dd" parses to midnight of that day. Passing it through
                // getEndOfDay makes the cache valid until 23:59:59.999 of the same local day.
                Date oldDate = sdf.parse(dateString);

                Date lastDate = getEndOfDay(oldDate);

                Date currentDate = new Date();
                if(currentDate.after(lastDate))   //saved day is over, then get episodes from webapp
                {
                    return null;
                }
                else  //same day, get episodes from sqlite
                {
                    if(key.equals("HomePage")) //if homepage, only get top latest episodes
                    {
                        return AppController.getInstance().getDBHelper().getTopEpisodes();
                    }
                    else if(key.contains("_"))
                    {
                        // For example, "LGH_2017" splits into category "LGH" and year "2017" for
                        // the database query.
                        String[] categoryYear = key.split("_");

                        ArrayList<Episode> listEpisodes = AppController.getInstance().getDBHelper().getEpisodesByCategoryAndYear(categoryYear[0].trim(),categoryYear[1].trim());
                        if(listEpisodes.size() > 0) {
                            return listEpisodes;
                        }
                        else
                        {
                            return null;
                        }
                    }
                    else
                    {
                        ArrayList<Episode> listEpisodes =  AppController.getInstance().getDBHelper().getEpisodesByCategory(key);
                        if(listEpisodes.size() > 0) {
                            return listEpisodes;
                        }
                        else
                        {
                            return null;
                        }
                    }
                }
            }
            catch (ParseException ex) {
                return null;
            }
        }

        return null;
    }

    /**
     * Uses the default time zone, the same one the SimpleDateFormat objects in this class use, so
     * saved and compared days agree.
     */
    private Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTime();
    }
    public void setEpisodesToApplication(String key, ArrayList<Episode> episodes)
    {
        // Stores today's local date, e.g. "yyyy-MM-dd"-formatted, as the cache stamp for the key;
        // commit writes it synchronously before returning.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String curentCreateDateTime = simpleDateFormat.format(cal.getTime());

        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString(key, curentCreateDateTime);
        editor.commit();
    }

    /**
     * If pos is on screen, returns the existing child view. Otherwise it asks the adapter for a
     * fresh view. For example, with first visible 5 and 4 children, the last is 8: pos 7 returns
     * child 2, and pos 10 builds a new view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Renders one episode per row and wires the row, favourite and delete clicks to the local
     * database, the file store and EpisodeDetailActivity.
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
            final Episode episode = episodes.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.rowlayout, parent, false);

            TextView textView = (TextView) view.findViewById(R.id.row_title);
            textView.setText(episode.getEpisodeName());

            TextView publishDateView = (TextView) view.findViewById(R.id.publish_date);
            if(episode.getPublishedDate() != null)
            {
                publishDateView.setText(episode.getPublishedDate());
                publishDateView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                publishDateView.setVisibility(View.GONE);
            }

            LinearLayout lnlHeadRow = (LinearLayout) view.findViewById(R.id.lnl_head_row);

            // Rows alternate header colours by index parity: position 0 gets the first colour,
            // position 1 the second, and so on.
            if ((position & 1) == 0) {
                lnlHeadRow.setBackgroundColor(Color.parseColor("#eb3d3d"));
            } else {
                lnlHeadRow.setBackgroundColor(Color.parseColor("#31d673"));
            }

            TextView categoryView = (TextView) view.findViewById(R.id.category);
            categoryView.setText(episode.getCategory());
            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.icon);

            imageView.setDefaultImageResId(R.drawable.default_image);
            imageView.setErrorImageResId(R.drawable.default_image);

            // A thumbnail stored as the text "null" is not loaded, so the default image set above
            // stays.
            if(!"null".equals(episode.getThumbImage()))
                imageView.setImageUrl(episode.getThumbImage(), imageLoader);

            final ImageButton btnfavourite = (ImageButton) view.findViewById(R.id.btnfavourite);
            final ImageButton btndelete = (ImageButton) view.findViewById(R.id.btndelete);

            // The local row is read once per bind for the icons, and again by the favourite click,
            // which toggles the stored value.
            final Episode episodeLocal = AppController.getInstance().getDBHelper().getEpisode(episode.getId());
            if(episodeLocal != null)
            {
                if(episodeLocal.getFavourite()) {
                    btnfavourite.setImageResource(R.drawable.favorited);
                }
                else
                {
                    btnfavourite.setImageResource(R.drawable.btnfavourite);
                }
                // The delete button is shown only when the row is marked downloaded and the mp3
                // file exists. If it is marked but the file is missing, the layout's own
                // visibility is kept.
                if (episodeLocal.getDownLoad()) {
                    if(FileUtils.checkFileExist(episodeLocal.getId() + ".mp3")) {
                        btndelete.setVisibility(View.VISIBLE);
                    }
                } else {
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
                    // The row is read again at click time, so the toggle flips the current stored
                    // value rather than the one seen at bind. A missing row is inserted already
                    // marked as favourite.
                    Episode episodeLocal = AppController.getInstance().getDBHelper().getEpisode(episode.getId());
                    Boolean isFavourite = false;
                    if (episodeLocal != null) {
                        isFavourite = !episodeLocal.getFavourite();
                        AppController.getInstance().getDBHelper().setIsFavouriteEpisode(episodeLocal.getId(), isFavourite);
                    } else {
                        Episode ep = new Episode();
                        ep.setId(episode.getId());
                        ep.setCategory(episode.getCategory());
                        ep.setEpisodeName(episode.getEpisodeName());
                        ep.setTranscript(episode.getTranscript());
                        ep.setVocabulary(episode.getVocabulary());
                        ep.setThumbImage(episode.getThumbImage());
                        ep.setSummary(episode.getSummary());
                        ep.setFileUrl(episode.getFileUrl());
                        ep.setSecondFileUrl(episode.getSecondFileUrl());
                        AppController.getInstance().getDBHelper().insertEpisode(ep, true,false);
                        isFavourite = true;
                    }

                    //decide change button image
                    if (isFavourite) {
                        btnfavourite.setImageResource(R.drawable.favorited);
                    } else {
                        btnfavourite.setImageResource(R.drawable.btnfavourite);
                    }

                }

            });

            btndelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the file and then calls deleteEpisode for the id; only the delete
                    // button is updated here, and the favourite icon keeps its bound state.
                    FileUtils.deleteFile(episode.getId() + ".mp3");
                    btndelete.setVisibility(View.GONE);
                    AppController.getInstance().getDBHelper().deleteEpisode(episode.getId());
                }

            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For these three categories the key is category + "_" + year, as written in
                    // onLoadEpisodesComplete. Any failure while reading the date is ignored and
                    // MainEpisodesArray keeps its value.
                    if(category.equals("6M") || category.equals("TEWS") || category.equals("LGH")) {
                        // The year comes from the episode's original published date, so the cached
                        // list for that year, if present today, replaces MainEpisodesArray before
                        // the detail screen opens.
                        try {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(episode.getOriginalPublishedDate());
                            int year = calendar.get(Calendar.YEAR);
                            if(year > 0) {
                                String key = category + "_" + year;
                                ArrayList<Episode> listEpisodes = getEpisodesFromApplication(key);
                                if(listEpisodes != null && listEpisodes.size() > 0) {
                                    activity.MainEpisodesArray = listEpisodes;
                                }
                            }
                        }
                        catch (Exception e)
                        {

                        }

                    } else {
                        // Other categories use the plain category key; an empty or expired cache
                        // leaves MainEpisodesArray as it was.
                        ArrayList<Episode> listEpisodes = getEpisodesFromApplication(category);
                        if(listEpisodes != null && listEpisodes.size() > 0) {
                            activity.MainEpisodesArray = listEpisodes;
                        }
                    }

                    // Reads from the adapter's own list, the same one episode came from.
                    String id = episodes.get(position).getId();

                    Intent intent = new Intent(activity, EpisodeDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("category", episode.getCategory());

                    bundle.putString("episodename", episodes.get(position).getEpisodeName());

                    // The whole adapter list travels in the extras, so Episode must be
                    // serializable for the intent to be delivered.
                    bundle.putSerializable("episodes", episodes);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });


            return view;
        }
    }

    @Override
    public void onDownloadEpisodeComplete(Boolean isSuccess) {
        // On success, marks the episode at iPosition as downloaded, inserting a row with the
        // download flag when none exists.
        if(isSuccess)
        {
            Episode episode = this.episodes.get(iPosition);
            getViewByPosition(iPosition, homelistview);
            Episode episodeLocal = AppController.getInstance().getDBHelper().getEpisode(episode.getId());
            if (episodeLocal != null) {
                AppController.getInstance().getDBHelper().setIsDownloadEpisode(episodeLocal.getId(), true);
            } else {
                Episode ep = new Episode();
                ep.setId(episode.getId());
                ep.setEpisodeName(episode.getEpisodeName());
                ep.setTranscript(episode.getTranscript());
                ep.setVocabulary(episode.getVocabulary());
                ep.setCategory(episode.getCategory());
                ep.setThumbImage(episode.getThumbImage());
                ep.setSummary(episode.getSummary());
                ep.setFileUrl(episode.getFileUrl());
                ep.setSecondFileUrl(episode.getSecondFileUrl());
                AppController.getInstance().getDBHelper().insertEpisode(ep, false,true);
            }
            Toast.makeText(activity, "File downloaded", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(activity, "Download error: " + isSuccess, Toast.LENGTH_LONG).show();
        }
    }
}
