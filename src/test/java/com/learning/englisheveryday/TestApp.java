/*
 * Holds the shared helpers the tests call to run the app: starting the feed, moving the main
 * looper's clock while background work finishes, and starting screens with their intent extras. It
 * also wires the playback service to bindService and walks view trees. until and pass move only
 * Robolectric's main looper; until also sleeps so threads off that looper can run. views lists a
 * tree in pre-order, root first, which the tests' index-based lookups depend on.
 */
package com.learning.englisheveryday;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.learning.englisheveryday.common.MediaPlayerService;
import com.learning.englisheveryday.model.Episode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under test as the device would: feed, media info, the playback service. */
final class TestApp {
    /**
     * Duration in ms that every played file reports: 180000 ms, three minutes.
     */
    static final int DURATION = 180_000;

    private TestApp() {
    }

    static void feed() throws Exception {
        feed.FeedServer.ensureRunning();
    }

    /** Lets time pass until done holds, while background tasks and the feed answer. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each moving the main looper 50 ms and then sleeping 20 ms of real time
        // so background threads can finish. After the last round the test fails, about 15 s of
        // looper time and at least 6 s of sleep later.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Moves only the main looper's clock; background threads get no real time from it.
     */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity main() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready once the home list has at least one row.
        until(() -> rows(activity, R.id.home_list) > 0);
        return activity;
    }

    static int rows(android.app.Activity activity, int listId) {
        android.widget.ListView list = activity.findViewById(listId);
        // -1 tells a missing list or adapter apart from an empty list's 0.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The playback service as the system runs it, and a decoder's media info for every file. */
    static ServiceController<MediaPlayerService> player() {
        // Any source gets this duration and a 200 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 200));
        Application app = RuntimeEnvironment.getApplication();
        // create runs onCreate; the binder from a single onBind call is then given to every
        // bindService for the service's component.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
        return service;
    }

    static Intent episodeIntent(String id, String name, String category, ArrayList<Episode> episodes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodeDetailActivity.class);
        // Extras under the keys id, category, episodename and episodes; episodes may be null.
        intent.putExtra("id", id);
        intent.putExtra("category", category);
        intent.putExtra("episodename", name);
        intent.putExtra("episodes", episodes);
        return intent;
    }

    static EpisodeDetailActivity episode(String id, String name, String category, ArrayList<Episode> episodes) throws InterruptedException {
        EpisodeDetailActivity activity = Robolectric.buildActivity(EpisodeDetailActivity.class,
                episodeIntent(id, name, category, episodes)).setup().get();
        // Waits until the screen has loaded its episode.
        until(() -> activity.currentEpisode != null);
        return activity;
    }

    static Episode item(String id, String name, String category) {
        Episode episode = new Episode();
        episode.setId(id);
        episode.setEpisodeName(name);
        episode.setCategory(category);
        return episode;
    }

    /** The view whose text is exactly this, or null. */
    static TextView text(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // The loop condition also guards the cast, so a plain View adds only itself.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    /** Taps a list row: its view's own click listener, as a finger on it would. */
    static void tapRow(android.widget.ListView list, int position) {
        // A null convert view makes the adapter build a new row, detached from the list. That
        // row's own click listener runs, not the list's item listener.
        View row = list.getAdapter().getView(position, null, list);
        row.performClick();
    }
}
