/*
 * Checks the dialogue video screen as the shadowed media player advances with the main looper.
 * Lines are revealed when playback reaches their start. Play states arrive as VideoPlayState
 * objects on event 11003 and are collected in states, and the exercise button appears at the end.
 * Further tests cover replaying a line's segment, key-word translation pop-ups, the
 * hold-to-translate view, homework review through the registered webview service, a missing
 * question_info and restoring a left video. The 10-second media entry must be registered before
 * the screen prepares the video.
 */
package com.sybelio.library.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybelio.library.dialogue.ChatTextViewHolder;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean;
import com.sybelio.library.oralcommunication.bean.VideoPlayState;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.InteractiveVideoFirstActivity;
import com.sybelio.library.oralcommunication.ui.LoadingActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dialogue video reveals its lines as playback reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationVideoTest {

    private static final String VIDEO = "https://media.example.com/s1/dialogue.mp4";
    private ConversationLesson lesson;
    private final List<VideoPlayState> states = new ArrayList<>();
    /**
     * Collects every play state in arrival order; tests clear it to look at one stretch of
     * playback.
     */
    private final EventCenterManager.OnHandleEventListener recorder = new EventCenterManager.OnHandleEventListener() {
        @Override
        public void onHandleEvent(EventCenterManager.EventMessage msg) {
            states.add((VideoPlayState) msg.mObject);
        }
    };

    @Before
    public void setUp() {
        // MediaInfo takes the duration (10000 ms) and a preparation delay of 0, so the shadow
        // player prepares this source at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 0));
        lesson = new ConversationLesson();
        EventCenterManager.addEventListener(11003, recorder);
    }

    @After
    public void tearDown() {
        EventCenterManager.deleteEventListener(11003, recorder);
        lesson.close();
    }

    private static void play(long ms) {
        // Advances the main looper's clock, which also moves the shadowed playback forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static RecyclerView lines(InteractiveVideoFirstActivity activity) {
        return activity.findViewById(R.id.interactive_recycler_video);
    }

    @Test
    public void linesAppearAsTheVideoPlaysThenTheExerciseButtonLeadsOn() {
        // have_key_sentences adds a header row ahead of the lines, so counts here are one higher
        // than the number of lines shown.
        Intent intent = lesson.intent(InteractiveVideoFirstActivity.class).putExtra("have_key_sentences", true);
        InteractiveVideoFirstActivity activity = lesson.start(InteractiveVideoFirstActivity.class, intent);
        RecyclerView list = lines(activity);
        assertEquals("only the key-sentence header before playback", 1, list.getAdapter().getItemCount());

        play(900 + 1500);
        assertEquals("the line starting at 1 s is shown", 2, list.getAdapter().getItemCount());
        assertEquals("init", states.get(0).state);
        assertEquals("playing", states.get(states.size() - 1).state);

        play(3000);
        assertEquals(3, list.getAdapter().getItemCount());
        View exercise = activity.findViewById(R.id.exercise_iv);
        assertEquals(View.GONE, exercise.getVisibility());

        play(6000);
        VideoPlayState last = states.get(states.size() - 1);
        assertEquals("ended", last.state);
        // currentTime is in seconds: the 10000 ms media ends at 10.
        assertEquals(10, last.currentTime);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, exercise.getVisibility());

        // After the end a line's sound replays its stretch of the video.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measuring and laying out the list makes it create view holders;
        // findViewHolderForAdapterPosition finds none before that.
        list.layout(0, 0, 1080, 1920);
        // Position 2, behind the header and the first line, is the line starting at 4 s.
        ChatTextViewHolder line = (ChatTextViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals(View.VISIBLE, line.soundView.getVisibility());
        // Cleared so the segment's first state is at index 0.
        states.clear();
        line.soundView.performClick();
        play(500);
        assertTrue("the icon plays with the segment", ((AnimationDrawable) line.soundView.getDrawable()).isRunning());
        // 500 + 2500 ms covers the segment from 4 s to 7 s, which is the line's end (5 s) plus 2
        // s, and the icon animation stops with it.
        play(2500);
        assertFalse(((AnimationDrawable) line.soundView.getDrawable()).isRunning());
        assertEquals("the segment starts at the line's start", 4, states.get(0).currentTime);
        assertEquals("and stops at its end plus 2 s", 7, states.get(states.size() - 1).currentTime);

        // A key word shows its translation.
        ChatTextViewHolder first = (ChatTextViewHolder) list.findViewHolderForAdapterPosition(1);
        // The first line's sentence carries a clickable span per key word; tapping the first opens
        // a pop-up with its translation.
        TextView sentence = first.itemView.findViewById(R.id.chat_left_text_tv_content);
        ((Spanned) sentence.getText()).getSpans(0, sentence.length(), ClickableSpan.class)[0].onClick(sentence);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("名字", ((TextView) popup.findViewById(R.id.popup_content)).getText().toString());

        exercise.performClick();
        // Tapping exercise marks the current stone as tagged finished, starts the loading screen
        // and finishes this one.
        assertTrue(lesson.stone.isTagFinish);
        assertEquals(LoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a key word from its text and translation.
     */
    private static FirstDialogBean.KeyWordsBean word(String text, String trans) {
        FirstDialogBean.KeyWordsBean word = new FirstDialogBean.KeyWordsBean();
        word.text = text;
        word.trans = trans;
        return word;
    }

    @Test
    public void releasingTranslateBringsBackTheKeyWordsAndAnUntaggedLineHidesIt() {
        // had_finished shows every line at once, and without have_key_sentences position 0 is a
        // line, not a header.
        Intent intent = lesson.intent(InteractiveVideoFirstActivity.class).putExtra("had_finished", true);
        RecyclerView list = lines(lesson.start(InteractiveVideoFirstActivity.class, intent));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ChatTextViewHolder holder = (ChatTextViewHolder) list.findViewHolderForAdapterPosition(0);
        TextView sentence = holder.itemView.findViewById(R.id.chat_left_text_tv_content);
        View translate = holder.itemView.findViewById(R.id.translate_tv_left);
        // A key word in another case, and a last key word the sentence lacks.
        FirstDialogBean line = new FirstDialogBean();
        line.sentence = "My Name is Tom.";
        line.sentence_trans = "我叫汤姆。";
        line.tagShow = true;
        line.key_words = Arrays.asList(word("name", "名字"), word("cat", "猫"));
        // Rebinds the holder with a hand-made line whose key word name differs in case from the
        // sentence's Name, and whose key word cat is absent from the sentence.
        holder.bind(line);
        // Pressing the translate view swaps in sentence_trans; releasing brings back the sentence
        // with its key-word spans.
        translate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("我叫汤姆。", sentence.getText().toString());
        translate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("My Name is Tom.", sentence.getText().toString());
        ((Spanned) sentence.getText()).getSpans(0, sentence.length(), ClickableSpan.class)[0].onClick(sentence);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The span for name still matches despite the case difference and the missing cat, and
        // shows its translation.
        assertEquals("名字", ((TextView) popup.findViewById(R.id.popup_content)).getText().toString());

        FirstDialogBean untagged = new FirstDialogBean();
        untagged.sentence = "Hello.";
        holder.bind(untagged);
        // A line with tagShow unset hides the translate view, even on a holder that showed it
        // before.
        assertEquals(View.GONE, translate.getVisibility());
    }

    /** Opens the finished dialogue video in homework mode with the given extra tag; the web view's posts go to opened. */
    private InteractiveVideoFirstActivity reviewAsHomework(String extraTag, List<PostMan> opened) {
        ServiceCenterManager.registerService("webview", (context, postMan) -> opened.add(postMan));
        // With these settings, tapping exercise on the finished review hands the answer to the
        // webview service, as the tests below check.
        OralQuestionManager.getInstance().setStage("other");
        OralQuestionManager.getInstance().setLastUrl("https://host.example.com/homework");
        OralQuestionManager.getInstance().setExtraTag(extraTag);
        Intent intent = lesson.intent(InteractiveVideoFirstActivity.class).putExtra("had_finished", true);
        return lesson.start(InteractiveVideoFirstActivity.class, intent);
    }

    @Test
    public void homeworkReviewHandsAnEmptyAnswerToTheHostsWebView() throws Exception {
        List<PostMan> opened = new ArrayList<>();
        InteractiveVideoFirstActivity activity = reviewAsHomework("{}", opened);
        // Review shows all three lines at once, with no header because have_key_sentences is not
        // set.
        assertEquals("review lists every line at once", 3, lines(activity).getAdapter().getItemCount());
        activity.findViewById(R.id.exercise_iv).performClick();
        // Unregistered in the test itself, since this class's tearDown leaves the static service
        // registry alone.
        ServiceCenterManager.registerService("webview", null);

        // A video review hands an empty object as homework_result_data, and no activity is
        // started.
        assertEquals("{}", new JSONObject(opened.get(0).data.getString("load_params")).getString("homework_result_data"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeworkWithAnExtraTagThatIsNotJsonClosesWithoutTheWebView() {
        List<PostMan> opened = new ArrayList<>();
        InteractiveVideoFirstActivity activity = reviewAsHomework("not json", opened);
        activity.findViewById(R.id.exercise_iv).performClick();
        ServiceCenterManager.registerService("webview", null);

        // An extra tag that is not JSON skips the web view, but the screen still finishes.
        assertTrue(opened.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutDialogueDataOnlyThePathErrorIsShown() {
        // No question_info extra, so there is no video path; after 1000 ms only a toast appears
        // and the screen stays open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractiveVideoFirstActivity.class);
        InteractiveVideoFirstActivity activity = lesson.start(InteractiveVideoFirstActivity.class, intent);
        play(1000);
        assertEquals("视频路径错误啦。。。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingAndReturningRestoresTheRevealedLinesAndThePlace() {
        InteractiveVideoFirstActivity first = lesson.start(InteractiveVideoFirstActivity.class, lesson.intent(InteractiveVideoFirstActivity.class));
        // 900 + 4500 ms reveals the lines at 1 s and 4 s, as in the first test but without its
        // header.
        play(900 + 4500);
        assertEquals(2, lines(first).getAdapter().getItemCount());
        lesson.close();

        states.clear();
        // A fresh screen on the same stone shows the two revealed lines at once.
        InteractiveVideoFirstActivity again = lesson.start(InteractiveVideoFirstActivity.class, lesson.intent(InteractiveVideoFirstActivity.class));
        assertEquals(2, lines(again).getAdapter().getItemCount());
        play(1000);
        // Playback resumes at 4 + 1 = 5 s, one second after the start of the last revealed line.
        assertEquals("resumes one second after the last revealed line", 5, states.get(1).currentTime);
        play(2500);
        // Another 2500 ms reaches the third line.
        assertEquals(3, lines(again).getAdapter().getItemCount());
    }
}
