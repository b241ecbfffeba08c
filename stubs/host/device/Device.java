/*
 * The start: plays the device for the app under Robolectric, its host (see README). It starts the
 * feed stand-in unless one runs, grants the permissions the app asks for as a user tapping "Allow"
 * would, gives the media player its media info (what a device's decoder would read), launches the
 * manifest's launcher activity and runs the activities and the service the app starts. After the
 * start and after each step it prints the screen (its windows, their views with ids and texts) and
 * what the app spoke, and writes a PNG of it to target/screens/. It has a speech recogniser
 * installed, which hears what the say step says.
 * Steps, separated by ";":
 *   tap:<id or text>      taps a view found by id name or by its text (buttons, list rows, tabs,
 *                         words in a transcript, the control beside a label), or a menu item by
 *                         its title; lists scroll to a row out of sight
 *   type:<id or text>=<t> types t into that text box (or the one beside that label) and presses
 *                         the keyboard's action key
 *   back                  presses Back
 *   refresh               pulls the list on screen down to refresh it
 *   swipe:left|right      swipes the pages on screen to the next (left) or previous (right) one
 *   wait:<ms>             lets that much time pass
 *   say:<words>           the words the listening speech recogniser hears (none: it hears nothing)
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.learning.englisheveryday.common.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private ServiceController<MediaPlayerService> service;
    private Application app;
    private int shot;
    private int startId;
    private String lastToast;
    private TextToSpeech voice;
    private int spoken;
    private Intent spokenTo;
    private Bitmap frame;

    public static void main(String[] args) {
        System.setProperty("device.steps", String.join(" ", args));
        Result result = new JUnitCore().run(Device.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        feed.FeedServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every source gets the same duration and preparation delay, whatever file it names; a
        // real decoder reads them from the media itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 500));
        // a speech app's recognition service, as a phone has one
        ComponentName recognizer = new ComponentName("device.speech", "device.speech.Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        startService();
        for (File old : new File("target/screens").listFiles() != null ? new File("target/screens").listFiles() : new File[0]) {
            old.delete();
        }
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        show("start");
        for (String step : System.getProperty("device.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                try {
                    perform(step.trim());
                } catch (RuntimeException e) {
                    System.out.println("!! step \"" + step.trim() + "\" failed: " + e);
                }
                settle();
                show(step.trim());
            }
        }
    }

    /** The app's service, created as the system would, ready to be started and bound. */
    private void startService() {
        service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
    }

    private void start(Intent intent) throws ClassNotFoundException {
        if (!activities.isEmpty()) {
            activities.peek().pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Lets 2 s pass, in which the main thread, the app's background tasks and the feed's answers run. */
    private void settle() throws Exception {
        for (int i = 0; i < 40 && !activities.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // a frame of the display, which also moves scrolling and paging along
            View screen = activities.peek().get().getWindow().getDecorView();
            if (frame == null || frame.getWidth() != screen.getWidth() || frame.getHeight() != screen.getHeight()) {
                frame = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            }
            screen.draw(new Canvas(frame));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Only the app's own activities are launched. An intent for another app or a
                // system screen is printed and goes nowhere, where a device would open it.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else {
                    System.out.println("(the app asks the system for: " + next + ")");
                }
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                // Every started intent goes to the one service instance, with flags 0 and start
                // ids counting up from 1.
                service.withIntent(next).startCommand(0, ++startId);
            }
            // Once the service stops itself, it is destroyed and a fresh one is created and bound,
            // so later starts reach a new instance.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                startService();
            }
            if (activities.peek().get().isFinishing()) {
                activities.pop().pause().stop().destroy();
                if (activities.isEmpty()) {
                    System.out.println("(the app closed)");
                } else {
                    activities.peek().resume();
                }
            }
            Thread.sleep(50);
        }
    }

    private void perform(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String argument = step.substring(verb.length()).replaceFirst("^:", "");
        switch (verb) {
            case "tap":
                tap(argument);
                break;
            case "type":
                // The keyboard's action key is always IME_ACTION_DONE here, whatever the box's
                // imeOptions ask for; a real keyboard sends the box's own action.
                View box = find(argument.substring(0, argument.indexOf('=')));
                if (!(box instanceof EditText)) {
                    box = first(EditText.class, (View) box.getParent());
                }
                ((EditText) box).setText(argument.substring(argument.indexOf('=') + 1));
                ((EditText) box).onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "back":
                List<View> windows = roots();
                View top = windows.get(windows.size() - 1);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "refresh":
                for (View view : all()) {
                    if (view instanceof SwipeRefreshLayout && onScreen(view)) {
                        // The pull is not simulated. setRefreshing(true) alone does not call the
                        // refresh listener, so the listener is read from the private field and
                        // called directly.
                        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                        listener.setAccessible(true);
                        ((SwipeRefreshLayout) view).setRefreshing(true);
                        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
                        return;
                    }
                }
                throw new IllegalStateException("no list to refresh");
            case "swipe":
                ViewPager pager = null;
                for (View view : all()) {
                    pager = view instanceof ViewPager && onScreen(view) ? (ViewPager) view : pager;
                }
                // Jumps to the page with no drag and no smooth scrolling, where a finger's swipe
                // would animate.
                pager.setCurrentItem(pager.getCurrentItem() + (argument.equals("left") ? 1 : -1), false);
                break;
            case "wait":
                for (long left = Long.parseLong(argument); left > 0; left -= 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
                    Thread.sleep(5);
                }
                break;
            case "say":
                SpeechRecognizer listener = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
                Intent listening = listener != null ? shadowOf(listener).getLastRecognizerIntent() : null;
                if (listening == null || listening == spokenTo) {
                    throw new IllegalStateException("no speech recogniser is listening");
                }
                spokenTo = listening;
                if (argument.trim().isEmpty()) {
                    // Saying nothing reports the no-match error instead of results.
                    shadowOf(listener).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
                    break;
                }
                // the words so far while they are spoken, shown on a screen of their own, then the result
                List<String> words = Arrays.asList(argument.trim().split("\\s+"));
                // Partial results arrive all at once, one per growing prefix: say:a loyal cat
                // gives a, a loyal, a loyal cat, then the full result once the screen is shown.
                for (int i = 1; i <= words.size(); i++) {
                    shadowOf(listener).triggerOnPartialResults(heard(String.join(" ", words.subList(0, i))));
                }
                settle();
                show(step + " (hearing)");
                shadowOf(listener).triggerOnResults(heard(argument.trim()));
                break;
            default:
                throw new IllegalArgumentException("unknown step");
        }
    }

    private void tap(String target) {
        Toolbar toolbar = first(Toolbar.class, activities.peek().get().getWindow().getDecorView());
        Menu menu = toolbar != null ? toolbar.getMenu() : null;
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && target.contentEquals(item.getTitle()) && find(target, true) == null) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        for (View view : all()) {
            if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned && onScreen(view)) {
                Spanned text = (Spanned) ((TextView) view).getText();
                for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim().equals(target)) {
                        span.onClick(view);
                        return;
                    }
                }
            }
        }
        int level = 0;
        View label = find(target);
        for (View v = label; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // the view itself (a text that is only selectable is a label), a row of a list, or the
            // check box, radio button, dropdown or unnamed image button nearest beside a label
            if (v.isClickable() && !(v instanceof TextView && ((TextView) v).isTextSelectable())) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            List<View> inside = level++ <= 3 ? all(v) : new ArrayList<View>();
            int at = inside.indexOf(label);
            View control = null;
            for (int i = 0, nearest = Integer.MAX_VALUE; i < inside.size(); i++) {
                View candidate = inside.get(i);
                boolean isControl = candidate instanceof Checkable || candidate instanceof Spinner
                        || candidate instanceof ImageButton && candidate.getId() == View.NO_ID;
                if (isControl && onScreen(candidate) && Math.abs(i - at) < nearest) {
                    control = candidate;
                    nearest = Math.abs(i - at);
                }
            }
            if (control != null) {
                control.performClick();
                return;
            }
        }
        throw new IllegalStateException("nothing to tap at " + target);
    }

    private View find(String target) {
        View view = find(target, false);
        if (view == null) {
            throw new IllegalStateException("no view \"" + target + "\" on screen");
        }
        return view;
    }

    /**
     * By id name, then by exact text, then (unless exact) by a text that contains it, then (unless
     * exact) a list row out of sight; top window first.
     */
    private View find(String target, boolean exactTextOnly) {
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        List<View> views = all();
        for (int pass = 0; pass < 3; pass++) {
            if (pass == 2) {
                View hidden = scrollTo(views, id, target);
                if (hidden != null) {
                    return hidden;
                }
            }
            for (int i = views.size() - 1; i >= 0; i--) {
                View view = views.get(i);
                CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
                boolean match = pass == 0 ? id != 0 && view.getId() == id
                        : pass == 1 ? text != null && text.toString().trim().equals(target)
                        : !exactTextOnly && text != null && text.toString().contains(target);
                if (match && onScreen(view)) {
                    return view;
                }
            }
        }
        // a row out of sight in a list, only when nothing on screen matches
        return exactTextOnly ? null : scrollLists(views, id, target);
    }

    /** A view out of sight in a scrolling page: scrolls it into sight, as a person would. */
    private static View scrollTo(List<View> views, int id, String target) {
        for (View view : views) {
            if (view.isShown() && named(view, id, target)) {
                for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                    if (parent instanceof ScrollView && onScreen((View) parent)) {
                        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                        shadowOf(Looper.getMainLooper()).idle();
                        return view;
                    }
                }
            }
        }
        return null;
    }

    /** A row out of sight in a list on screen: scrolls the list down, then up, until it shows. */
    private static View scrollLists(List<View> views, int id, String target) {
        for (View view : views) {
            if (view instanceof AbsListView && onScreen(view)) {
                AbsListView list = (AbsListView) view;
                for (int direction : new int[]{1, -1}) {
                    while (list.canScrollList(direction)) {
                        list.scrollListBy(direction * Math.max(1, list.getHeight() / 2));
                        for (View row : all(list)) {
                            if (named(row, id, target) && onScreen(row)) {
                                return row;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean named(View view, int id, String target) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        return id != 0 && view.getId() == id || text != null && text.toString().trim().equals(target);
    }

    private static Bundle heard(String... words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        return results;
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The windows on screen: the top activity's and the dialogs and pop-ups over it, bottom first. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            boolean hidden = false;
            for (ActivityController<? extends Activity> below : activities) {
                hidden |= below != activities.peek() && below.get().getWindow().getDecorView() == root;
            }
            if (!hidden && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    private List<View> all() {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        return views;
    }

    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static <T extends View> T first(Class<T> type, View view) {
        for (View candidate : all(view)) {
            if (type.isInstance(candidate)) {
                return type.cast(candidate);
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        System.out.println("\n==== after " + step + (activities.isEmpty() ? "" : " - " + activities.peek().get().getClass().getSimpleName()));
        if (activities.isEmpty()) {
            return;
        }
        List<View> roots = roots();
        View screen = activities.peek().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            System.out.println("-- window " + root.getClass().getSimpleName());
            print(root, "");
            // Each window above the activity is drawn over a fixed colour wash and centred on the
            // screen, wherever the real window would sit.
            if (root != screen) {
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate(Math.max(0, (screen.getWidth() - root.getWidth()) / 2f), Math.max(0, (screen.getHeight() - root.getHeight()) / 2f));
            }
            root.draw(canvas);
            if (root != screen) {
                canvas.restore();
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
            lastToast = toast;
        }
        TextToSpeech latestVoice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        spoken = latestVoice == voice ? spoken : 0;
        voice = latestVoice;
        for (; voice != null && spoken < shadowOf(voice).getSpokenTextList().size(); spoken++) {
            System.out.println("spoken: " + shadowOf(voice).getSpokenTextList().get(spoken));
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            StringBuilder line = new StringBuilder("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                line.append(" [").append(notification.actions[i].title).append("]");
            }
            System.out.println(line);
        }
        File file = new File("target/screens", String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9]+", "_")));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private void print(View view, String indent) {
        if (!onScreen(view)) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            // ids below 0x01000000 are generated, not resources
            line.append(" #").append(view.getId() >>> 24 == 0 ? String.valueOf(view.getId()) : view.getResources().getResourceEntryName(view.getId()));
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) {
            line.append(" \"").append(text.toString().replace("\n", "⏎")).append('"');
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line.append(" [checked]");
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            line.append(" (").append(((ListView) view).getAdapter().getCount()).append(" rows)");
        }
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        System.out.println(line.append(' ').append(bounds.toShortString()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
