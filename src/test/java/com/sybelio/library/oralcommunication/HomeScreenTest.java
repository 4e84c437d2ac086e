/*
 * Drives the lesson home screen under Robolectric, starting it with the host's sample intent. It
 * checks the card pager, the lock on cards behind an unfinished stone, the error view and its
 * retry, and how progress and saved answers come back for the same user and lesson but not for
 * another user. Every test goes through launch, so posted start-up work has run before any
 * assertion. OralQuestionManager is a process-wide singleton shared by every launched home, so a
 * later launch replaces the lesson it holds. For that reason the order of launches inside a test
 * matters, and tearDown resets the singleton after each test.
 */
package com.sybelio.library.oralcommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.sybelio.example.HostStart;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.OralCommunicationMainActivity;
import com.sybelio.library.oralcommunication.ui.OralMVPActivity;
import com.sybelio.library.oralcommunication.ui.OralView;
import com.sybelio.library.picturebook.OralPresenterImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The lesson home and resuming a lesson, through the home screen as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Without this reset, the lesson, current stone and answers of one test would leak into the
     * next and change lock states and restored values.
     */
    @After
    public void tearDown() {
        OralQuestionManager.getInstance().reset();
    }

    /**
     * The other test classes use this too. setup() runs create, start and resume; idling the main
     * looper afterwards runs whatever the screen posted while starting, so callers see either the
     * loaded cards or the error view.
     */
    static ActivityController<OralCommunicationMainActivity> launch(Intent intent) {
        ActivityController<OralCommunicationMainActivity> controller =
                Robolectric.buildActivity(OralCommunicationMainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void showsOneCardPerStoneAndLocksThoseBehindAnUnfinishedStone() {
        OralCommunicationMainActivity activity = launch(HostStart.sampleIntent()).get();
        ViewPager pager = activity.findViewById(R.id.oral_main_card_view);
        // The sample lesson has four stones, one card each.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Conversation", HostStart.cardTitle(pager, 0));
        assertEquals("Picture book", HostStart.cardTitle(pager, 3));
        // Card 0 is open, and card 1 is locked because stone 0 of a fresh sample lesson is
        // unfinished.
        assertFalse(HostStart.isLocked(activity));
        pager.setCurrentItem(1, false);
        assertTrue(HostStart.isLocked(activity));
    }

    @Test
    public void launchWithoutLessonShowsErrorWhoseRetryLoadsTheSavedLesson() {
        Intent intent = HostStart.sampleIntent();
        // With the lesson extra removed, the home has nothing to show: the error view is visible
        // and the singleton holds no lesson.
        intent.removeExtra("lesson");
        OralCommunicationMainActivity activity = launch(intent).get();
        View errorView = activity.findViewById(R.id.oral_common_loading_bg);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertNull(OralQuestionManager.getInstance().getMainDoInfo());

        // The same user and lesson were saved by another run in the meantime.
        launch(HostStart.sampleIntent()).get().finish();
        // findRetry takes the first Button inside the error view.
        Button retry = findRetry((ViewGroup) errorView);
        retry.performClick();
        // After the retry, the first home hides its error view and its pager has the four cards
        // again.
        assertEquals(View.GONE, errorView.getVisibility());
        ViewPager pager = activity.findViewById(R.id.oral_main_card_view);
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void swipingTheCardsOfAHomeWhoseLessonWasLetGoDoesNotCrash() {
        OralCommunicationMainActivity activity = launch(HostStart.sampleIntent()).get();
        // A launch for another user without a lesson leaves the singleton with no lesson, while
        // the first home still shows its cards.
        Intent other = HostStart.sampleIntent().putExtra("user_id", "u2");
        other.removeExtra("lesson");
        launch(other);
        assertNull(OralQuestionManager.getInstance().getMainDoInfo());
        ((ViewPager) activity.findViewById(R.id.oral_main_card_view)).setCurrentItem(1, false);
        // With no lesson to consult, moving that home to card 1 neither crashes nor shows the card
        // as locked.
        assertFalse(HostStart.isLocked(activity));
    }

    /** A screen that returns -1 from getLayoutId and so has no content view of its own. */
    public static class NoLayoutScreen extends OralMVPActivity<OralPresenterImpl<OralView>, OralView> {
        @Override
        protected OralPresenterImpl<OralView> createPresenter() {
            return new OralPresenterImpl<>();
        }

        @Override
        protected OralView createView() {
            // The activity is its own view; this compiles only because NoLayoutScreen is an
            // OralView through its base class, since it implements nothing itself.
            return this;
        }

        /**
         * There is no layout, so there is nothing to bind.
         */
        @Override
        protected void initViews() {
        }

        @Override
        protected int getLayoutId() {
            return -1;
        }
    }

    @Test
    public void aScreenWithoutItsOwnLayoutShowsTheErrorAndThenTheContent() {
        // The loading/error view is found by id even though the subclass supplies no layout, so
        // the base class must provide it; the assertions below depend on that.
        NoLayoutScreen screen = Robolectric.buildActivity(NoLayoutScreen.class).setup().get();
        screen.showError(1, 0, "error", true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.oral_common_loading_bg).getVisibility());
        // showContent turns the same view back to GONE.
        screen.showContent();
        assertEquals(View.GONE, screen.findViewById(R.id.oral_common_loading_bg).getVisibility());
    }

    /**
     * Depth-first search in child order. A Button child is returned at once, a nested group is
     * searched and its Button returned if it holds one, and null means the subtree has no Button.
     */
    private static Button findRetry(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && findRetry((ViewGroup) child) != null) {
                return findRetry((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void relaunchRestoresFinishedStonesAndAnswersOfTheSameUserAndLesson() {
        OralCommunicationMainActivity activity = launch(HostStart.sampleIntent()).get();
        Stone first = OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(0);
        // Stone 0 is marked finished with 2 stars and an answer is stored under a key, all of
        // which must survive leaving the home.
        first.is_finished = true;
        first.star = 2;
        OralQuestionManager.getInstance().putAnswer("s2second", "{\"number\":3}");
        // Pressing back finishes the home and clears the singleton's instance field, so the
        // relaunch below has to read the progress back from storage.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(OralQuestionManager.instance);

        // The relaunch for the same user and lesson restores the finished flag, the stars and the
        // answer, and card 0 shows its result view.
        activity = launch(HostStart.sampleIntent()).get();
        Stone restored = OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(0);
        assertTrue(restored.is_finished);
        assertEquals(2, restored.star);
        assertEquals("{\"number\":3}", OralQuestionManager.getInstance().getAnswer("s2second"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result).getVisibility());

        // Another user starts from the lesson as the host gives it.
        OralQuestionManager.getInstance().reset();
        Intent other = HostStart.sampleIntent();
        other.putExtra("user_id", "u2");
        launch(other);
        assertFalse(OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(0).is_finished);
    }

    @Test
    public void aLaunchForAnotherLearnerWhileTheHomeIsOpenShowsAndSavesThatLearnersLesson() {
        launch(HostStart.sampleIntent());
        // u1 marks stone 0 finished; the launch for u2 while u1's home is open swaps the
        // singleton's lesson for u2's own, where stone 0 is unfinished.
        OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(0).is_finished = true;
        OralCommunicationMainActivity other = launch(HostStart.sampleIntent().putExtra("user_id", "u2")).get();
        assertFalse(OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(0).is_finished);
        OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(1).is_finished = true;
        other.finish();

        // When u1 relaunches, stone 0 is finished and u2's stone 1 is not. This shows u1's
        // progress was stored when u2's launch took over, and the two learners' lessons stay
        // apart.
        launch(HostStart.sampleIntent());
        assertTrue(OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(0).is_finished);
        assertFalse(OralQuestionManager.getInstance().getMainDoInfo().stone_list.get(1).is_finished);
    }
}
