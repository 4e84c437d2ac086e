/*
 * The constructor attaches the view, so callbacks can fire at once. parseIntent always reports a
 * package, never null, stamped with the current stone's id and type. restoreAnswer reports only a
 * saved package that holds at least one key word. submit parses the answer only to read its ids,
 * then stores the original string.
 */
package com.sybelio.library.oralcore.presenter;

import android.content.Intent;

import com.google.gson.JsonParseException;
import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.bean.SituationalInteractionBean;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcore.contract.KeyWordsPresenter;
import com.sybelio.library.oralcore.contract.KeyWordsView;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.Utils;

import java.util.ArrayList;

/**
 * Key-words practice: the key words of the stone's "question_info" extra, or the package saved
 * under stone_id + "keyWords". parseIntent and restoreAnswer call the view back before they return.
 */
public class KeyWordsPresenterImpl extends KeyWordsPresenter {

    public KeyWordsPresenterImpl(KeyWordsView view) {
        attachView(view);
    }

    public void parseIntent(Intent intent) {
        // Missing or unreadable JSON gives null here and becomes an empty package, so the view
        // still receives one.
        SituationalInteractionBean.PackageInfoBean bean = parse(intent.getStringExtra("question_info"));
        if (bean == null) {
            bean = new SituationalInteractionBean.PackageInfoBean();
        }
        // keyWords is never null after this, so code fed this package may iterate it without a
        // null check.
        if (bean.keyWords == null) {
            bean.keyWords = new ArrayList<>();
        }
        // Requires a current stone; its stone_id and stone_type replace whatever the JSON carried.
        Stone stone = OralQuestionManager.getInstance().getCurrentStone();
        bean.stoneId = stone.stone_id;
        bean.stoneType = stone.stone_type;
        view.onPackageInfoUnready(bean);
    }

    /** Restores the saved package; without one the view is not called. */
    public void restoreAnswer() {
        // The key is the current stone's id followed by "keyWords"; stone "s7" gives "s7keyWords".
        SituationalInteractionBean.PackageInfoBean bean = parse((String) OralQuestionManager.getInstance().getAnswer(OralQuestionManager.getInstance().getCurrentStone().stone_id + "keyWords"));
        // A saved package with an empty word list is treated like no save at all.
        if (bean != null && bean.keyWords != null && !bean.keyWords.isEmpty()) {
            view.onPackageInfoReady(bean);
        }
    }

    /**
     * With no server, the answer is kept with the lesson's answers under its stone id and
     * topic_role_id. Reports false for an answer that names no stone.
     */
    public void submit(String answerJson) {
        ProcessResultBean answer = null;
        try {
            // A JSON syntax error is a JsonParseException, so it lands in the catch and answer
            // stays null.
            answer = GsonUtils.getGsson().fromJson(answerJson, ProcessResultBean.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (answer == null || Utils.isStringEmpty(answer.stone_id)) {
            view.showSubmitResult(false);
            return;
        }
        // The two ids are joined with no separator: stone "s7" and role "r2" give "s7r2". A null
        // topic_role_id adds the text "null".
        OralQuestionManager.getInstance().putAnswer(answer.stone_id + answer.topic_role_id, answerJson);
        view.showSubmitResult(true);
    }

    private static SituationalInteractionBean.PackageInfoBean parse(String json) {
        try {
            // A null string is checked first and gives null without calling Gson.
            return json == null ? null : GsonUtils.getGsson().fromJson(json, SituationalInteractionBean.PackageInfoBean.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
