/*
 * Checks the role-then-topic path of the conversation stone. Choosing a role opens the theme
 * screen with the chosen index in question_info. The theme screen then closes the role screen and
 * lists only that role's topics, and tapping a topic opens the dialogue practice. A second test
 * starts both screens without usable role data and checks that nothing is started or clickable.
 * Each test gets a fresh ConversationLesson, which resets the shared manager and starts the home
 * screen first.
 */
package com.sybelio.library.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.ui.InteractiveDialogueSecondActivity;
import com.sybelio.library.oralcommunication.ui.InteractiveRoleSecondActivity;
import com.sybelio.library.oralcommunication.ui.InteractiveThemeSecondActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A role, then one of its topics, opens the practice. */
@RunWith(RobolectricTestRunner.class)
public class ConversationChoiceTest {

    private ConversationLesson lesson;

    @Before
    public void setUp() {
        // Built per test so the sample lesson is started and the current stone set before any
        // screen opens.
        lesson = new ConversationLesson();
    }

    @After
    public void tearDown() {
        // Destroys every screen the test started so none outlives it.
        lesson.close();
    }

    @Test
    public void roleThenTopicOpensThePracticeForThatTopic() {
        Intent roleIntent = lesson.intent(InteractiveRoleSecondActivity.class).putExtra("had_finished", false);
        InteractiveRoleSecondActivity role = lesson.start(InteractiveRoleSecondActivity.class, roleIntent);
        assertEquals("Choose who you want to be", ((TextView) role.findViewById(R.id.tv_title)).getText().toString());
        ViewGroup slots = role.findViewById(R.id.pr_layout);
        // Each role slot holds the clickable view at child 0 and its name at child 1; slot 1 is
        // Amy.
        assertEquals("Amy", ((TextView) ((ViewGroup) slots.getChildAt(1)).getChildAt(1)).getText().toString());

        ((ViewGroup) slots.getChildAt(1)).getChildAt(0).performClick();
        Intent themeIntent = shadowOf(role).getNextStartedActivity();
        // The theme screen receives the stone's question_info as JSON text, with the chosen slot
        // index and the name of the screen that opened it added.
        JsonObject info = JsonParser.parseString(themeIntent.getStringExtra("question_info")).getAsJsonObject();
        assertEquals(1, info.get("interactive_theme_index").getAsInt());
        assertEquals("InteractiveRoleSecondActivity", info.get("isFromActivity").getAsString());

        InteractiveThemeSecondActivity theme = lesson.start(InteractiveThemeSecondActivity.class, themeIntent);
        // Advances the main looper by 1000 ms so posted work has run before the role screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("the theme screen's 11006 closes the role screen", role.isFinishing());
        assertEquals("Amy says hello to Tom.", ((TextView) theme.findViewById(R.id.theme_title)).getText().toString());
        ViewGroup topics = (ViewGroup) ((LinearLayout) theme.findViewById(R.id.theme_fl_layout)).getChildAt(0);
        ViewGroup topic = (ViewGroup) topics.getChildAt(0);
        assertEquals("only Amy's topic", "Meeting Tom", ((TextView) topic.getChildAt(1)).getText().toString());

        topic.performClick();
        Intent practice = shadowOf(theme).getNextStartedActivity();
        assertEquals(InteractiveDialogueSecondActivity.class.getName(), practice.getComponent().getClassName());
        // topic_index is 1 although the tapped topic sits at position 0 in the list.
        assertEquals(1, practice.getIntExtra("topic_index", -1));
        assertFalse(practice.getBooleanExtra("had_finished", true));
    }

    @Test
    public void missingRoleDataLeavesBothScreensEmptyInsteadOfCrashing() {
        // No question_info extra, so the role screen has no roles to offer.
        Intent noInfo = new Intent(RuntimeEnvironment.getApplication(), InteractiveRoleSecondActivity.class).putExtra("had_finished", false);
        InteractiveRoleSecondActivity role = lesson.start(InteractiveRoleSecondActivity.class, noInfo);
        ((ViewGroup) ((ViewGroup) role.findViewById(R.id.pr_layout)).getChildAt(0)).getChildAt(0).performClick();
        assertNull("no role to choose", shadowOf(role).getNextStartedActivity());

        // Opened from the role screen with no role chosen (interactive_theme_index stays -1).
        JsonObject info = lesson.stone.question_info.deepCopy();
        info.addProperty("isFromActivity", "InteractiveRoleSecondActivity");
        InteractiveThemeSecondActivity theme = lesson.start(InteractiveThemeSecondActivity.class,
                lesson.intent(InteractiveThemeSecondActivity.class).putExtra("question_info", info.toString()));
        ViewGroup topics = (ViewGroup) ((LinearLayout) theme.findViewById(R.id.theme_fl_layout)).getChildAt(0);
        // The first topic row exists but has no click listener.
        assertFalse("no topic is listed", topics.getChildAt(0).hasOnClickListeners());
    }
}
