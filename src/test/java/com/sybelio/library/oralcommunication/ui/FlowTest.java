/*
 * Walks whole stones of the sample lesson through the real screens under Robolectric. A test opens
 * a card on the home, follows each started activity past the loading screen, and acts on it with
 * clicks, scripted recordings and waits, ending at the result screen and then the home. Every
 * activity is built through start, which records its controller so tearDown can destroy those
 * still alive; the singleton session is reset before and after each test. Media players report
 * 5-second media and audio recording is granted, so playback and recording screens can go on.
 * Other tests cover a locked card, leaving a picture book, resuming mid-stone, homework mode with
 * a registered webview service, and the routing rule in LoadingActivity.nextStep.
 */
package com.sybelio.library.oralcommunication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sybelio.example.HostStart;
import com.sybelio.library.engine.SpeechEngine;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.customview.SortedHotSpot;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.service.PostMan;
import com.sybelio.service.ServiceCenterManager;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2, 3, 12 and 13: a lesson from the home card through each stone's steps and back. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    /**
     * Every controller built in this test, in start order: index 0 is the first home and the last
     * entry is the newest screen.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Replaced whenever a result screen or a relaunch starts a new home.
     */
    private OralCommunicationMainActivity home;

    @Before
    public void setUp() {
        // Robolectric's ShadowMediaPlayer needs media info for each data source. Every source gets
        // a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Clears any session left by earlier tests before the first home starts.
        OralQuestionManager.getInstance().reset();
        home = (OralCommunicationMainActivity) start(HostStart.sampleIntent());
    }

    @After
    public void tearDown() {
        // Screens not yet destroyed go through pause, stop and destroy, so their own teardown runs
        // before the session is reset.
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OralQuestionManager.getInstance().reset();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            // The activity class is read from the intent's component, so an intent captured from a
            // screen can be started exactly as the screen asked; an unknown class fails the test
            // as an AssertionError.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the given one opened (once its posted events ran), passing through the loading screen. */
    private Activity next(Activity from) {
        SituationalLesson.idle(0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from + " opened nothing", intent);
        Activity screen = start(intent);
        // A loading screen is never returned: the walk goes on from it, so it must start a screen
        // of its own or the assertNotNull fails.
        return screen instanceof LoadingActivity ? next(screen) : screen;
    }

    private Activity openCard(int index) {
        ((ViewPager) home.findViewById(R.id.oral_main_card_view)).setCurrentItem(index, false);
        home.findViewById(R.id.oral_main_card_btn_layout).performClick();
        return next(home);
    }

    private Stone stone(int index) {
        return OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(index);
    }

    private static void say(Activity screen, String text) {
        // Scripts the text of the next recording, presses record, lets 1 s pass and presses again
        // to stop, then waits out the evaluation delay so the score is in before the caller goes
        // on.
        SpeechEngine.nextRecordingSays(text);
        screen.findViewById(R.id.record_button).performClick();
        SituationalLesson.idle(1000);
        screen.findViewById(R.id.record_button).performClick();
        SituationalLesson.idle(SpeechEngine.EVALUATE_DELAY_MS);
    }

    /** Answers a practice's two prompts right as their turns come, then completes it. */
    private static void practise(Activity practice, String first, String second) {
        SituationalLesson.idle(8000);
        say(practice, first);
        SituationalLesson.idle(8000);
        say(practice, second);
        SituationalLesson.idle(1000);
        practice.findViewById(R.id.complete_lottie).performClick();
    }

    /** The result screen's button leads home, where the stone's card shows its stars. */
    private void finishAt(Activity result, int stoneIndex) {
        // The home started by the result screen becomes the new home; a finished card shows its
        // result view and hides its card button.
        assertTrue(result instanceof OralResultActivity);
        result.findViewById(R.id.oral_result_btn).performClick();
        home = (OralCommunicationMainActivity) start(shadowOf(result).getNextStartedActivity());
        ((ViewPager) home.findViewById(R.id.oral_main_card_view)).setCurrentItem(stoneIndex, false);
        assertTrue(stone(stoneIndex).is_finished);
        assertEquals(View.VISIBLE, home.findViewById(R.id.result).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.oral_main_card_btn_layout).getVisibility());
    }

    @Test
    public void conversationStoneFromLearningGoalsThroughVideoRoleTopicAndPractice() {
        Activity goals = openCard(0);
        assertTrue(goals instanceof LearningGoalsCommonActivity);
        RecyclerView rows = goals.findViewById(R.id.learning_goals_list);
        assertEquals("one row of two key words, one key sentence", 2, rows.getAdapter().getItemCount());
        goals.findViewById(R.id.learning_goals_next).performClick();

        Activity video = next(goals);
        assertTrue(video instanceof InteractiveVideoFirstActivity);
        SituationalLesson.idle(12000);
        video.findViewById(R.id.exercise_iv).performClick();

        Activity role = next(video);
        assertTrue(role instanceof InteractiveRoleSecondActivity);
        ((ViewGroup) ((ViewGroup) role.findViewById(R.id.pr_layout)).getChildAt(0)).getChildAt(0).performClick();
        Activity theme = next(role);
        SituationalLesson.idle(1000);
        ((ViewGroup) ((LinearLayout) theme.findViewById(R.id.theme_fl_layout)).getChildAt(0)).getChildAt(0).performClick();

        Activity practice = next(theme);
        assertTrue(practice instanceof InteractiveDialogueSecondActivity);
        practise(practice, "My name is Tom", "Nice to meet you too");
        // Answering both prompts right gives stone 0 three stars and makes s2 the current stone.
        finishAt(next(practice), 0);
        assertEquals(3, stone(0).star);
        assertEquals("s2", OralQuestionManager.getInstance().getCurrentStone().stone_id);
    }

    @Test
    public void situationalStoneFromLearningGoalsThroughKeyWordsVideoAndPractice() {
        // Finishing s1 unlocks card 1.
        stone(0).is_finished = true;
        Activity goals = openCard(1);
        assertTrue(goals instanceof LearningGoalsCommonActivity);
        goals.findViewById(R.id.learning_goals_next).performClick();

        Activity words = next(goals);
        assertTrue(words instanceof InteractiveConversationKeyWordsActivity);
        // The key words are said one at a time, with 1.5 s between them.
        say(words, "ticket");
        SituationalLesson.idle(1500);
        say(words, "return");
        SituationalLesson.idle(1500);
        words.findViewById(R.id.exercise_iv).performClick();

        Activity video = next(words);
        assertTrue(video instanceof InteractiveVideoFirstActivity);
        // Coming from the key words, the video screen is told the stone has key sentences.
        assertTrue(video.getIntent().getBooleanExtra("have_key_sentences", false));
        SituationalLesson.idle(12000);
        video.findViewById(R.id.exercise_iv).performClick();

        Activity practice = next(video);
        assertTrue(practice instanceof SituationalInteractionActivity);
        practise(practice, "I'd like a ticket to London please", "a return ticket please");
        finishAt(next(practice), 1);
    }

    @Test
    public void videoAndPictureBookStonesOpenTheirOneScreen() {
        // Both earlier stones are finished so that cards 2 and 3 open.
        stone(0).is_finished = true;
        stone(1).is_finished = true;
        Activity video = openCard(2);
        assertTrue(video instanceof VideoInteractionActivity);
        SituationalLesson.idle(3000);
        say(video, "He wants a red balloon");
        SituationalLesson.idle(3500);
        ((ViewGroup) ((ViewGroup) video.findViewById(R.id.answer_view)).getChildAt(1)).getChildAt(0).performClick();
        SituationalLesson.idle(3000);
        finishAt(next(video), 2);

        // The picture book steps come one after another: the hot spot, a choice where the second
        // option is taken, a record question, the bottom bar's next button, and then the finish
        // button.
        PictureBookActivity book = (PictureBookActivity) openCard(3);
        PictureBookTestSupport.waitUntil("the hot spot", () -> PictureBookTestSupport.overlays(book, SortedHotSpot.class).size() == 1);
        PictureBookTestSupport.overlays(book, SortedHotSpot.class).get(0).performClick();
        PictureBookTestSupport.waitUntil("the choice", () -> PictureBookTestSupport.shown(book, R.id.choice_question));
        ((ViewGroup) book.findViewById(R.id.choice_question)).getChildAt(1).performClick();
        PictureBookTestSupport.waitUntil("the record question", () -> book.findViewById(R.id.record_button).isEnabled()
                && PictureBookTestSupport.shownOnPage(book, R.id.qusetion_layout));
        PictureBookTestSupport.record(book, "The sun is yellow");
        PictureBookTestSupport.bottomBar(book).getNextButton().performClick();
        PictureBookTestSupport.waitUntil("the finish button", () -> PictureBookTestSupport.shown(book, R.id.iv_finish));
        book.findViewById(R.id.iv_finish).performClick();
        finishAt(next(book), 3);
    }

    @Test
    public void leavingAPictureBookMidWayBringsHomeBackOnItsCard() {
        // Only stone 2 is finished, yet card 3 opens, so a card is locked only by the stone just
        // before it.
        stone(2).is_finished = true;
        Activity book = openCard(3);
        book.onBackPressed();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(book.isFinishing());
        // After the first home is paused and resumed, it shows card 3 again.
        started.get(0).pause().resume();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.oral_main_card_view)).getCurrentItem());
    }

    @Test
    public void aLockedStoneDoesNotOpen() {
        ((ViewPager) home.findViewById(R.id.oral_main_card_view)).setCurrentItem(1, false);
        home.findViewById(R.id.oral_main_card_btn_layout).performClick();
        // A locked card starts no screen and only shows a toast, and stone 1's first subject stays
        // closed.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals("请先完成上一关", ShadowToast.getTextOfLatestToast());
        assertTrue(!stone(1).stone_subject.get(0).isTagOpen);
    }

    @Test
    public void relaunchMidStoneReturnsToTheSameStepWithItsProgress() {
        // With 10-second media, the video list holds 2 items after 0.9 + 4.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity goals = openCard(0);
        goals.findViewById(R.id.learning_goals_next).performClick();
        Activity video = next(goals);
        SituationalLesson.idle(900 + 4500);
        assertEquals(2, ((RecyclerView) video.findViewById(R.id.interactive_recycler_video)).getAdapter().getItemCount());
        // Destroying the video screen and finishing the home clears the singleton, so the relaunch
        // must rebuild the progress from storage.
        started.get(started.size() - 1).pause().stop().destroy();
        home.finish();
        assertEquals(null, OralQuestionManager.instance);

        home = (OralCommunicationMainActivity) start(HostStart.sampleIntent());
        Activity again = openCard(0);
        // Card 0 now opens straight on the video step with the same 2 items, because the learning
        // goals step was done before.
        assertTrue("the learning goals were done", again instanceof InteractiveVideoFirstActivity);
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.interactive_recycler_video)).getAdapter().getItemCount());
    }

    @Test
    public void homeworkModeHandsTheAnswerToTheHostsWebViewOrJustCloses() throws Exception {
        OralQuestionManager.getInstance().reset();
        // The "stage" extra set to "other" puts the lesson in homework mode, and "last_url" gives
        // the page to load afterwards.
        Intent launch = HostStart.sampleIntent().putExtra("stage", "other").putExtra("last_url", "https://host.example.com/hw");
        home = (OralCommunicationMainActivity) start(launch);
        Activity goals = openCard(0);
        goals.findViewById(R.id.learning_goals_next).performClick();
        Activity video = next(goals);
        SituationalLesson.idle(12000);
        video.findViewById(R.id.exercise_iv).performClick();
        assertTrue(video.isFinishing());
        // Without a webview service, pressing the exercise button only closes the screen.
        assertEquals("no web view service: the screen just closes", null, shadowOf(video).getNextStartedActivity());

        final List<PostMan> posts = new ArrayList<>();
        // With a service registered, replaying the video screen's intent hands it a PostMan. Its
        // load_url is the last_url extra and its load_params carry homework_result_data "{}". The
        // service is unregistered in finally so later tests run without one.
        ServiceCenterManager.registerService("webview", (context, postMan) -> posts.add(postMan));
        try {
            Activity again = start(video.getIntent());
            SituationalLesson.idle(12000);
            again.findViewById(R.id.exercise_iv).performClick();
        } finally {
            ServiceCenterManager.registerService("webview", null);
        }
        assertEquals("https://host.example.com/hw", posts.get(0).data.getString("load_url"));
        assertEquals("{}", new JSONObject(posts.get(0).data.getString("load_params")).getString("homework_result_data"));
    }

    @Test
    public void routingFollowsTheStoneTypeAndItsSubjectFlags() {
        Stone situational = stone(1);
        // A fresh situational stone routes to the study tag. Each flag set below moves it to a
        // later step, and a later flag wins over an earlier one: key words, then looking video
        // (shown by InteractiveVideoFirstActivity), then actual combat once subject 2 is open.
        assertEquals(PageDestination.GO_STUDY_TAG, LoadingActivity.nextStep(situational));
        situational.stone_subject.get(1).isShowKeyWords = true;
        assertEquals(PageDestination.GO_SITUATIONAL_INTERACTION_KEYWORDS, LoadingActivity.nextStep(situational));
        situational.stone_subject.get(1).isShowLookVideo = true;
        assertEquals(PageDestination.GO_SITUATIONAL_INTERACTION_LOOKING_VIDEO, LoadingActivity.nextStep(situational));
        assertEquals(InteractiveVideoFirstActivity.class, PageDestination.destinationActivities.get(LoadingActivity.nextStep(situational)));
        situational.stone_subject.get(2).isTagOpen = true;
        assertEquals(PageDestination.GO_SITUATIONAL_INTERACTION_ACTUAL_COMBAT, LoadingActivity.nextStep(situational));

        Stone conversation = stone(0);
        // For the conversation stone, the look-video flag on subject 0 leads to the first
        // interactive screen, and an open subject 1 leads to choosing a role.
        conversation.stone_subject.get(0).isShowLookVideo = true;
        assertEquals(PageDestination.GO_INTERACTIVE_FIRST, LoadingActivity.nextStep(conversation));
        conversation.stone_subject.get(1).isTagOpen = true;
        assertEquals(PageDestination.GO_INTERACTIVE_CHOOSE_ROLE, LoadingActivity.nextStep(conversation));
        // In the fresh sample, the video and picture book stones route by their type alone.
        assertEquals(PageDestination.GO_INTERACTIVE_VIDEO, LoadingActivity.nextStep(stone(2)));
        assertEquals(PageDestination.GO_PICTURE_BOOK, LoadingActivity.nextStep(stone(3)));
    }
}
