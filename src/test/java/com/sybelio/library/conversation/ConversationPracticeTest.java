/*
 * Drives the dialogue practice screen of the first stone through recorded answers.
 * SpeechEngine.nextRecordingSays fixes what the next recording is heard as, and the main looper is
 * advanced by hand so revealed rows, evaluation and completion happen at fixed times. Progress is
 * read from the adapter's row count, the schedule text and the answer cached in
 * OralQuestionManager under s1second. Other tests cover view holder recycling, the microphone
 * permission, restoring a left practice, switching topic, an empty result and homework submission
 * to a registered webview service.
 */
package com.sybelio.library.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sybelio.library.dialogue.VideoDialogViewHolder;
import com.sybelio.library.engine.SpeechEngine;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.customview.RecordPanelLayout;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.InteractiveDialogueSecondActivity;
import com.sybelio.library.oralcommunication.ui.OralResultActivity;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.service.PostMan;
import com.sybelio.service.ServiceCenterManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Dialogue practice, answered by recording through the speech stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConversationPracticeTest {

    private ConversationLesson lesson;
    private InteractiveDialogueSecondActivity activity;

    @Before
    public void setUp() {
        lesson = new ConversationLesson();
        // Granted by default so tapping record starts recording; the permission test denies it
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // The service registry is static, so the webview handler registered by submitHomework is
        // removed before the next test.
        ServiceCenterManager.registerService("webview", null);
        lesson.close();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void start() {
        activity = lesson.start(InteractiveDialogueSecondActivity.class, lesson.intent(InteractiveDialogueSecondActivity.class));
    }

    private int rows() {
        return ((RecyclerView) activity.findViewById(R.id.second_ry)).getAdapter().getItemCount();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The learner taps record, says the text, taps again; the score arrives 300 ms later. */
    private void say(String words) {
        // Sets what the next recording is heard as; an empty string means no speech, which the
        // screen answers with a toast.
        SpeechEngine.nextRecordingSays(words);
        View record = activity.findViewById(R.id.record_button);
        record.performClick();
        idle(1500);
        record.performClick();
        // Waits exactly the engine's evaluation delay so the score has arrived when say returns.
        idle(SpeechEngine.EVALUATE_DELAY_MS);
    }

    private LocalSecondDialogBean cached() {
        // The cached answer is stored as JSON text and parsed back here to read the rows' stars.
        return new Gson().fromJson((String) OralQuestionManager.getInstance().getAnswer("s1second"), LocalSecondDialogBean.class);
    }

    @Test
    public void rowsAreRevealedAnsweredGradedAndSubmitted() throws Exception {
        start();
        View bar = activity.findViewById(R.id.interactive_bottom);
        // Lets the opening rows appear before anything is checked.
        idle(1200);
        assertEquals("1/2", text(R.id.second_schedule));
        // Back with unanswered prompts shows a dialog instead of finishing.
        activity.onBackPressed();
        assertTrue("leaving unfinished work asks first", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("the video row, then Amy's line, then the bar waits for the answer", 2, rows());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Say your name.", text(R.id.bar_tips));

        // A correct answer adds its own row (2 to 3) scored three stars, and after 400 + 1200 ms
        // two more rows follow (3 to 5).
        say("My name is Tom");
        assertEquals(3, rows());
        assertEquals(3, cached().dialogs.get(2).star);
        idle(400 + 1200);
        assertEquals("three stars go on: the second video and Amy's next line", 5, rows());
        assertEquals("2/2", text(R.id.second_schedule));
        assertEquals(View.VISIBLE, bar.getVisibility());

        say("");
        assertEquals("No speech was heard, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows());

        // A wrong answer still adds a row, scored one star, but leaves the next button disabled.
        say("I like apples");
        assertEquals(6, rows());
        assertEquals(1, cached().dialogs.get(5).star);
        assertFalse("a wrong answer must be tried again", activity.findViewById(R.id.bar_next).isEnabled());

        // Only after the retry does the completion view appear, 400 ms after the score.
        say("Nice to meet you too");
        assertEquals("the retry is a row of its own", 7, rows());
        idle(400);
        View complete = activity.findViewById(R.id.complete_lottie);
        assertEquals(View.VISIBLE, complete.getVisibility());

        complete.performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(OralResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("s1second", result.getStringExtra("question_cache_key"));
        // Three attempts were recorded but only one answer per prompt is submitted, and the t6
        // answer carries the retry's three stars rather than the wrong attempt's one.
        ProcessResultBean answer = new Gson().fromJson(result.getStringExtra("student_answer"), ProcessResultBean.class);
        assertEquals("tom", answer.topic_role_id);
        assertEquals("one answer per prompt, the last attempt", 2, answer.student_homework_answers.size());
        assertEquals("t3", answer.student_homework_answers.get(0).dialog_id);
        assertEquals("t6", answer.student_homework_answers.get(1).dialog_id);
        ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean retry = answer.student_homework_answers.get(1).oral_score_details.get(0).get(0);
        assertEquals(3, retry.star);
        assertEquals(100, retry.integrity);
        assertEquals(2000, retry.duration);
        assertTrue(retry.is_has_key_words);
    }

    @Test
    public void aVideoRowRecycledWithinASecondStillSendsItsOwnId() {
        start();
        idle(1200);
        final List<Object> sent = new ArrayList<>();
        EventCenterManager.OnHandleEventListener listener = msg -> sent.add(msg.mObject);
        EventCenterManager.addEventListener(11002, listener);
        // A holder made outside the adapter, bound to a playing row and then at once to another
        // row.
        VideoDialogViewHolder holder = new VideoDialogViewHolder(activity, (RecyclerView) activity.findViewById(R.id.second_ry));
        LocalSecondDialogBean.DialogsBean playing = new LocalSecondDialogBean.DialogsBean();
        playing.customId = "v1";
        playing.isPlay = true;
        LocalSecondDialogBean.DialogsBean other = new LocalSecondDialogBean.DialogsBean();
        other.customId = "v2";
        holder.bind(playing);
        holder.bind(other);
        // After 1200 ms only v1 was sent on event 11002: the delayed send keeps the id it was
        // bound with, and the non-playing v2 sends nothing.
        idle(1200);
        EventCenterManager.deleteEventListener(11002, listener);
        // The listener is removed and the holder released before asserting, so a failure leaves
        // nothing registered.
        holder.release();
        assertEquals(Collections.singletonList("v1"), sent);
    }

    @Test
    public void recordingWaitsForTheMicrophonePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        idle(1200);
        View record = activity.findViewById(R.id.record_button);
        record.performClick();
        // Without the permission, the tap requests it with RecordPanelLayout's request code and
        // the button text stays as before.
        assertEquals(RecordPanelLayout.REQUEST_RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("开始录音", ((TextView) record).getText().toString());
        // Reporting the grant starts recording at once, without another tap.
        activity.onRequestPermissionsResult(RecordPanelLayout.REQUEST_RECORD_AUDIO, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("recording", "结束录音", ((TextView) record).getText().toString());
    }

    @Test
    public void leavingAndReturningRestoresThePracticeWhereItWas() {
        start();
        idle(1200);
        say("My name is Tom");
        idle(400 + 1200);
        assertEquals(5, rows());
        // Destroys the screen, so the next start has to rebuild the practice from what was saved.
        lesson.close();

        start();
        assertEquals(5, rows());
        assertEquals("2/2", text(R.id.second_schedule));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.interactive_bottom).getVisibility());
        // Answering after the restore appends to the restored rows, 5 to 6.
        say("Nice to meet you too");
        assertEquals(6, rows());
    }

    @Test
    public void anotherTopicStartsInsteadOfTheLeftPractice() {
        start();
        idle(1200);
        say("My name is Tom");
        lesson.close();

        // A different topic_index replaces the left practice: there is one row, and the cached
        // role becomes amy instead of tom.
        activity = lesson.start(InteractiveDialogueSecondActivity.class, lesson.intent(InteractiveDialogueSecondActivity.class).putExtra("topic_index", 1));
        assertEquals(1, rows());
        assertEquals("amy", cached().topic_role_id);
    }

    @Test
    public void aResultWithoutLinesCountsAsAWrongAnswer() {
        start();
        idle(1200);
        // A successful result with no lines is graded like a wrong answer: a row with one star and
        // next disabled.
        activity.onEvaluateResult("{\"success\":true,\"result\":{\"score\":0,\"lines\":[]}}");
        assertEquals(3, rows());
        assertEquals(1, cached().dialogs.get(2).star);
        assertFalse(activity.findViewById(R.id.bar_next).isEnabled());
    }

    /** Answers both rows in homework mode with the given extra tag and completes; returns what the web view was handed. */
    private List<PostMan> submitHomework(String extraTag) {
        List<PostMan> opened = new ArrayList<>();
        ServiceCenterManager.registerService("webview", (context, postMan) -> opened.add(postMan));
        OralQuestionManager.getInstance().setRole("other");
        // The last URL comes back as load_url, and the extra tag's members go into load_params
        // beside homework_result_data, as the test below checks.
        OralQuestionManager.getInstance().setLastUrl("https://host.example.com/homework");
        OralQuestionManager.getInstance().setExtraTag(extraTag);
        start();
        idle(1200);
        say("My name is Tom");
        idle(400 + 1200);
        say("Nice to meet you too");
        // Waits for the completion view to appear before clicking it.
        idle(400);
        activity.findViewById(R.id.complete_lottie).performClick();
        return opened;
    }

    @Test
    public void homeworkWithAnExtraTagThatIsNotJsonClosesWithoutTheWebView() {
        // When the extra tag does not parse as JSON, no web view is opened, yet the activity still
        // finishes.
        assertTrue(submitHomework("not json").isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeworkHandsTheAnswerToTheHostsWebView() throws Exception {
        List<PostMan> opened = submitHomework("{\"homework\":\"h1\"}");

        // The web view takes the result screen's place, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://host.example.com/homework", opened.get(0).data.getString("load_url"));
        JSONObject params = new JSONObject(opened.get(0).data.getString("load_params"));
        assertEquals("h1", params.getString("homework"));
        // homework_result_data is JSON text holding the two submitted answers.
        assertEquals(2, new JSONObject(params.getString("homework_result_data")).getJSONArray("student_homework_answers").length());
        assertTrue(activity.isFinishing());
    }
}
