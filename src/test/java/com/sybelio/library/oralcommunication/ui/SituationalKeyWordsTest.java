/*
 * Tests the key-words practice of situational stone s2 through a SituationalLesson helper that
 * opens screens, makes the learner speak and advances time. While practising, the screen keeps its
 * progress under "s2keyWords", and saved decodes that progress to read each word's star and next
 * flag. The exercise button at the end writes the submitted answers under "s2WORD", clears the
 * progress and starts LoadingActivity. The tests cover right, wrong and partial answers, an empty
 * recording, a result without lines, resuming, and review of a finished practice.
 */
package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sybelio.library.oral.timer.ConsumeTimer;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.bean.SituationalInteractionBean;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.sybelio.library.oralcommunication.ui.SituationalLesson.idle;
import static com.sybelio.library.oralcommunication.ui.SituationalLesson.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The key-words practice of the situational stone s2. */
@RunWith(RobolectricTestRunner.class)
public class SituationalKeyWordsTest {

    /**
     * Each test gets its own lesson for stone s2, which is closed after the test.
     */
    private final SituationalLesson lesson = new SituationalLesson("s2");

    @After
    public void tearDown() {
        lesson.close();
    }

    /**
     * The progress is stored as a JSON string in the question manager and decoded here as the
     * stone's package info.
     */
    private static SituationalInteractionBean.PackageInfoBean saved() {
        return new Gson().fromJson((String) OralQuestionManager.getInstance().getAnswer("s2keyWords"),
                SituationalInteractionBean.PackageInfoBean.class);
    }

    @Test
    public void eachWordIsStarredThenTheWordsAreSubmitted() {
        // An earlier screen (the video stone) counted 24 s on the same timer.
        ConsumeTimer.start(2);
        // 24 s of looper time pass on timer 2 before the screen opens.
        idle(24000);
        ConsumeTimer.stop(2);
        InteractiveConversationKeyWordsActivity screen = lesson.start(InteractiveConversationKeyWordsActivity.class, false);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        TextView schedule = screen.findViewById(R.id.second_schedule);
        assertEquals("1/2", schedule.getText().toString());

        say(screen, "banana");
        idle(1500);
        // A wrong word scores 1 star, and the pager stays on the first word.
        assertEquals(1, saved().keyWords.get(0).star);
        assertEquals(0, pager.getCurrentItem());

        say(screen, "ticket");
        idle(1500);
        // The right word replaces that score with 3 stars and turns to the second word.
        assertEquals(3, saved().keyWords.get(0).star);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", schedule.getText().toString());

        say(screen, "return");
        idle(1500);
        View exercise = screen.findViewById(R.id.exercise_iv);
        assertEquals(View.VISIBLE, exercise.getVisibility());
        // After the last word the exercise button appears; tapping it submits the answers and
        // moves on.
        exercise.performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        ProcessResultBean answer = new Gson().fromJson((String) OralQuestionManager.getInstance().getAnswer("s2WORD"), ProcessResultBean.class);
        assertEquals("WORD", answer.topic_role_id);
        // Less than 24000 ms, so the 24 s counted on the earlier screen are not part of this
        // answer's consume time.
        assertTrue(answer.consume_time < 24000);
        assertEquals(2, answer.student_homework_answers.size());
        // One answer per word, in order; the second belongs to s2-w2.
        assertEquals("s2-w2", answer.student_homework_answers.get(1).dialog_id);
        assertEquals(3, answer.student_homework_answers.get(1).oral_score_details.get(0).get(0).star);
        // The progress is removed once the answers are submitted.
        assertNull(OralQuestionManager.getInstance().getAnswer("s2keyWords"));
    }

    @Test
    public void aLowStarAsksAgainOnceAndTwoStarsLetTheLearnerOn() {
        InteractiveConversationKeyWordsActivity screen = lesson.start(InteractiveConversationKeyWordsActivity.class, false);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        View next = screen.findViewById(R.id.bar_next);
        // The next button starts hidden and appears only once the rules allow moving on.
        assertEquals(View.INVISIBLE, next.getVisibility());

        say(screen, "banana");
        idle(1500);
        // After one low star the button is still hidden, and the word must be tried again.
        assertEquals(View.INVISIBLE, next.getVisibility());
        say(screen, "banana");
        idle(1500);
        // A second low star shows the next button, and that flag is saved with the word.
        assertEquals(View.VISIBLE, next.getVisibility());
        assertTrue(saved().keyWords.get(0).isShowNext);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());

        // "return please": every word of the text said, half of what was said in it: 2 stars.
        say(screen, "return please");
        idle(1500);
        assertEquals(2, saved().keyWords.get(1).star);
        // The 2-star answer leaves the pager on the last word, yet the exercise button is offered.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.exercise_iv).getVisibility());
    }

    @Test
    public void anEmptyRecordingFailsWithTheEnginesMessage() {
        InteractiveConversationKeyWordsActivity screen = lesson.start(InteractiveConversationKeyWordsActivity.class, false);
        say(screen, "");
        idle(1500);
        // The engine's message is shown as a toast, and no progress is saved.
        assertEquals("No speech was heard, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(OralQuestionManager.getInstance().getAnswer("s2keyWords"));
        screen.findViewById(R.id.second_back).performClick();
        // Back with the work unfinished opens a dialog first.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aResultWithoutLinesCountsAsAWrongAnswer() {
        InteractiveConversationKeyWordsActivity screen = lesson.start(InteractiveConversationKeyWordsActivity.class, false);
        // The result goes straight into onEvaluateResult, with no recording made.
        screen.onEvaluateResult("{\"success\":true,\"result\":{\"score\":0,\"lines\":[]}}");
        idle(1500);
        assertEquals(1, saved().keyWords.get(0).star);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void aReopenedPracticeResumesAtTheWordReached() {
        InteractiveConversationKeyWordsActivity screen = lesson.start(InteractiveConversationKeyWordsActivity.class, false);
        say(screen, "ticket");
        idle(1500);
        // Closing destroys the screen. The progress it left under s2keyWords makes the reopened
        // screen start on the second word.
        lesson.close();

        screen = lesson.start(InteractiveConversationKeyWordsActivity.class, false);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("2/2", ((TextView) screen.findViewById(R.id.second_schedule)).getText().toString());
    }

    @Test
    public void aFinishedPracticeIsReviewedAndNotSubmittedAgain() {
        JsonObject info = lesson.stone.question_info.deepCopy();
        for (JsonElement word : info.getAsJsonArray("keyWords")) {
            // Every key word gets a stored recording and 3 stars, which makes the practice
            // finished.
            word.getAsJsonObject().addProperty("student_audio", "/recordings/" + word.getAsJsonObject().get("uuid").getAsString() + ".wav");
            word.getAsJsonObject().addProperty("star", 3);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractiveConversationKeyWordsActivity.class);
        intent.putExtra("question_info", info.toString());
        InteractiveConversationKeyWordsActivity screen = lesson.start(InteractiveConversationKeyWordsActivity.class, intent, false);
        // In review the playback bar is shown and the record button's container is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bar_playback).getVisibility());
        assertEquals(View.GONE, ((View) screen.findViewById(R.id.record_button).getParent()).getVisibility());

        // Next moves to the last word, where the exercise button is shown.
        screen.findViewById(R.id.bar_next).performClick();
        View exercise = screen.findViewById(R.id.exercise_iv);
        assertEquals(View.VISIBLE, exercise.getVisibility());
        exercise.performClick();
        assertEquals(LoadingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // LoadingActivity still opens, but nothing is submitted again under s2WORD.
        assertNull(OralQuestionManager.getInstance().getAnswer("s2WORD"));
    }
}
