/*
 * Checks the rules of PictureBookActivity one at a time: saved progress and reopening, stored and
 * reviewed answers, question order within a section, scoring of recordings, pause and resume, and
 * the ways out. Progress is read back from OralQuestionManager under the cache key and decoded as
 * PictureBookInfo.ProgressBean, so the tests also fix that JSON shape. Several tests reorder or
 * extend the sample book's JSON before start. Others send EventCenterManager events straight to
 * the screen and check the view each event changes. endAll after every test destroys the screens,
 * so no page that is still listening receives the next test's events.
 */
package com.sybelio.library.oralcommunication.ui;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.PictureBookInfo;
import com.sybelio.library.oralcommunication.bean.PictureBookShowChoiceLayoutBean;
import com.sybelio.library.oralcommunication.bean.PictureBookShowRecordLayoutBean;
import com.sybelio.library.oralcommunication.customview.ChoiceQuestionViewPortrait;
import com.sybelio.library.oralcommunication.customview.DialogueBubbleView;
import com.sybelio.library.oralcommunication.customview.SortedHotSpot;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static com.sybelio.library.oralcommunication.ui.PictureBookTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the picture book rests on. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookRulesTest {

    @After
    public void closeScreens() {
        endAll();
    }

    /**
     * The key under which the book's progress is stored and read back; it is the same key the
     * result Intent carries.
     */
    private static final String CACHE_KEY = "u1_lesson1 s4";

    /**
     * The pager index starts at 0, so the page showing "2/2" is index 1.
     */
    private static int currentPage(PictureBookActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.custom_viewpager)).getCurrentItem();
    }

    /**
     * Reads page 1 of the sample book: wait for its single sorted hot spot, tap it, then wait
     * until the choice question is shown.
     */
    private static void readToChoice(PictureBookActivity activity) {
        waitUntil("the hot spot", () -> overlays(activity, SortedHotSpot.class).size() == 1);
        overlays(activity, SortedHotSpot.class).get(0).performClick();
        waitUntil("the choice question", () -> shown(activity, R.id.choice_question));
    }

    @Test
    public void pageProgressIsKeptAndTheBookReopensWhereItWasLeft() {
        JsonObject book = sampleBook();
        ActivityController<PictureBookActivity> first = start(book, false);
        readToChoice(first.get());
        ((ChoiceQuestionViewPortrait) first.get().findViewById(R.id.choice_question)).getChildAt(1).performClick();
        waitUntil("page 2", () -> currentPage(first.get()) == 1);
        // The first screen is destroyed before the progress is read. The second screen then opens
        // from that stored data alone.
        first.pause().stop().destroy();

        PictureBookInfo.ProgressBean saved = GsonUtils.getGsson().fromJson(
                (String) OralQuestionManager.getInstance().getAnswer(CACHE_KEY), PictureBookInfo.ProgressBean.class);
        // Page 1 is done after its right choice; page 2 has been reached but not finished.
        assertTrue(saved.pictureBookProgressList.get(0).isPageDone);
        assertFalse(saved.pictureBookProgressList.get(1).isPageDone);

        ActivityController<PictureBookActivity> second = start(book, false);
        // The reopened book starts at index 1, so the counter reads 2/2 before any reading.
        assertEquals(1, currentPage(second.get()));
        assertEquals("2/2", ((TextView) second.get().findViewById(R.id.tv_page)).getText().toString());
    }

    @Test
    public void anAnswerGivenBeforeIsShownWithTheNextButton() {
        JsonObject book = sampleBook();
        // Stored progress: page 1 is done with no answers, and page 2 holds a 2-star answer for
        // pb-q2 with its audio file.
        OralQuestionManager.getInstance().putAnswer(CACHE_KEY, "{\"pictureBookProgressList\":[{\"isPageDone\":true,\"answerBeanList\":[]},"
                + "{\"answerBeanList\":[{\"dialogId\":\"pb-q2\",\"myAudioUrl\":\"file:///tmp/answer.wav\",\"starNumber\":2}]}]}");
        ActivityController<PictureBookActivity> controller = start(book, false);
        PictureBookActivity activity = controller.get();
        assertEquals(1, currentPage(activity));
        waitUntil("the answer", () -> shownOnPage(activity, R.id.my_answer));
        // Two stars: the example is offered, not played; the page may be left at once.
        assertTrue(shownOnPage(activity, R.id.example_layout));
        assertFalse(shownOnPage(activity, R.id.example_sentence));
        // The stored answer alone is enough to show the next button; no new recording is made.
        waitUntil("the next button", () -> bottomBar(activity).getNextButton().getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aPageMarkedFinishedWithoutProgressDataGoesOnToItsEnd() {
        JsonObject book = sampleBook();
        JsonArray pages = book.getAsJsonObject("questionContent").getAsJsonObject("pictureBooks").getAsJsonArray("pages");
        // Removing the first page and appending it swaps the two pages. [p1, p2] becomes [p2, p1],
        // so the record page is index 0 and the choice page index 1.
        pages.add(pages.remove(0));
        // The progress has an empty object for the first page and null for the second; the book
        // must still open and run.
        OralQuestionManager.getInstance().putAnswer(CACHE_KEY, "{\"pictureBookProgressList\":[{},null]}");
        PictureBookActivity activity = start(book, false).get();
        idle(100);
        // As pageEventsReachTheScreen shows, event 11018 moves the pager to index 1. That is where
        // the choice page's hot spot appears after the swap.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11018));
        waitUntil("the hot spot", () -> overlays(activity, SortedHotSpot.class).size() == 1);
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11022));
        // Tapping the hot spot on this last page leads on to the finish button.
        overlays(activity, SortedHotSpot.class).get(0).performClick();
        waitUntil("the finish button", () -> shown(activity, R.id.iv_finish));
    }

    @Test
    public void choicesGoOnThroughTheSectionThenTurnThePage() {
        JsonObject book = sampleBook();
        JsonArray questions = book.getAsJsonObject("questionContent").getAsJsonObject("pictureBooks").getAsJsonArray("pages")
                .get(0).getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("questions");
        // Appends a second select question to the same section of page 1. It has three options,
        // and the first is right.
        questions.add(JsonParser.parseString("{\"contentType\":\"select\",\"uuid\":\"pb-q1b\",\"contentText\":\"Who has the ball?\","
                + "\"options\":[{\"text\":\"Tom\",\"isRight\":true},{\"text\":\"Ann\"},{\"text\":\"Ben\"}]}"));
        ActivityController<PictureBookActivity> controller = start(book, false);
        PictureBookActivity activity = controller.get();
        readToChoice(activity);
        ChoiceQuestionViewPortrait choice = activity.findViewById(R.id.choice_question);
        // The first question has two options, one child view each.
        assertEquals(2, choice.getChildCount());

        choice.getChildAt(0).performClick();
        idle(500);
        assertEquals(2, choice.getChildCount());
        // Child 1 is right, but it is not the section's last question. The view is refilled with
        // the three options of the added question while the pager stays at index 0.
        choice.getChildAt(1).performClick();
        // Not the section's last question: the page goes on to the next one.
        waitUntil("the second question", () -> choice.getChildCount() == 3 && shown(activity, R.id.choice_question));
        assertEquals(0, currentPage(activity));
        // Option 0 of the added question is right, and as the section's last question it turns the
        // page.
        choice.getChildAt(0).performClick();
        waitUntil("page 2", () -> currentPage(activity) == 1);
    }

    @Test
    public void aPageWithoutARecordQuestionTakesNoRecordingAndOffersNoNext() {
        PictureBookActivity activity = start(sampleBook(), false).get();
        readToChoice(activity);
        // Page 1 has only a choice, so the record button stays disabled and no next button shows.
        assertFalse(activity.findViewById(R.id.record_button).isEnabled());
        assertFalse(bottomBar(activity).getNextButton().getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aWrongAnswerMayBeTriedAgainAndThreeStarsTurnThePage() {
        JsonObject book = sampleBook();
        JsonArray pages = book.getAsJsonObject("questionContent").getAsJsonObject("pictureBooks").getAsJsonArray("pages");
        // The same swap as above, so the record question comes first.
        pages.add(pages.remove(0));
        ActivityController<PictureBookActivity> controller = start(book, false);
        PictureBookActivity activity = controller.get();
        waitUntil("the record question", () -> activity.findViewById(R.id.record_button).isEnabled()
                && shownOnPage(activity, R.id.qusetion_layout));
        // A first answer that is wrong must be tried again: no next button, the example plays.
        record(activity, "The moon is blue");
        // The example plays after the wrong first try; the next button stays hidden and the page
        // does not turn.
        assertTrue(shownOnPage(activity, R.id.example_sentence));
        assertFalse(bottomBar(activity).getNextButton().getVisibility() == android.view.View.VISIBLE);
        assertEquals(0, currentPage(activity));

        // The retry with the right sentence scores 3 stars and turns to the choice page on its
        // own.
        record(activity, "The sun is yellow");
        waitUntil("page 2", () -> currentPage(activity) == 1);
        assertFalse("the turned page asks no recording", activity.findViewById(R.id.record_button).isEnabled());
        PictureBookInfo.ProgressBean saved = GsonUtils.getGsson().fromJson(
                (String) OralQuestionManager.getInstance().getAnswer(CACHE_KEY), PictureBookInfo.ProgressBean.class);
        // One entry remains for the page. The 3-star retry replaced the wrong first try instead of
        // being added after it.
        assertEquals(1, saved.pictureBookProgressList.get(0).answerBeanList.size());
        assertEquals(3, saved.pictureBookProgressList.get(0).answerBeanList.get(0).starNumber);
        assertEquals("pb-q2", saved.pictureBookProgressList.get(0).answerBeanList.get(0).dialogId);
    }

    @Test
    public void pageEventsReachTheScreen() {
        ActivityController<PictureBookActivity> controller = start(sampleBook(), false);
        PictureBookActivity activity = controller.get();
        // Lets the first page settle before the events are sent, which happens synchronously.
        idle(100);

        // Event 11012 with a choice bean shows the choice view and hides the page counter.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11012, new PictureBookShowChoiceLayoutBean(
                Collections.singletonList(new PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean.OptionsBean()), true)));
        assertTrue(shown(activity, R.id.choice_question));
        assertFalse(shown(activity, R.id.tv_page));

        // Event 11011 with a record bean enables the record button and keeps the voice JSON
        // exactly as given, which getVoiceInfoJson returns.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11011, new PictureBookShowRecordLayoutBean(
                "{\"id\":\"pb-q2\",\"voiceText\":\"The sun is yellow\"}", "Say it", "Next", false, "pb-q2", -1, false, null)));
        assertTrue(activity.findViewById(R.id.record_button).isEnabled());
        assertEquals("{\"id\":\"pb-q2\",\"voiceText\":\"The sun is yellow\"}", activity.getVoiceInfoJson());

        // Event 11018 moves the pager to index 1.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11018));
        assertEquals(1, currentPage(activity));

        // After event 11019, the finish button is shown within 600 ms.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11019));
        idle(600);
        assertTrue(shown(activity, R.id.iv_finish));
    }

    @Test
    public void scrollFollowsThePageState() {
        ActivityController<PictureBookActivity> controller = start(sampleBook(), false);
        PictureBookActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.custom_viewpager);
        idle(100);
        // Event 11013 carries a boolean: false stops a swipe from turning the page, true lets it
        // through.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11013, false));
        assertFalse(swipe(pager));
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11013, true));
        assertTrue(swipe(pager));
    }

    /**
     * Simulates a right-to-left drag across the pager and reports whether the pager ended on the
     * second page.
     */
    private static boolean swipe(ViewPager pager) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The drag starts at 90% of the width, at half height. Ten moves of 8% each, 10 ms apart,
        // come next, and the finger lifts at 10% of the width. That is a drag of 80% of the width
        // in 120 ms.
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
        // One second of looper time lets the pager finish its settling scroll before the index is
        // read.
        idle(1000);
        return pager.getCurrentItem() == 1;
    }

    @Test
    public void reviewShowsTheStoredAnswersAndLeavesWithoutAsking() {
        JsonObject book = sampleBook();
        JsonObject question = book.getAsJsonObject("questionContent").getAsJsonObject("pictureBooks").getAsJsonArray("pages")
                .get(1).getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("questions")
                .get(0).getAsJsonObject();
        // Gives page 2's question a stored recording and 1 star. With had_finished true, the book
        // opens for review.
        question.addProperty("studentAudio", "file:///tmp/answer.wav");
        question.addProperty("starNumber", 1);
        ActivityController<PictureBookActivity> controller = start(book, true);
        PictureBookActivity activity = controller.get();
        idle(500);
        assertEquals(0, currentPage(activity));
        // Review starts at index 0 with no hot spot, so no reading runs.
        assertTrue(overlays(activity, SortedHotSpot.class).isEmpty());
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11018));
        waitUntil("the stored answer", () -> shownOnPage(activity, R.id.my_answer));
        assertTrue(shownOnPage(activity, R.id.example_layout));
        // Nothing is written under the cache key during review.
        assertNull(OralQuestionManager.getInstance().getAnswer(CACHE_KEY));
        // In review, back closes the screen without a confirmation dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageLeftHalfReadIsShownAgainFromItsStart() {
        ActivityController<PictureBookActivity> controller = start(sampleBook(), false);
        PictureBookActivity activity = controller.get();
        waitUntil("the paragraph", () -> overlays(activity, DialogueBubbleView.class).size() == 1);
        // Pausing clears the page's overlays. On resume the page is read again from its start, so
        // the bubble returns before the hot spot.
        controller.pause();
        assertTrue(overlays(activity, DialogueBubbleView.class).isEmpty());
        controller.resume();
        waitUntil("the hot spot", () -> overlays(activity, SortedHotSpot.class).size() == 1);
        assertEquals(1, overlays(activity, DialogueBubbleView.class).size());
    }

    @Test
    public void aBookWithoutPagesClosesTheScreen() {
        // sampleBook runs only for its setup: the permission, the loaded lesson and the current
        // stone. The empty JsonObject has no pages, so the screen finishes at once.
        sampleBook();
        assertTrue(start(new JsonObject(), false).get().isFinishing());
    }

    @Test
    public void leavingUnfinishedWorkAsksFirst() {
        ActivityController<PictureBookActivity> controller = start(sampleBook(), false);
        PictureBookActivity activity = controller.get();
        // With the book unfinished, back shows a dialog and the activity keeps running.
        activity.findViewById(R.id.iv_back).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
