package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.bean.SituationalInteractionBean;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.sybelio.library.oralcommunication.ui.SituationalLesson.idle;
import static com.sybelio.library.oralcommunication.ui.SituationalLesson.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the key-words practice of the situational stone s2. */
@RunWith(RobolectricTestRunner.class)
public class SituationalKeyWordsTest {

    private final SituationalLesson lesson = new SituationalLesson("s2");

    @After
    public void tearDown() {
        lesson.close();
    }

    private static SituationalInteractionBean.PackageInfoBean saved() {
        return new Gson().fromJson((String) OralQuestionManager.getInstance().getAnswer("s2keyWords"),
                SituationalInteractionBean.PackageInfoBean.class);
    }

    @Test
    public void eachWordIsStarredThenTheWordsAreSubmitted() {
        InteractiveConversationKeyWordsActivity screen = lesson.start(InteractiveConversationKeyWordsActivity.class, false);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        TextView schedule = screen.findViewById(R.id.second_schedule);
        assertEquals("1/2", schedule.getText().toString());

        say(screen, "banana");
        idle(1500);
        assertEquals(1, saved().keyWords.get(0).star);
        assertEquals(0, pager.getCurrentItem());

        say(screen, "ticket");
        idle(1500);
        assertEquals(3, saved().keyWords.get(0).star);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", schedule.getText().toString());

        say(screen, "return");
        idle(1500);
        View exercise = screen.findViewById(R.id.exercise_iv);
        assertEquals(View.VISIBLE, exercise.getVisibility());
        exercise.performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        ProcessResultBean answer = new Gson().fromJson((String) OralQuestionManager.getInstance().getAnswer("s2WORD"), ProcessResultBean.class);
        assertEquals("WORD", answer.topic_role_id);
        assertEquals(2, answer.student_homework_answers.size());
        assertEquals("s2-w2", answer.student_homework_answers.get(1).dialog_id);
        assertEquals(3, answer.student_homework_answers.get(1).oral_score_details.get(0).get(0).star);
        assertEquals(null, OralQuestionManager.getInstance().getAnswer("s2keyWords"));
    }
}
