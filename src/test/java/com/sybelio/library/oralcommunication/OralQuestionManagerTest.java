/*
 * Checks the session rules of OralQuestionManager: star levels from scores, stone flags set by
 * numbered events from the event center, the next stone after the current one, parcelling and
 * reset, and answer storage per user and lesson. setUp launches the home with the sample intent,
 * so the singleton holds the four-stone sample lesson before each test, and tearDown resets it.
 * Events go through synSendEvent, so each flag can be asserted right after its send.
 */
package com.sybelio.library.oralcommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.sybelio.example.HostStart;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.manager.EventCenterManager.EventMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session rules the screens rest on: stars, event flags, next stone, saving and parcelling. */
@RunWith(RobolectricTestRunner.class)
public class OralQuestionManagerTest {

    private OralQuestionManager manager;

    @Before
    public void setUp() {
        // The launch fills the singleton; the getInstance call that follows returns that same
        // manager.
        HomeScreenTest.launch(HostStart.sampleIntent());
        manager = OralQuestionManager.getInstance();
    }

    @After
    public void tearDown() {
        OralQuestionManager.getInstance().reset();
    }

    /**
     * Reads the live stone list, so flags set by events are visible through it.
     */
    private Stone stone(int i) {
        return manager.getMainDoInfo().stone_list.get(i);
    }

    private static void send(int event, Object payload) {
        EventCenterManager.synSendEvent(new EventMessage(event, payload));
    }

    @Test
    public void starRules() {
        // Sample levels: 3 stars for integrity and pronunciation 80..100, 2 for 60..100, then integrity only.
        assertEquals(3, manager.getStarByScores(50, 90, 85));
        // 90 and 70 miss the 80 bound needed for 3 stars but fit 60..100, so the result is 2.
        assertEquals(2, manager.getStarByScores(50, 90, 70));
        assertEquals(1, manager.getStarByScores(-1, 30, 10));
        // 101 lies outside every 0..100 range, so even with 90 the result falls to 1.
        assertEquals(1, manager.getStarByScores(0, 101, 90));
        assertEquals(3, manager.getWordStar(85));
        assertEquals(1, manager.getWordStar(20));
        // Once the levels are cleared, even scores that earned 3 stars above get only 1.
        manager.setScoreLevels(null);
        assertEquals(1, manager.getStarByScores(50, 90, 85));
    }

    @Test
    public void eventsSetStoneFlagsForTheirStone() {
        // Event 111026 naming s2 opens its first subject, marks the stone's tag finished and
        // leaves the manager dirty, meaning there is something to store.
        send(111026, "s2");
        assertTrue(stone(1).stone_subject.get(0).isTagOpen);
        assertTrue(stone(1).isTagFinish);
        assertTrue(manager.isDirty());

        send(11005, "s3"); // a single subject is not flagged
        assertFalse(stone(2).stone_subject.get(0).isInteractiveProcess);
        // s2 has more than one subject, so 11005 flags its second subject.
        send(11005, "s2");
        assertTrue(stone(1).stone_subject.get(1).isInteractiveProcess);

        send(111025, "s2");
        assertTrue(stone(1).stone_subject.get(1).isTagOpen);
        send(111025, "s3"); // a single subject has no second one to open

        // 111029 shows the key words of s2's second subject, and 111031 sets the look-video flag
        // of its first.
        send(111029, "s2");
        assertTrue(stone(1).stone_subject.get(1).isShowKeyWords);
        send(111031, "s2");
        assertTrue(stone(1).stone_subject.get(0).isShowLookVideo);
        send(11001, "s4");
        assertTrue(stone(3).isTagFinish);
    }

    @Test
    public void teacherEventsActOnTheCurrentStone() {
        // In the Teacher role, 111028 acts on the current stone s1 instead of the named s2: it
        // opens the third subject and does not finish the stone.
        manager.setRole("Teacher");
        manager.setCurrentStone(stone(0));
        send(111028, "s2");
        assertTrue(stone(0).stone_subject.get(2).isTagOpen);
        assertFalse(stone(1).stone_subject.get(2).isTagOpen);
        assertFalse(stone(0).isTagFinish);
    }

    @Test
    public void nextStoneIsOnlyTheFollowingUnfinishedOne() {
        // From s1 the next stone is s2. Once s2 is finished there is no next stone even though s3
        // is unfinished, because only the stone right after the current one counts. After the last
        // stone there is none.
        manager.setCurrentStone(stone(0));
        assertEquals("s2", manager.getNextStone().stone_id);
        stone(1).is_finished = true;
        assertNull(manager.getNextStone());
        manager.setCurrentStone(stone(3));
        assertNull(manager.getNextStone());
    }

    @Test
    public void resetUnsubscribesAndParcelKeepsTheSession() {
        manager.setCurrentStone(stone(1));
        Parcel parcel = Parcel.obtain();
        manager.writeToParcel(parcel, 0);
        // The parcel is rewound before reading. The copy keeps the user id, the current stone, the
        // stone count and the score levels, so it gives the same 3-star result.
        parcel.setDataPosition(0);
        OralQuestionManager copy = OralQuestionManager.CREATOR.createFromParcel(parcel);
        assertEquals("u1", copy.getUserId());
        assertEquals("s2", copy.getCurrentStone().stone_id);
        assertEquals(4, copy.getStoneCount());
        assertEquals(3, copy.getStarByScores(50, 90, 85));

        Stone third = stone(2);
        // After reset the manager no longer handles events, so a stone object taken before the
        // reset stays untouched.
        manager.reset();
        send(111026, "s3");
        assertFalse(third.stone_subject.get(0).isTagOpen);
    }

    @Test
    public void answersAreSavedPerUserAndLesson() {
        // saveAnswers stores and then clears the in-memory answers, so the next getAnswer gives
        // null; loadAnswers brings them back for the same user and lesson.
        manager.putAnswer("k", "v");
        manager.saveAnswers();
        assertNull(manager.getAnswer("k"));
        manager.loadAnswers();
        assertEquals("v", manager.getAnswer("k"));
        // Storing under lesson "other" does not overwrite lesson1's stored answers, which load
        // again unchanged.
        manager.setLessonId("other");
        manager.saveAnswers();
        manager.setLessonId("lesson1");
        manager.loadAnswers();
        assertEquals("v", manager.getAnswer("k"));
    }
}
