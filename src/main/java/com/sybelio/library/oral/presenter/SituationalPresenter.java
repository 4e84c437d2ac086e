/*
 * Turns a situational-practice stone into a LocalSecondDialogBean for the view. handleIntent
 * builds one from the intent: it fills every missing list, sets each row's play flag from the
 * review state and counts the answer rows. loadData instead restores a dialogue cached under the
 * current stone's id. Both read the current stone from the OralQuestionManager singleton, so a
 * stone must be current before either is called.
 */
package com.sybelio.library.oral.presenter;

import android.content.Intent;

import com.google.gson.JsonParseException;
import com.sybelio.library.oral.contract.OralPresenter;
import com.sybelio.library.oral.contract.OralView;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.utils.GsonUtils;

import java.util.ArrayList;

/**
 * Situational practice: the dialogue comes from the stone's "question_info" extra, or from the
 * answer saved under stone_id + "SITUATIONAL_INTERACTION". Both call the view back before they
 * return.
 */
public class SituationalPresenter extends OralPresenter {

    public SituationalPresenter(OralView view) {
        // The view has to be attached here, because loadData and handleIntent call it directly.
        attachView(view);
    }

    /** Restores the saved dialogue; without one the view is not called. */
    public void loadData() {
        Stone stone = OralQuestionManager.getInstance().getCurrentStone();
        // The cache key is the stone id with the suffix appended; for example, stone id "s1" gives
        // "s1SITUATIONAL_INTERACTION".
        Object saved = OralQuestionManager.getInstance().getAnswer(stone.stone_id + "SITUATIONAL_INTERACTION");
        if (saved == null) {
            return;
        }
        LocalSecondDialogBean bean;
        try {
            bean = GsonUtils.getGsson().fromJson((String) saved, LocalSecondDialogBean.class);
        } catch (JsonParseException e) {
            // Malformed JSON counts as nothing saved, so the view is not called.
            return;
        }
        // A saved bean without dialogs is ignored in the same way.
        if (bean != null && bean.dialogs != null) {
            view.onLocalDataRestored(bean);
        }
    }

    /**
     * Reads the dialogs and goal sentences from "question_info" and the review flag from
     * "had_finished". The progress counts the rows that ask for a spoken reply.
     */
    public void handleIntent(Intent intent) {
        LocalSecondDialogBean bean = null;
        String info = intent.getStringExtra("question_info");
        try {
            // A missing extra skips parsing, and the empty bean below takes its place.
            bean = info == null ? null : GsonUtils.getGsson().fromJson(info, LocalSecondDialogBean.class);
        } catch (JsonParseException e) {
            // A parse failure only prints the trace; the view is still called, with an empty
            // dialogue.
            e.printStackTrace();
        }
        if (bean == null) {
            bean = new LocalSecondDialogBean();
        }
        // The lists are filled in so that the loop below and the view can iterate without null
        // checks.
        if (bean.dialogs == null) {
            bean.dialogs = new ArrayList<>();
        }
        if (bean.goalSentences == null) {
            bean.goalSentences = new ArrayList<>();
        }
        // A fresh load always starts with no rows revealed, whatever the JSON held.
        bean.localDialogs = new ArrayList<>();
        bean.isFinished = intent.getBooleanExtra("had_finished", false);
        // The counter is reset before counting. For example, rows with required_answer 1, 0 and 1
        // give schedule 2.
        bean.schedule = 0;
        for (LocalSecondDialogBean.DialogsBean dialog : bean.dialogs) {
            // A row plays (and then passes its turn on) by itself while the work is unfinished.
            dialog.isPlay = !bean.isFinished;
            if (dialog.customId == null) {
                // Every row gets an id, taken from uuid when the JSON gave none.
                dialog.customId = dialog.uuid;
            }
            if (dialog.required_answer == 1) {
                bean.schedule++;
            }
        }
        Stone stone = OralQuestionManager.getInstance().getCurrentStone();
        bean.stone_id = stone.stone_id;
        bean.stone_type = stone.stone_type;
        // The view is called even when the intent had no data; it then gets empty lists and
        // schedule 0.
        view.onDialogLoaded(bean);
    }
}
