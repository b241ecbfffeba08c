/*
 * Runs the main screen. Each menu choice swaps one fragment into the content container through
 * show, which also sets the title. Category items pass a category code to an episode category
 * fragment as its "category" argument. A submitted search builds an OData-style query for
 * EpisodesRequest, and onLoadEpisodesComplete puts the result into a search result fragment.
 * Speech and the interstitial are set up on every creation, but the home page is shown only on a
 * first start, because after a restore the fragment manager brings back the previous fragment
 * itself.
 */
package com.learning.englisheveryday;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.learning.englisheveryday.baseclass.EpisodesRequest;
import com.learning.englisheveryday.common.AdManager;
import com.learning.englisheveryday.fragment.EpisodeCategoryFragment;
import com.learning.englisheveryday.fragment.SearchResultFragment;
import com.learning.englisheveryday.fragment.YourWordFragment;
import com.learning.englisheveryday.fragment._SettingFragment;
import com.learning.englisheveryday.interfaces.onLoadEpisodesComplete;
import com.learning.englisheveryday.model.Episode;
import com.learning.englisheveryday.speech.Speech;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The launcher: a toolbar with search and a menu of the categories, Your words and Settings, over
 * one content container that opens on the home page.
 */
public class MainActivity extends AppCompatActivity implements onLoadEpisodesComplete {
    public ViewPager viewPager;
    public ArrayList<Episode> MainEpisodesArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Both run before any page is shown; createInterstitial's null check means the ad is
        // created and loaded only once per process, however often the activity is recreated.
        Speech.init(this);
        AdManager.createInterstitial(this);
        // On recreation the restored fragment stays in place instead of being replaced by the home
        // page.
        if (savedInstanceState == null) {
            showCategory("HomePage");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Only a submit sends a request; onQueryTextChange returns false, so typing fires nothing
        // and the SearchView handles the change itself.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String words) {
                search(words);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String words) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            showCategory("HomePage");
        } else if (id == R.id.menu_6m) {
            showCategory("6M");
        } else if (id == R.id.menu_tews) {
            showCategory("TEWS");
        } else if (id == R.id.menu_lgh) {
            showCategory("LGH");
        } else if (id == R.id.menu_6mv) {
            showCategory("6MV");
        } else if (id == R.id.menu_6mg) {
            showCategory("6MG");
        } else if (id == R.id.menu_other) {
            showCategory("OTHER");
        } else if (id == R.id.menu_your_words) {
            show(new YourWordFragment(), "Your words");
        } else if (id == R.id.menu_settings) {
            show(new _SettingFragment(), "Settings");
        } else {
            // Any other id takes the superclass result instead of being reported as handled.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showCategory(String category) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        Fragment fragment = new EpisodeCategoryFragment();
        fragment.setArguments(bundle);
        // Every category page gets the app name as its title, whatever its category.
        show(fragment, getString(R.string.app_name));
    }

    private void show(Fragment fragment, String title) {
        setTitle(title);
        // replace removes whatever fragment was in R.id.content, so one page shows at a time.
        // commitAllowingStateLoss lets this run even after state was saved, as when a search
        // answer arrives late, at the cost of losing the change if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * Asks the feed for the episodes whose name contains the words; the answer comes back in
     * onLoadEpisodesComplete.
     */
    private void search(String words) {
        try {
            // Single quotes are doubled first, the OData escape inside a quoted literal.
            // URLEncoder then form-encodes, and its '+' for a space becomes %20; a typed '+' is
            // already %2B and is untouched. Example: "don't stop" becomes "don''t stop", then
            // "don%27%27t%20stop".
            String encoded = URLEncoder.encode(words.trim().replace("'", "''"), "UTF-8").replace("+", "%20");
            // The query asks for newest first and only the listed columns.
            new EpisodesRequest(this, this).execute("$filter=contains(EpisodeName,%27" + encoded + "%27)"
                    + "&$orderby=PublishedDate%20desc&$select=Id,FileUrl,Category,EpisodeName,Year,PublishedDate,ThumbImage,Summary,SecondFileUrl");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this is not expected. It is
            // rethrown unchecked rather than swallowed.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onLoadEpisodesComplete(ArrayList<Episode> listEpisode) {
        Bundle bundle = new Bundle();
        // A null list becomes an empty one, so the result fragment always receives a list. The
        // title below still tells the two cases apart.
        bundle.putSerializable("episodes", listEpisode != null ? listEpisode : new ArrayList<Episode>());
        Fragment fragment = new SearchResultFragment();
        fragment.setArguments(bundle);
        // Example: three results give the title "Search: 3 episodes".
        show(fragment, "Search: " + (listEpisode != null ? listEpisode.size() + " episodes" : "no answer"));
    }
}
