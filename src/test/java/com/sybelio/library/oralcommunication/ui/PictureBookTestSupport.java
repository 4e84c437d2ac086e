/*
 * Helpers that set up and drive PictureBookActivity under Robolectric. sampleBook loads the sample
 * lesson through the main screen, makes stone s4 current and returns its question JSON. start
 * opens the picture book with that JSON and records the controller; endAll destroys every recorded
 * controller and resets the shared managers. Time moves only through the main looper: waitUntil
 * and idle advance it, and record clicks the record button twice around fixed delays. The view
 * lookups look in the visible page fragment and its overlay layer.
 */
package com.sybelio.library.oralcommunication.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.sybelio.example.HostStart;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.engine.SpeechEngine;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.customview.InteractiveBottomBar;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the picture book the way the lesson does and drives it like a reader. */
final class PictureBookTestSupport {

    private PictureBookTestSupport() {
    }

    /** The home screen loads the sample lesson; its picture book stone becomes the current one. */
    static JsonObject sampleBook() {
        // Grants the recording permission before any screen runs, since the record tests need it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every audio "plays" for 400 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // setup runs the main screen through its lifecycle. The lesson is then read back from the
        // question manager.
        Robolectric.buildActivity(OralCommunicationMainActivity.class, HostStart.sampleIntent()).setup();
        for (Stone stone : OralQuestionManager.getInstance().getMainDoInfo().stone_list) {
            if ("s4".equals(stone.stone_id)) {
                OralQuestionManager.getInstance().setCurrentStone(stone);
                // Returns a deep copy, so tests that edit the book's JSON leave the stone's own
                // question_info unchanged.
                return stone.question_info.deepCopy();
            }
        }
        throw new AssertionError("no picture book in the sample lesson");
    }

    /**
     * This list is static and shared by all tests; endAll empties it after each one.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    static ActivityController<PictureBookActivity> start(JsonObject questionInfo, boolean hadFinished) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBookActivity.class)
                .putExtra("question_info", questionInfo.toString())
                .putExtra("had_finished", hadFinished);
        ActivityController<PictureBookActivity> controller = Robolectric.buildActivity(PictureBookActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Closes the screens a test opened, so that no page keeps listening to the events. */
    static void endAll() {
        for (ActivityController<?> controller : started) {
            // Skips controllers a test has already destroyed itself, as the progress test does.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        AudioPlayManager.getInstance().stopAllAudio();
        // Resetting the question manager drops the stored answers, so each test starts with no
        // progress.
        OralQuestionManager.getInstance().reset();
    }

    /** Lets the clock run (and the image threads work) until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // At most 400 rounds of 50 ms, or 20 s of looper time. The real 5 ms sleep between rounds
        // gives background threads, such as image loading, time to deliver.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The failure message names what was being waited for.
        fail("timed out waiting for " + what);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The page the reader sees. */
    static View page(FragmentActivity activity) {
        // The first fragment with its user-visible hint set and a view is taken as the page being
        // read.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Checks only the direct children of the pf_layer layer, in child order.
     */
    static <T extends View> List<T> overlays(FragmentActivity activity, Class<T> type) {
        ViewGroup layer = page(activity).findViewById(R.id.pf_layer);
        List<T> found = new ArrayList<>();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (type.isInstance(layer.getChildAt(i))) {
                found.add(type.cast(layer.getChildAt(i)));
            }
        }
        return found;
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns false when the activity has no such view. shownOnPage, by contrast, expects the
        // id to exist on the page.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    static boolean shownOnPage(FragmentActivity activity, int id) {
        return page(activity).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The reader says the sentence into the record button; the score arrives and is shown. */
    static void record(PictureBookActivity activity, String sentence) {
        // Sets what the next recording will say before the first click starts recording.
        SpeechEngine.nextRecordingSays(sentence);
        View button = activity.findViewById(R.id.record_button);
        button.performClick();
        // 800 ms of recording, then the second click stops it. The wait after that covers the
        // engine's evaluate delay plus 1900 ms for the score to be shown.
        idle(800);
        button.performClick();
        idle(SpeechEngine.EVALUATE_DELAY_MS + 1900);
    }

    static InteractiveBottomBar bottomBar(Activity activity) {
        return activity.findViewById(R.id.record_bottom_layout);
    }
}
