/*
 * Robolectric tests of the video interaction screen for stone s3, whose video pauses at a record
 * cue at 2 s and a select cue at 4 s. Tests advance the clock past each cue and answer by
 * recording or by tapping the first choice. They check the shared ExoPlayerManager's playing
 * state, the next button, and where the result goes: the result activity normally, the host's web
 * page via the webview service in homework mode, or nowhere in a review. tearDown unregisters the
 * webview capture before closing the screens.
 */
package com.sybelio.library.oralcommunication.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybelio.exoplayer.ExoPlayerManager;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.customview.VideoAnswerView;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.service.PostMan;
import com.sybelio.service.ServiceCenterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.sybelio.library.oralcommunication.ui.SituationalLesson.idle;
import static com.sybelio.library.oralcommunication.ui.SituationalLesson.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video interaction of stone s3 (cues at 2 s "record" and 4 s "select", 5 s long). */
@RunWith(RobolectricTestRunner.class)
public class SituationalVideoTest {

    private final SituationalLesson lesson = new SituationalLesson("s3");

    @After
    public void tearDown() {
        ServiceCenterManager.registerService("webview", null);
        lesson.close();
    }

    @Test
    public void theVideoWaitsAtEachCueAndTheEndSubmits() {
        VideoInteractionActivity screen = lesson.start(VideoInteractionActivity.class, false);
        VideoAnswerView answerView = screen.findViewById(R.id.answer_view);
        View next = screen.findViewById(R.id.bar_next);
        // Next starts invisible and stays so at a cue until an answer earns a retry choice.
        assertEquals(View.INVISIBLE, next.getVisibility());
        // 3000 ms passes the 2 s record cue, where playback pauses and the question shows.
        idle(3000);
        assertFalse(ExoPlayerManager.getInstance().isPlaying());
        assertEquals(View.VISIBLE, answerView.getVisibility());
        assertEquals("What does the boy want?", answerView.getTitle());
        assertEquals(View.INVISIBLE, next.getVisibility());

        // A low-scoring answer leaves next hidden, shows a popup window and keeps the video
        // paused.
        say(screen, "I do not know");
        idle(1500);
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse(ExoPlayerManager.getInstance().isPlaying());

        // A three-star answer resumes playback within 1500 ms and hides the answer view.
        say(screen, "He wants a red balloon");
        idle(1500);
        assertTrue(ExoPlayerManager.getInstance().isPlaying());
        assertEquals(View.GONE, answerView.getVisibility());

        // 2000 ms more reaches the 4 s select cue, which pauses again with its own question.
        idle(2000);
        assertFalse(ExoPlayerManager.getInstance().isPlaying());
        assertEquals("Where are they?", answerView.getTitle());
        assertEquals(View.INVISIBLE, next.getVisibility());
        ((ViewGroup) answerView.getChildAt(1)).getChildAt(0).performClick();
        // After the first choice of child 1 is tapped, 3000 ms runs the video past its 5 s end,
        // which submits.
        idle(3000);

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(OralResultActivity.class.getName(), result.getComponent().getClassName());
        // Here the cache key is the bare stone id, unlike the practice screen's
        // s2SITUATIONAL_INTERACTION.
        assertEquals("s3", result.getStringExtra("question_cache_key"));
        ProcessResultBean answer = new Gson().fromJson(result.getStringExtra("student_answer"), ProcessResultBean.class);
        // Only the record cue s3-c1 appears among the submitted answers; the select cue adds none.
        assertEquals(1, answer.student_homework_answers.size());
        assertEquals("s3-c1", answer.student_homework_answers.get(0).dialog_id);
        assertEquals(3, answer.student_homework_answers.get(0).oral_score_details.get(0).get(0).star);
    }

    /** Answers the record cue with three stars and the select cue with its first choice. */
    private static void answerEveryCue(VideoInteractionActivity screen) {
        // 3000 ms reaches the record cue. Then 3500 ms covers scoring, resuming and reaching the 4
        // s select cue, and the final 3000 ms plays to the end.
        idle(3000);
        say(screen, "He wants a red balloon");
        idle(3500);
        VideoAnswerView answerView = screen.findViewById(R.id.answer_view);
        ((ViewGroup) answerView.getChildAt(1)).getChildAt(0).performClick();
        idle(3000);
    }

    /** Answers every cue in homework mode with the given extra tag; the web page's posts go to posts. */
    private VideoInteractionActivity answerAsHomework(String extraTag, List<PostMan> posts) {
        // Each PostMan the screen sends to the webview service lands in posts for the test to
        // inspect.
        ServiceCenterManager.registerService("webview", (context, postMan) -> posts.add(postMan));
        OralQuestionManager.getInstance().setRole("other");
        OralQuestionManager.getInstance().setLastUrl("https://host.example.com/homework");
        OralQuestionManager.getInstance().setExtraTag(extraTag);
        VideoInteractionActivity screen = lesson.start(VideoInteractionActivity.class, false);
        answerEveryCue(screen);
        return screen;
    }

    @Test
    public void inHomeworkModeTheAnswerGoesToTheHostsWebPage() {
        List<PostMan> posts = new ArrayList<>();
        VideoInteractionActivity screen = answerAsHomework("{\"homework\":\"h1\"}", posts);

        // In homework mode no result activity starts. Instead, one post from "oralComm" carries
        // load_url, which is the last URL set, and load_params, a JSON string with the extra tag's
        // homework field plus homework_result_data, the answer as JSON text.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        assertEquals("oralComm", posts.get(0).from);
        assertEquals("https://host.example.com/homework", posts.get(0).data.getString("load_url"));
        JsonObject params = JsonParser.parseString(posts.get(0).data.getString("load_params")).getAsJsonObject();
        assertEquals("h1", params.get("homework").getAsString());
        ProcessResultBean answer = new Gson().fromJson(params.get("homework_result_data").getAsString(), ProcessResultBean.class);
        assertEquals("s3", answer.stone_id);
        assertEquals(3, answer.student_homework_answers.get(0).oral_score_details.get(0).get(0).star);
    }

    @Test
    public void homeworkWithAnExtraTagThatIsNotJsonClosesWithoutTheWebPage() {
        List<PostMan> posts = new ArrayList<>();
        VideoInteractionActivity screen = answerAsHomework("not json", posts);

        // An extra tag that is not JSON posts nothing, but the screen still finishes.
        assertTrue(posts.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aResultWithoutLinesCountsAsAWrongAnswer() {
        VideoInteractionActivity screen = lesson.start(VideoInteractionActivity.class, false);
        idle(3000);
        // An empty lines list counts as wrong: next stays invisible and the video stays paused at
        // the record cue.
        screen.onEvaluateResult("{\"success\":true,\"result\":{\"score\":0,\"lines\":[]}}");
        idle(1500);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bar_next).getVisibility());
        assertFalse(ExoPlayerManager.getInstance().isPlaying());
    }

    @Test
    public void aReviewShowsTheRecordedAnswerAndPassesTheChoice() {
        // deepCopy leaves the stone held by the manager untouched. The copy's first cue gains a
        // recorded audio path and a two-star score, as a finished lesson would carry.
        JsonObject info = lesson.stone.question_info.deepCopy();
        JsonObject cue = info.getAsJsonArray("allList").get(0).getAsJsonObject();
        cue.addProperty("student_audio", "/recordings/s3-c1.wav");
        cue.addProperty("star", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInteractionActivity.class);
        intent.putExtra("question_info", info.toString());
        // hadFinished true opens the screen as a review.
        VideoInteractionActivity screen = lesson.start(VideoInteractionActivity.class, intent, true);
        idle(3000);
        // At the record cue a review shows a dialog, and the video waits.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(ExoPlayerManager.getInstance().isPlaying());

        // The buttons sit in the first child of the dialog's content view. The loop taps whichever
        // Button reads Next, matching by its text.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && "Next".contentEquals(((Button) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        // After Next, playback resumes within 1700 ms with the answer view gone, and the review
        // ends without starting the result activity.
        idle(1700);
        assertTrue(ExoPlayerManager.getInstance().isPlaying());
        assertEquals(View.GONE, screen.findViewById(R.id.answer_view).getVisibility());
        idle(2000);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void twoStarsOfferARetryAndAReopenedVideoGoesOnAfterTheCuePassed() {
        VideoInteractionActivity screen = lesson.start(VideoInteractionActivity.class, false);
        idle(3000);
        // Three of the five words: integrity 60, pronunciation 100.
        say(screen, "He wants a");
        idle(1500);
        assertFalse(ExoPlayerManager.getInstance().isPlaying());
        // After two stars, the record button switches to its retry label while next becomes
        // visible.
        assertEquals("重新录音", ((TextView) screen.findViewById(R.id.record_button)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bar_next).getVisibility());
        // Next accepts the two-star answer and resumes playback.
        screen.findViewById(R.id.bar_next).performClick();
        idle(500);
        assertTrue(ExoPlayerManager.getInstance().isPlaying());
        lesson.close();

        // The manager kept the answered record cue, so within 1000 ms the reopened video shows the
        // select cue's question instead of asking the record cue again.
        screen = lesson.start(VideoInteractionActivity.class, false);
        idle(1000);
        VideoAnswerView answerView = screen.findViewById(R.id.answer_view);
        assertEquals(View.VISIBLE, answerView.getVisibility());
        assertEquals("Where are they?", answerView.getTitle());
    }
}
