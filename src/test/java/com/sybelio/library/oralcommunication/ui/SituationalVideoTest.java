package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.sybelio.exoplayer.ExoPlayerManager;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.customview.VideoAnswerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.sybelio.library.oralcommunication.ui.SituationalLesson.idle;
import static com.sybelio.library.oralcommunication.ui.SituationalLesson.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the video interaction of stone s3 (cues at 2 s "record" and 4 s "select", 5 s long). */
@RunWith(RobolectricTestRunner.class)
public class SituationalVideoTest {

    private final SituationalLesson lesson = new SituationalLesson("s3");

    @After
    public void tearDown() {
        lesson.close();
    }

    @Test
    public void theVideoWaitsAtEachCueAndTheEndSubmits() {
        VideoInteractionActivity screen = lesson.start(VideoInteractionActivity.class, false);
        VideoAnswerView answerView = screen.findViewById(R.id.answer_view);
        idle(3000);
        assertFalse(ExoPlayerManager.getInstance().isPlaying());
        assertEquals(View.VISIBLE, answerView.getVisibility());
        assertEquals("What does the boy want?", answerView.getTitle());

        say(screen, "I do not know");
        idle(1500);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse(ExoPlayerManager.getInstance().isPlaying());

        say(screen, "He wants a red balloon");
        idle(1500);
        assertTrue(ExoPlayerManager.getInstance().isPlaying());
        assertEquals(View.GONE, answerView.getVisibility());

        idle(2000);
        assertFalse(ExoPlayerManager.getInstance().isPlaying());
        assertEquals("Where are they?", answerView.getTitle());
        ((ViewGroup) answerView.getChildAt(1)).getChildAt(0).performClick();
        idle(3000);

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(OralResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("s3", result.getStringExtra("question_cache_key"));
        ProcessResultBean answer = new Gson().fromJson(result.getStringExtra("student_answer"), ProcessResultBean.class);
        assertEquals(1, answer.student_homework_answers.size());
        assertEquals("s3-c1", answer.student_homework_answers.get(0).dialog_id);
        assertEquals(3, answer.student_homework_answers.get(0).oral_score_details.get(0).get(0).star);
    }
}
