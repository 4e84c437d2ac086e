/*
 * Drives the sample picture book the way a reader would: in portrait, in landscape, and as
 * homework with a web-view service registered. Each test gets its book from sampleBook and opens
 * it with start. It then waits on overlays and views through the support helpers while the looper
 * clock is advanced. record gives the speech engine a sentence and waits out the scoring. The
 * first test follows the data to the end, where the Intent the finish button starts carries the
 * stone id, the cache key and the answers as JSON.
 */
package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.customview.ChoiceQuestionViewLandscape;
import com.sybelio.library.oralcommunication.customview.ChoiceQuestionViewPortrait;
import com.sybelio.library.oralcommunication.customview.DialogueBubbleView;
import com.sybelio.library.oralcommunication.customview.SortedHotSpot;
import com.sybelio.library.oralcommunication.customview.UnsortedHotSpot;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.service.PostMan;
import com.sybelio.service.ServiceCenterManager;
import com.sybelio.utils.GsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.sybelio.library.oralcommunication.ui.PictureBookTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading the sample picture book through to the result. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookActivityTest {

    @After
    public void closeScreens() {
        // The third test registers a webview service that collects posts. Setting it back to null
        // here keeps that service from reaching later tests.
        ServiceCenterManager.registerService("webview", null);
        // Destroys every screen the test opened and resets the audio and the question manager, so
        // no stored progress carries over.
        endAll();
    }

    @Test
    public void readsTheBookAnswersAndSubmits() {
        ActivityController<PictureBookActivity> controller = start(sampleBook(), false);
        PictureBookActivity activity = controller.get();
        TextView pageNumber = activity.findViewById(R.id.tv_page);
        // The counter reads current page over total, counted from 1; the sample book has two
        // pages.
        assertEquals("1/2", pageNumber.getText().toString());

        // Page 1: the paragraph is read out as a note, then the hot spot waits for a tap.
        waitUntil("the paragraph", () -> overlays(activity, DialogueBubbleView.class).size() == 1);
        // Page 1 runs in a fixed order: first the paragraph bubble, then a single sorted hot spot.
        // The choice question only appears after that hot spot is tapped.
        waitUntil("the hot spot", () -> overlays(activity, SortedHotSpot.class).size() == 1);
        overlays(activity, SortedHotSpot.class).get(0).performClick();
        waitUntil("the choice question", () -> shown(activity, R.id.choice_question));
        // After the tap, one unsorted hot spot stays on the overlay layer next to the question.
        assertEquals(1, overlays(activity, UnsortedHotSpot.class).size());
        assertTrue(shownOnPage(activity, R.id.qusetion_layout));
        // Tapping the bubble now opens its dialogue.
        DialogueBubbleView bubble = overlays(activity, DialogueBubbleView.class).get(0);
        bubble.findViewById(R.id.bubble_layout).performClick();
        assertTrue(bubble.isExpanded());

        // A wrong choice is only noted; the right one turns the page.
        ChoiceQuestionViewPortrait choice = activity.findViewById(R.id.choice_question);
        // In the sample question, child 0 is a wrong option and child 1 the right one. The 500 ms
        // give a page turn time to begin, so a pager still at index 0 shows that none did.
        choice.getChildAt(0).performClick();
        idle(500);
        assertTrue(shown(activity, R.id.choice_question));
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.custom_viewpager)).getCurrentItem());
        choice.getChildAt(1).performClick();
        waitUntil("page 2", () -> "2/2".equals(pageNumber.getText().toString()));
        idle(300);
        assertFalse(shown(activity, R.id.choice_question));

        // Page 2 asks for a spoken answer: right gives 3 stars and the finish button, wrong 1 star
        // and the example, played.
        waitUntil("the record question", () -> activity.findViewById(R.id.record_button).isEnabled()
                && shownOnPage(activity, R.id.qusetion_layout));
        // The right sentence scores 3 stars, so the answer shows, the example stays hidden and the
        // next button appears.
        record(activity, "The sun is yellow");
        assertTrue(shownOnPage(activity, R.id.my_answer));
        assertFalse(shownOnPage(activity, R.id.example_layout));
        assertTrue(bottomBar(activity).getNextButton().getVisibility() == View.VISIBLE);
        // A wrong sentence then replaces that answer with 1 star, and the example sentence is
        // shown.
        record(activity, "The moon is blue");
        assertTrue(shownOnPage(activity, R.id.example_sentence));

        bottomBar(activity).getNextButton().performClick();
        waitUntil("the finish button", () -> shown(activity, R.id.iv_finish));
        activity.findViewById(R.id.iv_finish).performClick();

        // getNextStartedActivity returns the Intent that the finish button started.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(OralResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("key_screen_mode", -1));
        // The cache key ends with the stone id s4 that sampleBook made current.
        assertEquals("u1_lesson1 s4", result.getStringExtra("question_cache_key"));
        ProcessResultBean answer = GsonUtils.getGsson().fromJson(result.getStringExtra("student_answer"), ProcessResultBean.class);
        assertEquals("s4", answer.stone_id);
        // Only the spoken answer of page 2 is sent; the choice on page 1 adds no entry.
        assertEquals(1, answer.student_homework_answers.size());
        ProcessResultBean.StudentHomeworkAnswersBean page2 = answer.student_homework_answers.get(0);
        assertEquals("pb-q2", page2.dialog_id);
        // The star is 1, not 3, because the later wrong recording replaced the right one. The last
        // attempt is the one submitted.
        assertEquals(1, page2.oral_score_details.get(0).get(0).star);
    }

    @Test
    public void landscapeBookReadsTheSameWay() {
        JsonObject book = sampleBook();
        // Only the screenMode field changes. The same pages then use ChoiceQuestionViewLandscape
        // and request landscape orientation.
        book.getAsJsonObject("questionContent").getAsJsonObject("pictureBooks").addProperty("screenMode", "landscape");
        ActivityController<PictureBookActivity> controller = start(book, false);
        PictureBookActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        waitUntil("the hot spot", () -> overlays(activity, SortedHotSpot.class).size() == 1);
        overlays(activity, SortedHotSpot.class).get(0).performClick();
        waitUntil("the choice question", () -> shown(activity, R.id.choice_question));
        ChoiceQuestionViewLandscape choice = activity.findViewById(R.id.choice_question);
        choice.getChildAt(1).performClick();
        waitUntil("page 2", () -> "2/2".equals(((TextView) activity.findViewById(R.id.tv_page)).getText().toString()));
    }

    @Test
    public void homeworkWithAnExtraTagThatIsNotJsonClosesWithoutTheWebView() {
        JsonObject book = sampleBook();
        final List<PostMan> posts = new ArrayList<>();
        // Every PostMan the service receives goes into posts, so an empty list at the end shows
        // that nothing was sent to the web view.
        ServiceCenterManager.registerService("webview", (context, postMan) -> posts.add(postMan));
        OralQuestionManager.getInstance().setRole("other");
        OralQuestionManager.getInstance().setLastUrl("https://host.example.com/homework");
        // Homework state: the role "other", a last URL and an extra tag that is not valid JSON.
        OralQuestionManager.getInstance().setExtraTag("not json");
        PictureBookActivity activity = start(book, false).get();
        waitUntil("the hot spot", () -> overlays(activity, SortedHotSpot.class).size() == 1);
        overlays(activity, SortedHotSpot.class).get(0).performClick();
        waitUntil("the choice question", () -> shown(activity, R.id.choice_question));
        ((ChoiceQuestionViewPortrait) activity.findViewById(R.id.choice_question)).getChildAt(1).performClick();
        waitUntil("the record question", () -> activity.findViewById(R.id.record_button).isEnabled()
                && shownOnPage(activity, R.id.qusetion_layout));
        // A result without lines (a silent recording) scores like a wrong answer.
        activity.onEvaluateResult("{\"success\":true,\"result\":{\"score\":0,\"lines\":[]}}");
        // 1900 ms is the same wait that record allows after scoring for the result to be shown.
        idle(1900);
        assertTrue(shownOnPage(activity, R.id.example_sentence));
        // A right answer follows the silent one, and the next button then leads to the finish
        // button.
        record(activity, "The sun is yellow");
        bottomBar(activity).getNextButton().performClick();
        waitUntil("the finish button", () -> shown(activity, R.id.iv_finish));
        activity.findViewById(R.id.iv_finish).performClick();

        // Nothing was posted and the activity is finishing, so the screen closed without going
        // through the web view.
        assertTrue(posts.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
