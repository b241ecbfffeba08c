/*
 * Drives the episode screen through its quiz and its speaking practice. Both are opened from
 * toolbar menu items, with episodes loaded from the feed that TestApp starts once for the class.
 * The quiz test answers six questions using radio buttons, check boxes, a text box and dropdowns.
 * It checks the right/wrong marks the check button draws, then reads the score dialog and the
 * score string kept in the bbc_score preferences. The speaking test walks the microphone dialog
 * through a denied permission, a missing recognition service, and then heard, partial, wrong and
 * empty results, reading what text-to-speech says back. The private helpers find answer controls
 * by tags and by walking the view tree in the order TestApp.views lists it.
 */
package com.learning.englisheveryday;

import static com.learning.englisheveryday.TestApp.episode;
import static com.learning.englisheveryday.TestApp.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The quiz and the speaking practice of the episode screen. */
@RunWith(RobolectricTestRunner.class)
public class QuizAndSpeakingTest {
    /**
     * The Robolectric application: the tests seed and read its bbc_score preferences, grant its
     * permissions and register a recognition service in its package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before the tests so the feed is answering when episode() loads an episode.
     */
    @BeforeClass
    public static void feed() throws Exception {
        TestApp.feed();
    }

    /**
     * Each question is a FrameLayout child of lnllistquestion, counted from 0; its answers are the
     * view tagged answer inside that child's first child, which the cast takes to be a
     * LinearLayout.
     */
    private static LinearLayout answers(EpisodeDetailActivity activity, int question) {
        LinearLayout questions = activity.findViewById(R.id.lnllistquestion);
        return ((FrameLayout) questions.getChildAt(question)).getChildAt(0).findViewWithTag("answer");
    }

    /** The right/wrong mark of an answer control. */
    static int mark(View control) {
        List<View> views = TestApp.views(control);
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i) instanceof ImageView && !(views.get(i) instanceof ImageButton)) {
                return shadowOf(views.get(i).getBackground()).getCreatedFromResId();
            }
        }
        return 0;
    }

    /**
     * A single choice: the option at index within the first child group of the answers container.
     */
    private static View choice(LinearLayout answers, int index) {
        return ((ViewGroup) answers.getChildAt(0)).getChildAt(index);
    }

    /**
     * The first view of the type in pre-order, the control itself included, or null; the speaking
     * test uses that null to show a row has no microphone button.
     */
    private static <T extends View> T inside(View control, Class<T> type) {
        for (View view : TestApp.views(control)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    @Test
    public void theQuizGradesEveryTypeAndStoresTheScore() throws Exception {
        // Seeds scores as id_score pairs joined by semicolons. 1001 starts at 10, so the
        // 999_80;1001_66 expected after submitting shows 1001's entry replaced in place while
        // 999_80 stays untouched.
        app.getSharedPreferences("bbc_score", Context.MODE_PRIVATE).edit().putString("bbc_score", "999_80;1001_10").commit();
        // The quiz item must be absent from episode 1002's toolbar; findItem gives null for an id
        // the menu lacks.
        assertNull(((Toolbar) episode("1002", "Is social media changing language?", "6M", null).findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_questions));
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", null);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_questions, 0);
        // Lets 100 ms of main-looper time run so the quiz takes the pager's place.
        pass(100);
        assertEquals(View.GONE, activity.vPager.getVisibility());
        // Episode 1001 has six questions; the indices 0 to 5 below are their rows.
        assertEquals(6, ((LinearLayout) activity.findViewById(R.id.lnllistquestion)).getChildCount());

        // Answers question 0 with its first radio choice and 1 with its second, ticks the first
        // two check boxes of question 2, types into question 3, and sets the first dropdown of
        // questions 4 and 5 to item 1.
        choice(answers(activity, 0), 0).findViewWithTag("radio").performClick();
        choice(answers(activity, 1), 1).findViewWithTag("radio").performClick();
        answers(activity, 2).getChildAt(0).findViewWithTag("checkbox").performClick();
        answers(activity, 2).getChildAt(1).findViewWithTag("checkbox").performClick();
        ((EditText) answers(activity, 3).findViewWithTag("textbox")).setText("Companion");
        inside(answers(activity, 4).getChildAt(0), Spinner.class).setSelection(1);
        inside(answers(activity, 5).getChildAt(0), Spinner.class).setSelection(1);
        // The check button draws the marks read below.
        activity.findViewById(R.id.btncheckanswer).performClick();

        // Expected marks: the first radio choice right and the second wrong; in question 2 the
        // second box right and the unticked third clear; the typed word right; in both dropdown
        // questions the changed first row right and the untouched second row wrong.
        assertEquals(R.drawable.iscorrect, mark(choice(answers(activity, 0), 0)));
        assertEquals(R.drawable.isincorrect, mark(choice(answers(activity, 1), 1)));
        assertEquals(R.drawable.iscorrect, mark(answers(activity, 2).getChildAt(1)));
        assertEquals(R.drawable.isclear, mark(answers(activity, 2).getChildAt(2)));
        assertEquals(R.drawable.iscorrect, mark(answers(activity, 3).getChildAt(0)));
        assertEquals(R.drawable.iscorrect, mark(answers(activity, 4).getChildAt(0)));
        assertEquals(R.drawable.isincorrect, mark(answers(activity, 4).getChildAt(1)));
        assertEquals(R.drawable.iscorrect, mark(answers(activity, 5).getChildAt(0)));
        assertEquals(R.drawable.isincorrect, mark(answers(activity, 5).getChildAt(1)));

        // Submitting shows the score dialog; a score of 66 gets the smile face and is stored for
        // 1001.
        activity.findViewById(R.id.btnsubmit).performClick();
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("You've completed the test, your score is: 66", ((TextView) score.findViewById(R.id.txtEndExamp)).getText().toString());
        assertEquals(R.drawable.smile, shadowOf(score.findViewById(R.id.imgface).getBackground()).getCreatedFromResId());
        assertEquals("999_80;1001_66", app.getSharedPreferences("bbc_score", Context.MODE_PRIVATE).getString("bbc_score", ""));

        // Practice again closes the dialog and sets the marks back to isclear.
        score.findViewById(R.id.btnPracticeAgain).performClick();
        assertFalse(score.isShowing());
        assertEquals(R.drawable.isclear, mark(choice(answers(activity, 0), 0)));

        // Done in a new score dialog leaves the quiz: the pager returns, the quiz container is
        // hidden and the activity stays open.
        activity.findViewById(R.id.btnsubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        pass(100);
        assertEquals(View.VISIBLE, activity.vPager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.quiz_container).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * Opens the speaking practice from the toolbar and returns its list of lines, once the pager
     * is hidden.
     */
    private static ListView speaking(EpisodeDetailActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_speaking, 0);
        pass(100);
        assertEquals(View.GONE, activity.vPager.getVisibility());
        return activity.episodeSpeakListView;
    }

    /** Taps the microphone of a line and then the dialog's speak button. */
    private static Dialog speak(ListView lines, int row) {
        // getView with a null convert view builds a fresh row, not attached to the list; its first
        // ImageButton is the microphone that opens the speak dialog.
        inside(lines.getAdapter().getView(row, null, lines), ImageButton.class).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnSpeak).performClick();
        return dialog;
    }

    /**
     * Recognition results in the shape a SpeechRecognizer listener gets them: a string list under
     * RESULTS_RECOGNITION. No arguments give an empty list.
     */
    private static Bundle heard(String... results) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(results)));
        return bundle;
    }

    @Test
    public void speakingPracticeListensComparesAndSpeaksBack() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        EpisodeDetailActivity activity = episode("1001", "Why do we love cats?", "6M", null);
        ListView lines = speaking(activity);
        // Seven lines, and the first has no microphone button.
        assertEquals(7, lines.getAdapter().getCount());
        assertNull(inside(lines.getAdapter().getView(0, null, lines), ImageButton.class));

        // First attempt: RECORD_AUDIO is not granted, so RxPermissions adds its request fragment.
        // Answering that fragment as denied must bring the toast.
        Dialog dialog = speak(lines, 4);
        RxPermissions.RequestFragment request = (RxPermissions.RequestFragment)
                activity.getSupportFragmentManager().findFragmentByTag(RxPermissions.FRAGMENT_TAG);
        request.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You need to grant the permission to use the microphone", ShadowToast.getTextOfLatestToast());

        // With the permission granted but no recognition service installed, the speak button opens
        // a dialog offering an install.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dialog.findViewById(R.id.btnSpeak).performClick();
        assertEquals("Speech recognition is not available on this device. Do you want to install Google app to have speech recognition?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Registers a service under the RecognitionService intent filter, which is what
        // SpeechRecognizer.isRecognitionAvailable looks for.
        ComponentName recognizer = new ComponentName("com.example.recognizer", "com.example.recognizer.Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        dialog = speak(lines, 4);
        assertEquals("A cat can be a loyal companion.", ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnSpeak).getVisibility());
        ShadowSpeechRecognizer recognition = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Partial results are shown as they come, with a space after them.
        recognition.triggerOnPartialResults(heard("a cat can be"));
        assertEquals("a cat can be ", ((TextView) dialog.findViewById(R.id.tvResult)).getText().toString());
        // The final result differs from the line only in the case of its first letter and still
        // counts as a match: the button returns and Welldone is spoken.
        recognition.triggerOnResults(heard("a cat can be a loyal companion."));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnSpeak).getVisibility());
        ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Welldone", voice.getLastSpokenText());

        dialog.findViewById(R.id.btnSpeak).performClick();
        // A different sentence is spoken back exactly as heard.
        recognition.triggerOnResults(heard("a dog can be a loyal companion"));
        assertEquals("a dog can be a loyal companion", voice.getLastSpokenText());
        dialog.findViewById(R.id.btnSpeak).performClick();
        // An empty result list makes it ask for a repeat.
        recognition.triggerOnResults(heard());
        assertEquals("Repeat please", voice.getLastSpokenText());
        assertNotNull(recognition.getLastRecognizerIntent());

        // Back, after the dialog is closed, leaves the speaking practice for the pager without
        // closing the screen.
        dialog.dismiss();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.vPager.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
