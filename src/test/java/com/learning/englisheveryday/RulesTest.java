/*
 * Checks the parsing and storage rules the app's screens rely on, without driving those screens.
 * LayoutUtils turns transcript text and HTML tables into rows. DBHelper is filled with twelve
 * generated episodes and queried by date, category, year, flags and vocabulary word.
 * EpisodesRequest and EpisodeRequest parse the feed's answers in the background, so each test
 * waits with TestApp.until for its callback. DownloadTask is tried with a good and a bad pair of
 * URLs, after the feed is started once before the class.
 */
package com.learning.englisheveryday;

import static com.learning.englisheveryday.TestApp.item;
import static com.learning.englisheveryday.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.learning.englisheveryday.baseclass.DownloadTask;
import com.learning.englisheveryday.baseclass.EpisodeRequest;
import com.learning.englisheveryday.baseclass.EpisodesRequest;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.LayoutUtils;
import com.learning.englisheveryday.database.DBHelper;
import com.learning.englisheveryday.model.Answer;
import com.learning.englisheveryday.model.Episode;
import com.learning.englisheveryday.model.EpisodeRow;
import com.learning.englisheveryday.model.Question;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the jobs rest on: transcript parsing, the database's queries, the feed's parsing, downloads. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Base of the media URLs the feed serves; parsed episodes and downloads use it before their
     * file names.
     */
    private static final String MEDIA = "http://media.learning-feed.example/media/";

    @BeforeClass
    public static void feed() throws Exception {
        TestApp.feed();
    }

    @Test
    public void transcriptLinesBecomeIndexedRowsWithTheirTimes() {
        // Blank and whitespace-only lines are dropped, leaving 3 rows indexed 0 to 2.
        // [01:05-01:20] gives 65000 and 80000 ms (1 min 5 s = 65 s), a line without times starts
        // at 0, and markup after the times stays in the content.
        ArrayList<EpisodeRow> rows = LayoutUtils.getEpisodeRow("[01:05-01:20] <b>Neil</b>: Hi<br />Sam: Hello\r\n\r\n  \nNo time here\n[10:00-10:02]done");
        assertEquals(3, rows.size());
        assertEquals("<b>Neil</b>: Hi<br />Sam: Hello", rows.get(0).getContent());
        assertEquals(65000, rows.get(0).getStartTime());
        assertEquals(80000, rows.get(0).getEndTime());
        assertEquals(0, rows.get(1).getStartTime());
        assertEquals("No time here", rows.get(1).getContent());
        assertEquals(2, rows.get(2).getIndex());
        assertEquals(600000, rows.get(2).getStartTime());
        assertEquals("done", rows.get(2).getContent());
    }

    @Test
    public void tablesSplitIntoRowsAndCellsKeepingTheirMarkup() {
        // The upper-case TABLE tag and the row's class attribute still split. th and td both count
        // as cells, and a cell's inner tags are kept.
        String table = "<TABLE><tr><th>Word</th><th>Meaning</th></tr><tr class=\"x\"><td>purr</td><td><i>a</i> sound</td></tr></TABLE>";
        ArrayList<String> rows = LayoutUtils.getRowsValues(table);
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList("Word", "Meaning"), LayoutUtils.getContentRowsValues(rows.get(0)));
        assertEquals(Arrays.asList("purr", "<i>a</i> sound"), LayoutUtils.getContentRowsValues(rows.get(1)));
    }

    private static Episode stored(String id, String category, String date) {
        Episode episode = item(id, "Episode " + id, category);
        episode.setPublishedDate(date);
        return episode;
    }

    @Test
    public void theDatabaseAnswersByDateCategoryYearAndWord() {
        DBHelper db = AppController.getInstance().getDBHelper();
        // For i from 1 to 12, even ids are 6M (six of them) and odd ones LGH, the year is 2014 + i
        // and the day i % 9 + 1. So id 4 is 2018-01-05 and id 12 is 2026-01-04; only 3 is a
        // favourite and only 4 is downloaded.
        for (int i = 1; i <= 12; i++) {
            db.insertEpisode(stored("" + i, i % 2 == 0 ? "6M" : "LGH", String.format("20%02d-01-0%d", 14 + i, i % 9 + 1)), i == 3, i == 4);
        }
        // Ten episodes, newest first: 12 (2026) down to 3 (2017), so 1 and 2 fall out.
        ArrayList<Episode> top = db.getTopEpisodes();
        assertEquals(10, top.size());
        assertEquals("12", top.get(0).getId());
        assertEquals("3", top.get(9).getId());
        assertEquals(6, db.getEpisodesByCategory("6M").size());
        // 2018 holds only id 4 among 6M; 2019 is id 5's year, which is LGH, so 6M has none.
        assertEquals("4", db.getEpisodesByCategoryAndYear("6M", "2018").get(0).getId());
        assertTrue(db.getEpisodesByCategoryAndYear("6M", "2019").isEmpty());
        assertTrue(db.getEpisode("3").getFavourite());
        assertTrue(db.getEpisode("4").getDownLoad());
        // true narrows the twelve to one; false returns them all.
        assertEquals(1, db.getAllEpisodes(true).size());
        assertEquals(12, db.getAllEpisodes(false).size());
        // Fields never set come back as empty strings; a null among them would add the text null
        // to the sum.
        Episode empty = db.getEpisode("5");
        assertEquals("", empty.getSummary() + empty.getVocabulary() + empty.getGrammar() + empty.getTranscript() + empty.getFileUrl());

        // Each flag changes on its own: favourite cleared and downloaded set for 3.
        db.setIsFavouriteEpisode("3", false);
        db.setIsDownloadEpisode("3", true);
        assertFalse(db.getEpisode("3").getFavourite());
        assertTrue(db.getEpisode("3").getDownLoad());

        // The same word is kept once per episode and found by word and episode id; a pair not
        // stored gives null.
        db.insertVocabulary("purr", "a sound", "1", "Episode 1", "LGH");
        db.insertVocabulary("purr", "a sound", "2", "Episode 2", "6M");
        assertEquals("Episode 2", db.getVocabularyByName("purr", "2").getEpisodeName());
        assertNull(db.getVocabularyByName("purr", "3"));
        // Deleting the entry for episode 1 leaves only episode 2's.
        db.deleteVocabularyById(db.getVocabularyByName("purr", "1").getId());
        assertEquals(1, db.getAllVocabularies().size());
    }

    @Test
    public void theFeedsListAndEpisodeAnswersAreParsedAndAMissingEpisodeGivesNull() throws Exception {
        // A set-up MainActivity serves as the request's context.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicReference<ArrayList<Episode>> list = new AtomicReference<>();
        // Asks the feed for the 6MVI category's episodes with the listed fields; the callback
        // stores the parsed list and until waits for it.
        new EpisodesRequest(activity, list::set).execute("$filter=Category%20eq%20%276MVI%27&$select=Id,FileUrl,Category,EpisodeName,Year,PublishedDate,ThumbImage,Summary,SecondFileUrl");
        until(() -> list.get() != null);
        Episode listed = list.get().get(0);
        // The category code comes back as its full name, and the thumbnail as a media URL.
        assertEquals("1009", listed.getId());
        assertEquals("2026-09-10", listed.getPublishedDate());
        assertEquals("6 Minute Vocabulary Intermediate", listed.getCategoryName());
        assertEquals(MEDIA + "thumb.png", listed.getThumbImage());

        AtomicReference<Episode> loaded = new AtomicReference<>();
        AtomicReference<Boolean> answered = new AtomicReference<>();
        // Loads episode 1001 in the background; the listener keeps only the episode.
        new EpisodeRequest((episode, autoPlay, showAds) -> loaded.set(episode), true, false).execute("1001");
        until(() -> loaded.get() != null);
        Episode episode = loaded.get();
        assertEquals("friend", episode.getVocabularies().get(0).getSynonyms().get(0).getVocab());
        assertEquals(6, episode.getQuestions().size());
        // Question 4 gives its values in order; question 5's first answer carries a hint and its
        // own list of choices.
        Question mapping = episode.getQuestions().get(4);
        assertEquals(Arrays.asList("loyal", "purr", "companion"), mapping.getAnswerValues());
        Answer hinted = episode.getQuestions().get(5).getAnswers().get(0);
        assertEquals("Cats", hinted.getHint());
        assertEquals(Arrays.asList("bark", "sleep", "fly"), hinted.getAnswers());
        assertTrue(episode.getQuestions().get(0).getAnswers().get(0).is_Correct());
        assertEquals(MEDIA + "episode.mp3", episode.getSecondFileUrl());

        // An id the feed does not have reaches the listener as a null episode.
        new EpisodeRequest((missing, autoPlay, showAds) -> answered.set(missing == null), false, false).execute("9999");
        until(() -> answered.get() != null);
        assertTrue(answered.get());
    }

    /**
     * Runs DownloadTask with a first and a fallback URL and returns the Boolean its callback gets;
     * the ProgressDialog needs an activity context.
     */
    private Boolean download(String id, String first, String second) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        new DownloadTask(RuntimeEnvironment.getApplication(), result::set, id,
                new ProgressDialog(Robolectric.buildActivity(MainActivity.class).setup().get())).execute(first, second);
        until(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aDownloadFallsBackToTheSecondUrlAndFailsWhenNeitherAnswers() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "BBCLISTENING");
        // The first URL fails and the second is saved as <id>.mp3 in BBCLISTENING under the files
        // directory. When both fail, false comes back and no file is left.
        assertTrue(download("1013", MEDIA + "missing.mp3", MEDIA + "episode.mp3"));
        assertEquals(15846, new File(folder, "1013.mp3").length());

        assertFalse(download("1014", MEDIA + "missing.mp3", MEDIA + "gone.mp3"));
        assertFalse(new File(folder, "1014.mp3").exists());
    }
}
