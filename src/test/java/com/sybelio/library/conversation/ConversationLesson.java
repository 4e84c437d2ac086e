/*
 * Sets up the state every conversation test needs. It resets the shared OralQuestionManager,
 * starts the home screen with the sample intent so the lesson is loaded, then makes the first
 * stone current. Screens started through start are tracked so that close can tear them down.
 */
package com.sybelio.library.conversation;

import android.app.Activity;
import android.content.Intent;

import com.sybelio.example.HostStart;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.OralCommunicationMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The host's start with the sample lesson, then the conversation stone's screens as [Flow] starts them. */
class ConversationLesson {

    private final List<ActivityController<?>> started = new ArrayList<>();
    final Stone stone;

    ConversationLesson() {
        OralQuestionManager.getInstance().reset();
        start(OralCommunicationMainActivity.class, HostStart.sampleIntent());
        // Read after the home screen has started with the sample intent; the first stone is the
        // one every test uses.
        stone = OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(0);
        OralQuestionManager.getInstance().setCurrentStone(stone);
    }

    /** A screen of stone s1: its question_info and no flags yet. */
    Intent intent(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("question_info", stone.question_info.toString());
        return intent;
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Leaves every screen started, as the learner would by closing them. */
    void close() {
        for (ActivityController<?> controller : started) {
            // Screens already destroyed during the test are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Cleared so a later start and close only touch new screens.
        started.clear();
    }
}
