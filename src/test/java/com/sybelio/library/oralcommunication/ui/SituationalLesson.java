/*
 * Test helper that builds the oral communication lesson under Robolectric. The constructor makes
 * every media source report 5000 ms, grants microphone permission, resets the question manager,
 * starts the main activity with the host's sample intent, and then makes the stone with the given
 * id current. Tests then open the stone's screens through start, drive recordings with say and the
 * clock with idle. They must call close afterwards, which destroys every screen start recorded, in
 * the order they were started.
 */
package com.sybelio.library.oralcommunication.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sybelio.example.HostStart;
import com.sybelio.library.engine.SpeechEngine;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host starts the sample lesson; one of its stones is made current and its screens are
 * started as the lesson flow starts them. Every sound and video of the lesson "plays" for 5 s.
 */
final class SituationalLesson {

    /**
     * Holds every controller this lesson built so that close can tear them down. The list is never
     * cleared, so a screen that is already closed is skipped later only because it is already
     * destroyed.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    final Stone stone;

    SituationalLesson(String stoneId) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every source reports a 5000 ms duration with no preparation delay, whatever the
                // data source.
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The manager is reached through getInstance and kept across tests, so it is reset before
        // the main activity loads the sample lesson into it.
        OralQuestionManager.getInstance().reset();
        start(OralCommunicationMainActivity.class, HostStart.sampleIntent(), false);
        Stone found = null;
        // If no id matches, stone stays null and start(screen, hadFinished) fails on
        // stone.question_info. With duplicate ids, the last match wins.
        for (Stone s : OralQuestionManager.getInstance().getMainDoInfo().stone_list) {
            if (s.stone_id.equals(stoneId)) {
                found = s;
            }
        }
        stone = found;
        OralQuestionManager.getInstance().setCurrentStone(stone);
    }

    /** The stone's screen with its question_info and, for a review, had_finished. */
    <T extends Activity> T start(Class<T> screen, boolean hadFinished) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // question_info travels as its JSON text.
        intent.putExtra("question_info", stone.question_info.toString());
        return start(screen, intent, hadFinished);
    }

    <T extends Activity> T start(Class<T> screen, Intent intent, boolean hadFinished) {
        intent.putExtra("had_finished", hadFinished);
        // setup drives the activity through create, start and resume, so its views exist when it
        // is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The learner records: the microphone hears text, the record button is tapped twice. */
    static void say(Activity screen, String text) {
        // The spoken text is primed before the first click starts recording; the second click,
        // 1000 ms of looper time later, ends it.
        SpeechEngine.nextRecordingSays(text);
        screen.findViewById(R.id.record_button).performClick();
        idle(1000);
        screen.findViewById(R.id.record_button).performClick();
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task and delayed message that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void close() {
        for (ActivityController<?> controller : started) {
            // Skips screens that are already destroyed, such as those closed by an earlier call to
            // close.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
