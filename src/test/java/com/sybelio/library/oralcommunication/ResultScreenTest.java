/*
 * Opens the result screen with a submitted answer after the home has started a stone. It checks
 * that the stone is finished with stars, the cached answer is dropped, and the result button moves
 * the session to the next stone and back to the home. answer builds the submitted JSON, and the
 * static star rule is also checked on its own. The singleton is reset after each test.
 */
package com.sybelio.library.oralcommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sybelio.example.HostStart;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.OralCommunicationMainActivity;
import com.sybelio.library.oralcommunication.ui.OralResultActivity;
import com.sybelio.library.oralmvp.presenter.OralResultPresenterImpl;
import com.sybelio.utils.GsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screen stars the submitted answer and leads on to the next stone. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    @After
    public void tearDown() {
        OralQuestionManager.getInstance().reset();
    }

    /**
     * Builds a result for stone s1 with one homework answer per argument. Each answer has one row
     * of two score details: the first with star 1, the second with the given star, so an answer's
     * best star is max(1, given).
     */
    private static String answer(int... stars) {
        StringBuilder json = new StringBuilder("{\"stone_id\":\"s1\",\"student_homework_answers\":[");
        for (int i = 0; i < stars.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"oral_score_details\":[[{\"star\":1},{\"star\":")
                    .append(stars[i]).append("}]]}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void resultStarsTheStoneAndLeadsToTheNextStonesCard() {
        OralCommunicationMainActivity home = HomeScreenTest.launch(HostStart.sampleIntent()).get();
        // Pressing the button of card 0 starts stone s1. The answer cached under the key later
        // passed as question_cache_key should be removed by the result screen.
        home.findViewById(R.id.oral_main_card_btn_layout).performClick();
        OralQuestionManager.getInstance().putAnswer("s1second", "{}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OralResultActivity.class);
        intent.putExtra("student_answer", answer(3, 2));
        intent.putExtra("question_cache_key", "s1second");
        OralResultActivity result = Robolectric.buildActivity(OralResultActivity.class, intent).setup().get();

        // The stone's stars follow the rule tested below: best stars 3 and 2 average 2.5, which
        // comes out as 3.
        assertTrue(OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(0).is_finished);
        assertEquals(3, OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(0).star);
        assertNull(OralQuestionManager.getInstance().getAnswer("s1second"));
        assertTrue(OralQuestionManager.getInstance().isDirty());
        TextView button = result.findViewById(R.id.oral_result_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.oral_back_btn).getVisibility());

        // The button moves the current index to 1 (s2), starts the home and finishes the result
        // screen.
        button.performClick();
        assertEquals(1, OralQuestionManager.getInstance().getCurrentIndex());
        assertEquals("s2", OralQuestionManager.getInstance().getCurrentStone().stone_id);
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(OralCommunicationMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void starRuleAveragesEachAnswersBestStar() {
        // A null result gives 0; an empty result with no answers gives 3.
        assertEquals(0, OralResultPresenterImpl.getStar(null));
        assertEquals(3, OralResultPresenterImpl.getStar(new ProcessResultBean()));
        // Best stars 3, 1 and 2 average exactly 2.
        assertEquals(2, OralResultPresenterImpl.getStar(GsonUtils.getGsson().fromJson(answer(3, 1, 2), ProcessResultBean.class)));
        // The fixed first detail gives each answer at least star 1, so the best stars are 1, 1 and
        // 1, which average 1.
        assertEquals(1, OralResultPresenterImpl.getStar(GsonUtils.getGsson().fromJson(answer(0, 1, 1), ProcessResultBean.class)));
    }

    @Test
    public void lastStoneHidesBackAndGoesHome() {
        HomeScreenTest.launch(HostStart.sampleIntent());
        OralQuestionManager manager = OralQuestionManager.getInstance();
        // On the last stone there is no next stone: the back button is hidden and the result
        // button leaves the current stone at s4.
        manager.setCurrentStone(manager.getMainDoInfo().stone_list.get(3));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OralResultActivity.class);
        intent.putExtra("student_answer", answer(1));
        OralResultActivity result = Robolectric.buildActivity(OralResultActivity.class, intent).setup().get();
        assertEquals(View.GONE, result.findViewById(R.id.oral_back_btn).getVisibility());
        result.findViewById(R.id.oral_result_btn).performClick();
        assertEquals("s4", manager.getCurrentStone().stone_id);
    }
}
