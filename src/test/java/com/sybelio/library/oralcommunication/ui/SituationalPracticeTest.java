/*
 * Robolectric tests of the situational interaction screen for stone s2. Each test opens the screen
 * through a fresh lesson, waits out the opening 5 s line, and records answers with say. It then
 * checks the progress saved under s2SITUATIONAL_INTERACTION, the bottom bar, the next button and
 * what completing starts or posts. JUnit builds a new instance per test, so each test gets its own
 * lesson, and tearDown closes every screen it opened.
 */
package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.service.PostMan;
import com.sybelio.service.ServiceCenterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.sybelio.library.oralcommunication.ui.SituationalLesson.idle;
import static com.sybelio.library.oralcommunication.ui.SituationalLesson.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The situational practice ("actual combat") of stone s2. */
@RunWith(RobolectricTestRunner.class)
public class SituationalPracticeTest {

    private final SituationalLesson lesson = new SituationalLesson("s2");

    @After
    public void tearDown() {
        lesson.close();
    }

    /**
     * The saved progress is a JSON string in the manager, parsed here with Gson; the tests read
     * the learner's first answer at localDialogs index 1 and the second at index 2.
     */
    private static LocalSecondDialogBean saved() {
        return new Gson().fromJson((String) OralQuestionManager.getInstance().getAnswer("s2SITUATIONAL_INTERACTION"),
                LocalSecondDialogBean.class);
    }

    @Test
    public void theDialogueIsAnsweredRetriedAndSubmitted() {
        SituationalInteractionActivity screen = lesson.start(SituationalInteractionActivity.class, false);
        View bar = screen.findViewById(R.id.interactive_bottom);
        TextView schedule = screen.findViewById(R.id.second_schedule);
        // 6000 ms lets the opening line's 5 s media finish, after which the record bar must be
        // showing.
        idle(6000);
        assertEquals(View.VISIBLE, bar.getVisibility());

        say(screen, "hello there");
        idle(1000);
        assertEquals(1, saved().localDialogs.get(1).star);

        say(screen, "I'd like a ticket to London please");
        // Three stars; 7000 ms covers scoring plus the next line's 5 s media before the following
        // answer.
        idle(7000);
        assertEquals(3, saved().localDialogs.get(2).star);

        say(screen, "a return ticket please");
        idle(1000);
        View complete = screen.findViewById(R.id.complete_lottie);
        assertEquals(View.VISIBLE, complete.getVisibility());
        // Both answers of this dialogue count, so the schedule reads 2/2.
        assertEquals("2/2", schedule.getText().toString());
        complete.performClick();

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(OralResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("s2SITUATIONAL_INTERACTION", result.getStringExtra("question_cache_key"));
        ProcessResultBean answer = new Gson().fromJson(result.getStringExtra("student_answer"), ProcessResultBean.class);
        assertEquals("SENTENCE", answer.topic_role_id);
        // Three recordings give only two answers: the one-star attempt was replaced by its
        // three-star retry, so answer 0 has three stars and answer 1 is dialog s2-d4.
        assertEquals(2, answer.student_homework_answers.size());
        assertEquals(3, answer.student_homework_answers.get(0).oral_score_details.get(0).get(0).star);
        assertEquals("s2-d4", answer.student_homework_answers.get(1).dialog_id);
    }

    @Test
    public void twoStarsEnableNextWhichMovesTheDialogueOn() {
        SituationalInteractionActivity screen = lesson.start(SituationalInteractionActivity.class, false);
        View bar = screen.findViewById(R.id.interactive_bottom);
        View next = screen.findViewById(R.id.bar_next);
        idle(6000);
        assertFalse(next.isEnabled());

        // Five of the seven words: integrity 71, pronunciation 100.
        say(screen, "like a ticket to London");
        idle(1000);
        // Two stars enable next without moving the dialogue on, and the bar stays up.
        assertEquals(2, saved().localDialogs.get(1).star);
        assertTrue(next.isEnabled());
        assertEquals(View.VISIBLE, bar.getVisibility());

        next.performClick();
        // Next hides the bar at once. After 7100 ms the bar is back and line s2-d3 is saved at
        // index 2.
        assertEquals(View.GONE, bar.getVisibility());
        idle(1100 + 6000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3, saved().localDialogs.size());
        assertEquals("s2-d3", saved().localDialogs.get(2).uuid);
    }

    @Test
    public void anEmptyRecordingFailsAndTheLineWaitsForAnAnswer() {
        SituationalInteractionActivity screen = lesson.start(SituationalInteractionActivity.class, false);
        idle(6000);
        // An empty recording shows the toast and saves nothing new, and the line keeps waiting
        // with next disabled.
        say(screen, "");
        idle(1000);
        assertEquals("No speech was heard, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().localDialogs.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.interactive_bottom).getVisibility());
        assertFalse(screen.findViewById(R.id.bar_next).isEnabled());
    }

    @Test
    public void aResultWithoutLinesCountsAsAWrongAnswer() {
        SituationalInteractionActivity screen = lesson.start(SituationalInteractionActivity.class, false);
        idle(6000);
        // Calls the evaluation callback directly with a successful result whose lines array is
        // empty, bypassing the speech engine.
        screen.onEvaluateResult("{\"success\":true,\"result\":{\"score\":0,\"lines\":[]}}");
        idle(1000);
        // An empty lines list is still saved as one star and leaves next disabled.
        assertEquals(1, saved().localDialogs.get(1).star);
        assertFalse(screen.findViewById(R.id.bar_next).isEnabled());
    }

    @Test
    public void homeworkWithAnExtraTagThatIsNotJsonClosesWithoutTheWebView() {
        List<PostMan> opened = new ArrayList<>();
        // The capture records any webview request instead of opening a page.
        ServiceCenterManager.registerService("webview", (context, postMan) -> opened.add(postMan));
        // A role of "other", a last URL and an extra tag put the screen in homework mode.
        OralQuestionManager.getInstance().setRole("other");
        OralQuestionManager.getInstance().setLastUrl("https://host.example.com/homework");
        OralQuestionManager.getInstance().setExtraTag("not json");
        SituationalInteractionActivity screen = lesson.start(SituationalInteractionActivity.class, false);
        idle(6000);
        say(screen, "I'd like a ticket to London please");
        idle(7000);
        say(screen, "a return ticket please");
        idle(1000);
        screen.findViewById(R.id.complete_lottie).performClick();
        // Unregisters the capture before the asserts run, so later tests do not add to this list.
        ServiceCenterManager.registerService("webview", null);

        // An extra tag that is not JSON means nothing is posted to the web view, yet the screen
        // still finishes.
        assertTrue(opened.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aReopenedPracticeShowsTheLinesReached() {
        SituationalInteractionActivity screen = lesson.start(SituationalInteractionActivity.class, false);
        idle(6000);
        say(screen, "I'd like a ticket to London please");
        idle(1000);
        // close destroys the first screen but does not reset the manager, so the saved progress is
        // still there for the reopened screen.
        lesson.close();

        screen = lesson.start(SituationalInteractionActivity.class, false);
        // A short idle lets the reopened list fill from the saved progress.
        idle(100);
        RecyclerView rows = screen.findViewById(R.id.second_ry);
        // The answer, and the clerk's next line which three stars brought on.
        assertEquals(3, rows.getAdapter().getItemCount());
    }
}
