/*
 * loadCards runs first. It lets go of a lesson held for another user or lesson, fills the manager
 * from the launch extras when it holds none, builds the card adapter and shows the current card;
 * refreshCards can then show it again. selectCard follows paging. submitAnswer checks the lock and
 * hands off to LoadingActivity, which routes by the current stone set here. All lesson state lives
 * in the OralQuestionManager singleton, and this presenter keeps only the adapter.
 */
package com.sybelio.library.oralmvp.presenter;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.sybelio.library.oralcommunication.bean.OralMainDoInfo;
import com.sybelio.library.oralcommunication.bean.ScoreLevel;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.bean.WordScoreLevel;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.LoadingActivity;
import com.sybelio.library.oralcommunication.ui.OralCommunicationMainActivity;
import com.sybelio.library.oralmvp.adapter.CardAdapter;
import com.sybelio.library.oralmvp.contract.OralMainPresenter;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Lesson home. The host's launch extras fill {@link OralQuestionManager}; a lesson saved earlier
 * for the same user and lesson is restored in place of the "lesson" extra. The card shown is the
 * current stone's (the picture book keeps its page number in the manager's currentIndex).
 */
public class OralMainPresenterImpl extends OralMainPresenter {

    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_LESSON_ID = "lesson_id";
    public static final String EXTRA_UNIT_ID = "unit_id";
    public static final String EXTRA_STAGE = "stage";
    public static final String EXTRA_ROLE = "role";
    public static final String EXTRA_LAST_URL = "last_url";
    public static final String EXTRA_EXTRA_TAG = "extra_tag";
    public static final String EXTRA_SCORE_LEVELS = "score_levels";
    public static final String EXTRA_WORD_SCORE_LEVELS = "word_score_levels";
    public static final String EXTRA_LESSON = "lesson";

    private final Activity activity;
    /**
     * Null until loadCards finds a lesson; refreshCards does nothing before then.
     */
    private CardAdapter adapter;

    public OralMainPresenterImpl(OralCommunicationMainActivity activity) {
        this.activity = activity;
    }

    public void loadCards() {
        view.showPageLoading();
        OralQuestionManager manager = OralQuestionManager.getInstance();
        Intent intent = activity.getIntent();
        // Only extras that are present are compared, so a relaunch without user_id or lesson_id
        // keeps the lesson already held. Example: held user "u1" and launch user_id "u2" trigger
        // the swap, while the same lesson with no user_id does not.
        if (manager.getMainDoInfo() != null && (intent.hasExtra(EXTRA_USER_ID) && !Utils.isStringEquals(extra(intent, EXTRA_USER_ID), manager.getUserId())
                || intent.hasExtra(EXTRA_LESSON_ID) && !Utils.isStringEquals(extra(intent, EXTRA_LESSON_ID), manager.getLessonId()))) {
            // Another learner or lesson: the one held is saved under its own key, then let go.
            manager.saveMainDoInfo();
            manager.saveAnswers();
            manager.reset();
            // Fetched again after reset, and this new reference is used for the rest of the
            // method.
            manager = OralQuestionManager.getInstance();
        }
        if (manager.getMainDoInfo() == null) {
            // Missing extras become "" through extra(), so none of the ids set here is null.
            manager.setUserId(extra(intent, EXTRA_USER_ID));
            manager.setLessonId(extra(intent, EXTRA_LESSON_ID));
            manager.setUnitId(extra(intent, EXTRA_UNIT_ID));
            manager.setStage(extra(intent, EXTRA_STAGE));
            manager.setRole(extra(intent, EXTRA_ROLE));
            manager.setLastUrl(extra(intent, EXTRA_LAST_URL));
            manager.setExtraTag(extra(intent, EXTRA_EXTRA_TAG));
            // Missing or unreadable level JSON leaves the levels null instead of stopping the
            // load.
            manager.setScoreLevels(this.<ArrayList<ScoreLevel>>fromJson(intent.getStringExtra(EXTRA_SCORE_LEVELS),
                    new TypeToken<ArrayList<ScoreLevel>>() {}.getType()));
            manager.setWordScoreLevels(this.<ArrayList<WordScoreLevel>>fromJson(intent.getStringExtra(EXTRA_WORD_SCORE_LEVELS),
                    new TypeToken<ArrayList<WordScoreLevel>>() {}.getType()));
            // Called only after the ids and levels above are set; a save found here takes the
            // place of the lesson extra.
            OralMainDoInfo info = manager.loadMainDoInfo();
            if (info == null) {
                info = fromJson(intent.getStringExtra(EXTRA_LESSON), OralMainDoInfo.class);
            }
            // A lesson with no stones counts as not loaded, so the error path below runs and no
            // empty pager is built.
            if (info != null && info.stone_list != null && !info.stone_list.isEmpty()) {
                manager.setMainDoInfo(info);
                // Answers are loaded only together with a usable lesson.
                manager.loadAnswers();
            }
        }
        view.hideLoading();
        if (manager.getMainDoInfo() == null) {
            view.showError(1, 0, "课程数据加载失败", true);
            return;
        }
        adapter = new CardAdapter(activity, manager.getMainDoInfo().stone_list);
        refreshCards();
    }

    public void refreshCards() {
        if (adapter != null) {
            OralQuestionManager manager = OralQuestionManager.getInstance();
            // The card shown is the current stone's position in the list, for example 3 for the
            // fourth stone. indexOf gives -1 for a stone not in the list, and max turns that into
            // card 0.
            view.showCards(adapter, Math.max(manager.getMainDoInfo().stone_list.indexOf(manager.getCurrentStone()), 0));
        }
    }

    public void selectCard(int index) {
        // Only the index changes here; the current stone itself is set when a card is opened in
        // submitAnswer.
        OralQuestionManager.getInstance().setCurrentIndex(index);
    }

    /**
     * Opens the card's stone at its next step, unless it is locked as its card shows: not open
     * while the stone before it is a different, unfinished one.
     */
    public void submitAnswer(int index, String buttonText) {
        Stone stone = getStone(index);
        if (stone == null) {
            return;
        }
        // For card 0 the previous stone is the stone itself, so the id test compares that stone
        // with itself.
        Stone lastStone = getStone(index > 0 ? index - 1 : index);
        // Null or empty subjects count as closed. A stone whose first subject is open skips the
        // lock whatever the stone before it did.
        boolean open = stone.stone_subject != null && stone.stone_subject.size() > 0 && stone.stone_subject.get(0).isTagOpen;
        // Example: card 2 with subject 0 closed, a different id from stone 1, and stone 1
        // unfinished is refused with the message.
        if (!open && !Utils.isStringEquals(lastStone.stone_id, stone.stone_id) && !lastStone.is_finished) {
            view.showMessage("请先完成上一关");
            return;
        }
        // Index and stone are both set before LoadingActivity starts, because it reads the current
        // stone in afterInit.
        OralQuestionManager.getInstance().setCurrentIndex(index);
        OralQuestionManager.getInstance().setCurrentStone(stone);
        // The event carries the stone id and is sent before the loading screen starts.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11010, stone.stone_id));
        activity.startActivity(new Intent(activity, LoadingActivity.class));
    }

    public Stone getStone(int index) {
        OralMainDoInfo info = OralQuestionManager.getInstance().getMainDoInfo();
        // Every out-of-range index, as well as a missing lesson or stone list, gives null instead
        // of throwing.
        if (info == null || info.stone_list == null || index < 0 || index >= info.stone_list.size()) {
            return null;
        }
        return info.stone_list.get(index);
    }

    public void goBack() {
        activity.finish();
    }

    private static String extra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        // A missing extra, or one that is not a string, reads as "" and never as null.
        return value == null ? "" : value;
    }

    private <T> T fromJson(String json, Type type) {
        try {
            // Any runtime failure during parsing yields null, so a bad extra never stops
            // loadCards.
            return json == null ? null : GsonUtils.getGsson().<T>fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
