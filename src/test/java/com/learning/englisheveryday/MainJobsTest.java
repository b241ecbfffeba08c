/*
 * Drives MainActivity end to end under Robolectric, against the fixture feed loaded once by
 * TestApp.feed. Each test starts an activity with TestApp.main and acts through menus, tabs, list
 * rows, the search view and preferences. It then checks the rows shown, the intents started, and
 * the DBHelper and SharedPreferences state left behind. Loads and migrations finish
 * asynchronously, so tests poll with TestApp.until or let time pass with TestApp.pass before
 * asserting. The "MainActivity" preferences file holds the old lists, the per-key day markers and
 * the cached category lists that several tests read.
 */
package com.learning.englisheveryday;

import static com.learning.englisheveryday.TestApp.main;
import static com.learning.englisheveryday.TestApp.rows;
import static com.learning.englisheveryday.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.database.DBHelper;
import com.learning.englisheveryday.fragment.EpisodeCategoryFragment;
import com.learning.englisheveryday.fragment.EpisodeFragment;
import com.learning.englisheveryday.fragment.HomeFragment;
import com.learning.englisheveryday.fragment.SearchResultFragment;
import com.learning.englisheveryday.fragment.YourWordFragment;
import com.learning.englisheveryday.fragment._SettingFragment;
import com.learning.englisheveryday.model.Episode;
import com.learning.englisheveryday.model.UserConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** The jobs of the main screen: home page, categories, local views, row actions, search, your words, settings. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void feed() throws Exception {
        TestApp.feed();
    }

    /**
     * Uses the AppController singleton's DBHelper, the same one the activity writes through.
     */
    private DBHelper db() {
        return AppController.getInstance().getDBHelper();
    }

    private SharedPreferences mainPreferences() {
        return app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /**
     * The yyyy-MM-dd format here is the form in which the HomePage day marker is stored and
     * compared.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Scans the child fragments of the content page for a HomeFragment whose arguments match both
     * category and year (0 for the home page). It returns null when none is there yet, so callers
     * can poll it with until.
     */
    private static HomeFragment homeFragment(MainActivity activity, String category, int year) {
        for (Fragment fragment : content(activity).getChildFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && category.equals(fragment.getArguments().getString("category"))
                    && fragment.getArguments().getInt("year") == year) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void startOpensTheHomePageAndMovesTheOldListsIntoTheDatabase() throws Exception {
        // Seeds the older preference lists: episodes as id_name entries joined by ';', and words
        // as word:meaning. Episode 2001 appears in both episode lists.
        mainPreferences().edit().putString("episode_download", "2001_Old download")
                .putString("episode_favourite", "2002_Old favourite;2001_Old download")
                .putString("your_vocabulary", "hello:a greeting").commit();
        MainActivity activity = main();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("New episodes", tabs.getTabAt(0).getText().toString());
        assertEquals("Local views", tabs.getTabAt(1).getText().toString());
        // The migration finishes in the background and then records "true" under "migrade_data",
        // so the database is read only after that.
        until(() -> "true".equals(mainPreferences().getString("migrade_data", "")));
        assertTrue(db().getEpisode("2001").getDownLoad());
        assertTrue(db().getEpisode("2001").getFavourite());
        assertTrue(db().getEpisode("2002").getFavourite());
        // 2001 came from both lists and so gets both flags, while 2002 was only a favourite.
        assertFalse(db().getEpisode("2002").getDownLoad());
        assertEquals("hello", db().getVocabularyByName("hello", "").getVocab());
    }

    @Test
    public void newEpisodesComeFromTheFeedThenFromTheDatabaseTheSameDayAndRefreshGoesToTheFeed() throws Exception {
        MainActivity first = main();
        // The first start reads the 10 feed episodes into the list and the database, and stamps
        // the HomePage marker with today's date.
        assertEquals(10, rows(first, R.id.home_list));
        assertEquals("Why do we love cats?", first.MainEpisodesArray.get(0).getEpisodeName());
        assertEquals(10, db().getTopEpisodes().size());
        assertEquals(today(), mainPreferences().getString("HomePage", ""));

        db().deleteEpisode("1001");
        MainActivity again = main();
        // On a restart the same day, the list is read from the database, so the deleted 1001 is
        // missing and 9 rows remain.
        assertEquals(9, rows(again, R.id.home_list));

        // A refresh ignores the day marker and reloads the feed, which restores 1001 in both the
        // list and the database.
        homeFragment(again, "HomePage", 0).onRefresh();
        until(() -> rows(again, R.id.home_list) == 10);
        assertNotNull(db().getEpisode("1001"));
    }

    @Test
    public void aDayMarkerFromAnEarlierDayGoesToTheFeed() throws Exception {
        main();
        db().deleteEpisode("1001");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A marker dated yesterday makes the next start fetch the feed, even though the database
        // still holds 9 episodes.
        mainPreferences().edit().putString("HomePage", new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime())).commit();

        MainActivity again = main();
        until(() -> rows(again, R.id.home_list) == 10);
        // Loading from the feed rewrites the marker to today's date.
        assertEquals(today(), mainPreferences().getString("HomePage", ""));
    }

    @Test
    public void categoriesHaveTheirTabsAndEachTabCachesUnderItsKey() throws Exception {
        MainActivity activity = main();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int[] menus = {R.id.menu_6m, R.id.menu_tews, R.id.menu_lgh, R.id.menu_6mv, R.id.menu_6mg, R.id.menu_other};
        // Year categories get one tab per year, with the newest year first. In 2025, for example,
        // 6M and TEWS have 2025 - 2014 = 11 tabs and LGH has 10. The other three categories have
        // fixed tab sets.
        int[] tabCounts = {year - 2014, year - 2014, year - 2015, 2, 2, 3};
        String[] firstTitles = {"" + year, "" + year, "" + year, "Basic", "Basic", "Drama"};
        for (int i = 0; i < menus.length; i++) {
            shadowOf(activity).clickMenuItem(menus[i]);
            TestApp.pass(100);
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            assertEquals(tabCounts[i], tabs.getTabCount());
            assertEquals(firstTitles[i], tabs.getTabAt(0).getText().toString());
        }
        // the pages of earlier categories left with them
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The last category opened is "other", whose third tab is "Express".
        assertEquals("Express", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_6m);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(year - 2025).select();
        // A year tab caches its list under the key category_year, here "6M_2025".
        until(() -> !mainPreferences().getString("6M_2025", "").isEmpty());
        assertEquals("1003", db().getEpisodesByCategoryAndYear("6M", "2025").get(0).getId());

        shadowOf(activity).clickMenuItem(R.id.menu_other);
        // A tab without a year caches under its own code alone, here "DRM" for the "Drama" tab.
        until(() -> !mainPreferences().getString("DRM", "").isEmpty());
        assertEquals("1012", db().getEpisodesByCategory("DRM").get(0).getId());
    }

    @Test
    public void aRowOfAYearTabOpensTheEpisodeWithTheListCachedForThatYear() throws Exception {
        MainActivity activity = main();
        shadowOf(activity).clickMenuItem(R.id.menu_6m);
        until(() -> homeFragment(activity, "6M", Calendar.getInstance().get(Calendar.YEAR)) != null
                && rows(activity, R.id.home_list) == 2);
        // The episode is removed from the database after the list is already showing two rows.
        db().deleteEpisode("1002");

        ListView list = homeFragment(activity, "6M", Calendar.getInstance().get(Calendar.YEAR)).getView().findViewById(R.id.home_list);
        TestApp.tapRow(list, 0);

        // MainEpisodesArray now matches the database with one episode. The started intent's
        // "episodes" extra still has both rows, the list cached for that year.
        assertEquals(1, activity.MainEpisodesArray.size());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("1001", started.getStringExtra("id"));
        assertEquals(2, ((ArrayList<?>) started.getSerializableExtra("episodes")).size());
    }

    @Test
    public void localViewsListTheStoredEpisodesAndBackReturnsToTheHomePage() throws Exception {
        MainActivity activity = main();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        for (Fragment fragment : content(activity).getChildFragmentManager().getFragments()) {
            if (fragment instanceof EpisodeFragment) {
                ((EpisodeFragment) fragment).onRefresh();
            }
        }
        assertEquals(10, rows(activity, android.R.id.list));
        Fragment home = content(activity);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.pass(100);

        // Back does not finish the activity. It puts a new EpisodeCategoryFragment for HomePage in
        // place of the old page.
        assertTrue(content(activity) instanceof EpisodeCategoryFragment);
        assertTrue(content(activity) != home);
        assertEquals("HomePage", ((EpisodeCategoryFragment) content(activity)).Category);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rowActionsToggleFavouriteDeleteTheDownloadAndOpenTheEpisode() throws Exception {
        MainActivity activity = main();
        ListView list = activity.findViewById(R.id.home_list);
        android.view.View row = list.getAdapter().getView(0, null, list);
        ImageButton favourite = row.findViewById(R.id.btnfavourite);
        favourite.performClick();
        assertTrue(db().getEpisode("1001").getFavourite());
        // The favourite button switches its icon along with the database flag.
        assertEquals(R.drawable.favorited, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        assertFalse(db().getEpisode("1001").getFavourite());

        File file = new File(new File(app.getFilesDir(), "BBCLISTENING"), "1001.mp3");
        file.getParentFile().mkdirs();
        // The delete button is shown once the episode is marked as downloaded, with its file under
        // filesDir/BBCLISTENING.
        assertTrue(file.createNewFile());
        db().setIsDownloadEpisode("1001", true);
        row = list.getAdapter().getView(0, null, list);
        ImageButton delete = row.findViewById(R.id.btndelete);
        assertEquals(android.view.View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertFalse(file.exists());
        // Deleting removes both the mp3 file and the whole episode row from the database.
        assertNull(db().getEpisode("1001"));

        // The row was built before the delete, so it still opens 1001, with all 10 episodes passed
        // along.
        row.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EpisodeDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("id"));
        assertEquals(10, ((ArrayList<?>) started.getSerializableExtra("episodes")).size());
    }

    @Test
    public void searchShowsTheEpisodesWhoseNameHoldsTheWords() throws Exception {
        MainActivity activity = main();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        search.setQuery("love cats", true);
        until(() -> content(activity) instanceof SearchResultFragment && rows(activity, R.id.home_list) >= 0);
        // Only "Why do we love cats?" holds both words.
        assertEquals(1, rows(activity, R.id.home_list));
        // The search page receives its matches as the "episodes" argument.
        ArrayList<?> found = (ArrayList<?>) content(activity).getArguments().getSerializable("episodes");
        assertEquals("1001", ((Episode) found.get(0)).getId());
        ListView results = activity.findViewById(R.id.home_list);
        ImageButton favourite = results.getAdapter().getView(0, null, results).findViewById(R.id.btnfavourite);
        // Favourites toggle from the search results just as they do on the home list.
        favourite.performClick();
        assertTrue(db().getEpisode("1001").getFavourite());
        favourite.performClick();
        assertFalse(db().getEpisode("1001").getFavourite());

        search.setQuery("zebra", true);
        // A query that no name holds leaves an empty list.
        until(() -> rows(activity, R.id.home_list) == 0);
    }

    @Test
    public void yourWordsListFilterAndOpenTheEpisodeOfAWord() throws Exception {
        // Each word is stored with the episode id, name and category it came from.
        db().insertVocabulary("companion", "a friend", "1001", "Why do we love cats?", "6M");
        db().insertVocabulary("nap", "a short sleep", "1003", "The science of sleep", "6M");
        MainActivity activity = main();
        shadowOf(activity).clickMenuItem(R.id.menu_your_words);
        TestApp.pass(100);
        assertTrue(content(activity) instanceof YourWordFragment);
        assertEquals(2, rows(activity, R.id.list_yourword));

        ((EditText) activity.findViewById(R.id.vocab_search)).setText("comp");
        // Typing in the search box filters the list as the text changes: "comp" keeps only
        // "companion".
        assertEquals(1, rows(activity, R.id.list_yourword));

        ListView list = activity.findViewById(R.id.list_yourword);
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.love).performClick();
        // The love button writes the word in the same word:meaning form that the start-up
        // migration reads.
        assertEquals("companion:a friend", mainPreferences().getString("your_vocabulary", ""));
        android.view.ViewGroup episodes = row.findViewById(R.id.lnl_episodes);
        // Each word row lists its episodes, and tapping one opens that episode.
        episodes.getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("1001", started.getStringExtra("id"));
    }

    @Test
    public void settingsStoreTheUserSettingsAndAskForStorageBeforeTheSdCard() throws Exception {
        MainActivity activity = main();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        TestApp.pass(100);
        _SettingFragment settings = (_SettingFragment) content(activity);

        ListPreference sync = (ListPreference) settings.findPreference("sync_data");
        // Choosing sync source "1" is refused while WRITE_EXTERNAL_STORAGE is not granted, and the
        // refusal requests that permission.
        assertFalse(sync.callChangeListener("1"));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same change is accepted.
        assertTrue(sync.callChangeListener("1"));
        sync.setValue("1");
        ((SwitchPreferenceCompat) settings.findPreference("example_switch")).setChecked(false);
        ((ListPreference) settings.findPreference("text_size")).setValue("20");
        // Utils.getUserSettings reads back the values just set: sync source, auto-scroll from the
        // switch, and text size.
        UserConfig config = Utils.getUserSettings();
        assertEquals(1, config.getSyncSource());
        assertFalse(config.isAutoScroll());
        assertEquals(20, config.getTextSize());
        // The switch shows its current value as its summary.
        assertEquals("false", settings.findPreference("example_switch").getSummary().toString());

        settings.findPreference("Rate").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settings.findPreference("Feedback").performClick();
        // Feedback starts a mailto intent, and Share wraps its intent in a chooser.
        assertEquals("mailto", shadowOf(app).getNextStartedActivity().getData().getScheme());
        settings.findPreference("Share").performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void theNoAdsStateIsUnpaidUnlessAPurchaseStoredIt() throws Exception {
        // With no purchase stored, the no-ads state is false and the ad view is present.
        assertFalse(Utils.getIsHideAds());
        MainActivity unpaid = main();
        assertNotNull(unpaid.findViewById(R.id.adView));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Utils.KEY_HIDE_ADS, true).commit();
        MainActivity paid = main();
        // Storing KEY_HIDE_ADS in the default preferences removes the ad view, while the home list
        // still loads all 10 rows.
        assertNull(paid.findViewById(R.id.adView));
        assertEquals(10, rows(paid, R.id.home_list));
    }
}
