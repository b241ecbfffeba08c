/*
 * Robolectric tests that open EpisodeDetailActivity through TestApp.episode with an id, name,
 * category and optional episode list. They then click its views and check the screen's fields, the
 * player and database shared through AppController, and Android shadows for toasts, dialogs,
 * notifications and wake locks. The feed is loaded once for the class, and tests that play audio
 * first set up MediaPlayerService through TestApp.player. TestApp.pass and TestApp.until step the
 * clock forward and wait for a condition, so playback, loading and downloads advance in steps each
 * test chooses.
 */
package com.learning.englisheveryday;

import static com.learning.englisheveryday.TestApp.DURATION;
import static com.learning.englisheveryday.TestApp.episode;
import static com.learning.englisheveryday.TestApp.item;
import static com.learning.englisheveryday.TestApp.pass;
import static com.learning.englisheveryday.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.learning.englisheveryday.baseclass.CustomMediaPlayer;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.Enumaration;
import com.learning.englisheveryday.common.MediaPlayerService;
import com.learning.englisheveryday.database.DBHelper;
import com.learning.englisheveryday.fragment._Detail_Vocab_Fragment;
import com.learning.englisheveryday.model.Episode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of the episode screen: loading, playback, next/previous, download, favourite, pages. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeJobsTest {
    /**
     * The Robolectric application, whose files directory, started services and notification
     * manager the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void feed() throws Exception {
        TestApp.feed();
    }

    /**
     * A fresh list on each call because the screen writes into it, and the download test reads a
     * flag back from it; forward and rewind move through it in the order 1001, 1002, 1003.
     */
    private static ArrayList<Episode> sixMinute() {
        return new ArrayList<>(Arrays.asList(item("1001", "Why do we love cats?", "6M"),
                item("1002", "Is social media changing language?", "6M"), item("1003", "The science of sleep", "6M")));
    }

    private static CustomMediaPlayer player() {
        return AppController.getInstance().getMediaPlayer();
    }

    /**
     * Needs both the screen's current episode and the player in Play, so an earlier episode still
     * playing, or the right one not yet started, reads false.
     */
    private static boolean playing(EpisodeDetailActivity activity, String id) {
        return activity.currentEpisode != null && id.equals(activity.currentEpisode.getId())
                && player().getMediaState() == CustomMediaPlayer.MediaState.Play;
    }

    /**
     * The resource id the button's drawable was created from, used to check icon changes.
     */
    static int image(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private DBHelper db() {
        return AppController.getInstance().getDBHelper();
    }

    @Test
    public void theEpisodeLoadsFromTheFeedIntoThreePages() throws Exception {
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", sixMinute());

        assertEquals("6 Minute English", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Why do we love cats?", activity.txtEpisodeName.getText().toString());
        assertEquals(3, activity.vPager.getAdapter().getCount());
        // The screen opens on the middle page, index 1, with the indicator's second button checked
        // to match.
        assertEquals(1, activity.vPager.getCurrentItem());
        RadioGroup indicator = activity.findViewById(R.id.radiogroup);
        assertEquals(3, indicator.getChildCount());
        assertEquals(indicator.getChildAt(1).getId(), indicator.getCheckedRadioButtonId());
        // Six questions come with 1001 from the feed.
        assertEquals(6, activity.arrayListQuestion.size());
        assertEquals("1001", activity.EpisodeId);
    }

    @Test
    public void aDownloadedEpisodeLoadsFromTheDatabaseAndItsFile() throws Exception {
        Episode stored = item("5555", "Only on this phone", "6M");
        stored.setSummary("Kept for offline listening.");
        stored.setTranscript("[00:01-00:04] Hello from the phone.");
        db().insertEpisode(stored, false, true);
        // The screen looks for a downloaded episode's audio at filesDir/BBCLISTENING/<id>.mp3; an
        // empty file is enough to count.
        File file = new File(new File(app.getFilesDir(), "BBCLISTENING"), "5555.mp3");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());

        // No list is passed, so the episode is found by its id alone.
        EpisodeDetailActivity activity = episode("5555", "Only on this phone", "6M", null);

        // Once loaded, the file URL is the local path, so playback uses the file.
        assertEquals(file.getAbsolutePath(), activity.currentEpisode.getFileUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download).getVisibility());
        pass(500);
        // The one timed line of the stored transcript becomes one row.
        assertEquals(1, activity.episoderowlistview.getAdapter().getCount());

        // a row marked downloaded whose file is gone loads from the feed
        db().insertEpisode(item("1002", "Is social media changing language?", "6M"), false, true);
        EpisodeDetailActivity gone = episode("1002", "Is social media changing language?", "6M", null);
        // The file URL stays the remote one and the download button returns, even though the row
        // is still flagged.
        assertTrue(gone.currentEpisode.getFileUrl().startsWith("http"));
        assertEquals(View.VISIBLE, gone.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void playPausesAndResumesInPlaceWithItsNotification() throws Exception {
        // The controller for the player service; Robolectric only records the screen's
        // startService, so the test runs onStartCommand itself below.
        ServiceController<MediaPlayerService> service = TestApp.player();
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", sixMinute());
        ImageButton play = activity.findViewById(R.id.media_play);

        play.performClick();
        until(() -> playing(activity, "1001"));
        assertEquals(R.drawable.pause, image(play));
        assertEquals(DURATION, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        pass(5000);
        assertTrue(activity.txtduration.getText().toString().startsWith("2 min, 5"));

        play.performClick();
        assertEquals(CustomMediaPlayer.MediaState.Pause, player().getMediaState());
        assertEquals(R.drawable.play, image(play));
        // The position is taken at pause so the resume can be shown to continue from it rather
        // than restart at 0.
        int position = player().getCurrentPosition();
        play.performClick();
        assertEquals(CustomMediaPlayer.MediaState.Play, player().getMediaState());
        assertTrue(player().getCurrentPosition() >= position && position >= 5000);

        // The intent the screen started carries the episode id.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("1001", started.getStringExtra("id"));
        service.withIntent(started).startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(MediaPlayerService.NOTIFICATION_ID);
        assertEquals("Why do we love cats?", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pause", notification.actions[0].title.toString());

        // Delivering the notification's first action back to the service pauses the player, and
        // both the screen's button and the notification label follow.
        service.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        pass(100);
        assertEquals(CustomMediaPlayer.MediaState.Pause, player().getMediaState());
        assertEquals(R.drawable.play, image(play));
        assertEquals("Play", shadowOf(notifications).getNotification(MediaPlayerService.NOTIFICATION_ID).actions[0].title.toString());
        // a pause within the first ten seconds stays a pause on the first file
        pass(5000);
        assertEquals(CustomMediaPlayer.MediaState.Pause, player().getMediaState());
        assertEquals(activity.currentEpisode.getFileUrl(), player().getDataSource());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving the screen finishes it and stops playback.
        assertFalse(player().isPlaying());
    }

    @Test
    public void playbackFallsBackToTheSecondUrlAfterTenSeconds() throws Exception {
        TestApp.player();
        // the first file is not there: the player never gets ready on it
        DataSource missing = DataSource.toDataSource("http://media.learning-feed.example/media/missing.mp3");
        // A preparation delay of -1 makes Robolectric never finish preparing the missing source;
        // every other source prepares after 200 ms with length DURATION.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, source.equals(missing) ? -1 : 200));
        EpisodeDetailActivity activity = episode("1013", "Meeting the team", "EAW", null);

        activity.findViewById(R.id.media_play).performClick();
        // Five seconds in, nothing plays yet; after another 5.5 s the ten-second mark is past and
        // the second URL is playing.
        pass(5000);
        assertFalse(player().isPlaying());
        pass(5500);
        until(() -> player().isPlaying());
        // The player ends on secondFileUrl because the first file never became ready.
        assertEquals(activity.currentEpisode.getSecondFileUrl(), player().getDataSource());
    }

    @Test
    public void forwardRewindRepeatAndShuffleMoveThroughTheList() throws Exception {
        TestApp.player();
        EpisodeDetailActivity activity = episode("1002", "Is social media changing language?", "6M", sixMinute());

        activity.findViewById(R.id.btnForward).performClick();
        // Clicked before 1003 has started, yet the stored row still gets 1003's full name and
        // category.
        activity.findViewById(R.id.favourite).performClick(); // while 1003 still loads
        until(() -> playing(activity, "1003"));
        assertEquals("The science of sleep", db().getEpisode("1003").getEpisodeName());
        assertEquals("6M", db().getEpisode("1003").getCategory());
        // Forward on the last episode, with no repeat mode set in this test, stays on 1003.
        activity.findViewById(R.id.btnForward).performClick();
        pass(500);
        assertEquals("1003", activity.currentEpisode.getId());
        activity.findViewById(R.id.btnRewind).performClick();
        // Rewind from 1003 goes back to 1002 and plays it.
        until(() -> playing(activity, "1002"));
        // each load replaces the sections of the one before
        pass(100);
        // Collects fragments from the activity and from the detail fragment's child manager, so a
        // stale copy in either one would be counted.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        fragments.addAll(((Fragment) activity.detail_vocab_grammar_fragment).getChildFragmentManager().getFragments());
        assertEquals(1, fragments.stream().filter(fragment -> fragment instanceof _Detail_Vocab_Fragment).count());

        ImageButton repeat = activity.findViewById(R.id.btnRepeat);
        int[] icons = {R.drawable.repeatone, R.drawable.repeatall, R.drawable.unrepeat};
        Enumaration.RepreatType[] types = {Enumaration.RepreatType.RepeatOne, Enumaration.RepreatType.RepeatAll, Enumaration.RepreatType.None};
        // Each click moves to the next mode, RepeatOne, then RepeatAll, then None, with the icon
        // and AppController's mode changing together.
        for (int i = 0; i < 3; i++) {
            repeat.performClick();
            assertEquals(icons[i], image(repeat));
            assertEquals(types[i], AppController.getInstance().getRepreatType());
        }
        ImageButton shuffle = activity.findViewById(R.id.btnshuffle);
        // Shuffle toggles on and off, and the state is stored in AppController.
        shuffle.performClick();
        assertTrue(AppController.getInstance().isShuffle());
        assertEquals(R.drawable.shuffle, image(shuffle));
        shuffle.performClick();
        assertFalse(AppController.getInstance().isShuffle());
        assertEquals(R.drawable.unshuffle, image(shuffle));
    }

    @Test
    public void theEndOfATrackPlaysTheNextOneAndRepeatAllWrapsToTheFirst() throws Exception {
        TestApp.player();
        EpisodeDetailActivity activity = episode("1002", "Is social media changing language?", "6M", sixMinute());
        activity.findViewById(R.id.media_play).performClick();
        until(() -> playing(activity, "1002"));

        // Playing through the whole length of 1002 moves on to the next item in the list, 1003.
        pass(DURATION);
        until(() -> playing(activity, "1003"));

        AppController.getInstance().setRepreatType(Enumaration.RepreatType.RepeatAll);
        // At the end of the last item, RepeatAll wraps to the first item, 1001.
        pass(DURATION);
        until(() -> playing(activity, "1001"));
    }

    @Test
    public void downloadSavesTheFileAndTheRowAndDeleteRemovesThem() throws Exception {
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", sixMinute());
        File file = new File(new File(app.getFilesDir(), "BBCLISTENING"), "1001.mp3");

        activity.findViewById(R.id.download).performClick();
        // The test waits for the delete button, which replaces the download button when the
        // download is done.
        until(() -> activity.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        // The saved file must be the served download at its full length in bytes.
        assertEquals(15846, file.length());
        assertTrue(db().getEpisode("1001").getDownLoad());
        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());
        // The in-memory list's entry is flagged too, not only the database row.
        assertTrue(activity.mainEpisodesArray.get(0).getDownLoad());

        activity.findViewById(R.id.delete).performClick();
        assertFalse(file.exists());
        // Delete removes the whole row, not just the download flag, so getEpisode returns null.
        assertNull(db().getEpisode("1001"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download).getVisibility());

        // a download cancelled before it finishes lets the phone sleep again
        PausedExecutorService background = new PausedExecutorService();
        // The AsyncTask's background work is held back until runAll, so the dialog can be
        // cancelled before the background part of the download runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.download).performClick();
        ShadowDialog.getLatestDialog().cancel();
        pass(100);
        background.runAll();
        pass(100);
        // The last wake lock acquired must be released after cancellation.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void favouriteTogglesTheStoredFlag() throws Exception {
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", sixMinute());
        ImageButton favourite = activity.findViewById(R.id.favourite);

        favourite.performClick();
        assertTrue(db().getEpisode("1001").getFavourite());
        // Marking a feed episode as favourite stores the whole episode, transcript included.
        assertTrue(db().getEpisode("1001").getTranscript().contains("loyal companion"));
        assertEquals(R.drawable.favorited, image(favourite));
        favourite.performClick();
        assertFalse(db().getEpisode("1001").getFavourite());
        // A second click clears the flag but keeps the row.
        assertEquals(R.drawable.btnfavourite, image(favourite));
    }

    @Test
    public void theVocabularyPageSavesAndRemovesAWord() throws Exception {
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", sixMinute());
        pass(100);
        ListView words = activity.findViewById(R.id.listVocab);
        // The three words come from the feed's vocabulary for 1001.
        assertEquals(3, words.getAdapter().getCount());
        // The first row's view is built straight from the adapter to reach its button.
        ImageButton love = words.getAdapter().getView(0, null, words).findViewById(R.id.love);

        love.performClick();
        // The saved word carries the episode name as well as its id.
        assertEquals("Why do we love cats?", db().getVocabularyByName("companion", "1001").getEpisodeName());
        assertEquals(R.drawable.loved, image(love));
        love.performClick();
        assertNull(db().getVocabularyByName("companion", "1001"));
        assertEquals(R.drawable.love, image(love));
    }

    @Test
    public void theTranscriptShowsRowsTablesWordLinksAndSeeksToARow() throws Exception {
        TestApp.player();
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", sixMinute());
        // Page 2 holds the transcript; false skips the scroll animation.
        activity.vPager.setCurrentItem(2, false);
        pass(100);
        ListView transcript = activity.episoderowlistview;
        assertEquals(7, transcript.getAdapter().getCount());

        View table = transcript.getAdapter().getView(3, null, transcript);
        // Row 3 renders as a TableLayout with three rows, and the second cell of the last row
        // holds the text checked.
        TableLayout cells = (TableLayout) TestApp.views(table).stream().filter(v -> v instanceof TableLayout).findFirst().get();
        assertEquals(3, cells.getChildCount());
        assertEquals("a friend you spend time with", ((TextView) ((TableRow) cells.getChildAt(2)).getChildAt(1)).getText().toString());

        View line = transcript.getAdapter().getView(4, null, transcript);
        TextView text = TestApp.text(line, "A cat can be a loyal companion.");
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Two words of the line are links; a span's text includes its leading space, hence "
        // companion".
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equals(" companion")) {
                // Clicking the companion link opens a dialog for that word.
                link.onClick(text);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("companion", ((TextView) dialog.findViewById(R.id.vocab)).getText().toString());
        dialog.findViewById(R.id.love).performClick();
        // Saving from the dialog stores the word under episode 1001.
        assertNotNull(db().getVocabularyByName("companion", "1001"));

        activity.findViewById(R.id.media_play).performClick();
        until(() -> playing(activity, "1001"));
        // The row's play button seeks to that row; one second later the position must lie between
        // 12 and 14 s.
        transcript.getAdapter().getView(2, null, transcript).findViewById(R.id.play_row).performClick();
        pass(1000);
        assertTrue(player().getCurrentPosition() > 12000 && player().getCurrentPosition() < 14000);
        View highlighted = activity.getViewColorByPosition(2, transcript);
        // The row that playback jumped to is shown with the highlight colour #d3dae0.
        assertEquals(Color.parseColor("#d3dae0"), ((ColorDrawable) highlighted.getBackground()).getColor());
    }

    @Test
    public void summaryAndGrammarShowPlainAndHtmlText() throws Exception {
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", sixMinute());
        pass(100);
        assertEquals("Neil and Sam talk about why so many people love cats, and teach words about pets.",
                ((TextView) activity.findViewById(R.id.tvSummaryContent)).getText().toString());
        // Plain grammar keeps its line breaks, with a trailing newline.
        assertEquals("Present simple for habits\nCats sleep a lot.\nMy cat purrs when it is happy.\n",
                ((TextView) activity.findViewById(R.id.tvGrammarContent)).getText().toString());

        EpisodeDetailActivity html = episode("1010", "Present perfect", "6MGB", null);
        // Episode 1010's grammar is HTML; the dialog shows it as text, so its sentences are found
        // without tags.
        html.findViewById(R.id.btnGrammar).performClick();
        TextView grammar = ShadowDialog.getLatestDialog().findViewById(R.id.txtgrammar);
        assertTrue(grammar.getText().toString().contains("We use the present perfect for experiences."));
        assertTrue(grammar.getText().toString().contains("I have been to Paris."));

        html.findViewById(R.id.btnVocabulary).performClick();
        ListView words = ShadowDialog.getLatestDialog().findViewById(R.id.list_vocabulary);
        // Each screen's vocabulary dialog lists only its own episode's words: none for 1010 and
        // three for 1001.
        assertEquals(0, words.getAdapter().getCount());
        activity.findViewById(R.id.btnVocabulary).performClick();
        words = ShadowDialog.getLatestDialog().findViewById(R.id.list_vocabulary);
        assertEquals(3, words.getAdapter().getCount());
    }

    @Test
    public void aRowOfTheListPageLoadsThatEpisode() throws Exception {
        TestApp.player();
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", sixMinute());
        // Page 0 is the episode list built from the list passed in.
        activity.vPager.setCurrentItem(0, false);
        pass(100);
        ListView list = activity.findViewById(R.id.episodesListview);
        assertEquals(3, list.getAdapter().getCount());

        // Tapping row 2 loads and plays 1003.
        TestApp.tapRow(list, 2);
        until(() -> playing(activity, "1003"));
        // The heading follows the newly loaded episode.
        assertEquals("The science of sleep", activity.txtEpisodeName.getText().toString());
    }
}
