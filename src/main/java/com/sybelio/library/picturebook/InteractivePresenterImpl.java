/*
 * handleIntent builds a LocalSecondDialogBean with one row per dialog of the chosen topic. Each
 * row is copied through Gson into the row type, given an id, play and display flags and a picture,
 * and counted into schedule when it is a video or image. loadData instead offers the practice
 * saved in the manager, and the view receives onDataLoaded or onDataRestored with the bean.
 */
package com.sybelio.library.picturebook;

import android.content.Intent;

import com.google.gson.Gson;
import com.sybelio.library.oral.contract.InteractivePresenter;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo.PackageInfoBean;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.RolesBean;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.TopicsBean;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.InteractiveDialogueSecondActivity;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.Utils;

/**
 * Dialogue-practice data: the chosen topic's rows (extra topic_index into the stone's topics,
 * default 0) from the intent's question_info, or the practice cached under "&lt;stone_id&gt;second"
 * when it is one of the chosen topic (its topic_role_id). Both report to the view before returning.
 */
public class InteractivePresenterImpl extends InteractivePresenter {

    private final InteractiveDialogueSecondActivity activity;

    public InteractivePresenterImpl(InteractiveDialogueSecondActivity activity) {
        this.activity = activity;
    }

    public void loadData() {
        // Stone "s7" gives the key "s7second". Only a non-empty String counts as a saved practice.
        Object cached = OralQuestionManager.getInstance().getAnswer(OralQuestionManager.getInstance().getCurrentStone().stone_id + "second");
        if (cached instanceof String && !((String) cached).isEmpty()) {
            LocalSecondDialogBean data = GsonUtils.getGsson().fromJson((String) cached, LocalSecondDialogBean.class);
            // A practice is cached only for a stone whose question_info holds the topics.
            PackageInfoBean info = GsonUtils.getGsson().fromJson(activity.getIntent().getStringExtra("question_info"), PackageInfoBean.class);
            TopicsBean topic = info.question_content.topics.get(activity.getIntent().getIntExtra("topic_index", 0));
            // A saved practice for another topic, or a topic without contents, is left unused and
            // the view is not called.
            if (topic.contents != null && Utils.isStringEquals(data.topic_role_id, topic.contents.topic_role_id)) {
                view.onDataRestored(data);
            }
        }
    }

    public void handleIntent(Intent intent) {
        Gson gson = GsonUtils.getGsson();
        PackageInfoBean info = gson.fromJson(intent.getStringExtra("question_info"), PackageInfoBean.class);
        LocalSecondDialogBean data = new LocalSecondDialogBean();
        // In review, rows are marked not to play and the progress starts complete.
        data.isFinished = intent.getBooleanExtra("had_finished", false);
        TopicsBean topic = null;
        if (info != null && info.question_content != null && info.question_content.topics != null) {
            int index = intent.getIntExtra("topic_index", 0);
            // An index out of range, including -1 for an unknown topic, leaves topic null and no
            // rows, while stone id and type are still filled.
            if (index >= 0 && index < info.question_content.topics.size()) {
                topic = info.question_content.topics.get(index);
            }
            data.stone_id = info.stone_id;
            data.stone_type = info.stone_type;
        }
        if (topic != null && topic.contents != null && topic.contents.dialogs != null) {
            data.topic_role_id = topic.contents.topic_role_id;
            for (int i = 0; i < topic.contents.dialogs.size(); i++) {
                // The JSON round trip turns the topic's dialog into the local row type, copying
                // the fields whose JSON names match.
                LocalSecondDialogBean.DialogsBean row = gson.fromJson(gson.toJson(topic.contents.dialogs.get(i)), LocalSecondDialogBean.DialogsBean.class);
                // A row without a uuid gets "row" plus its position, for example "row3" for the
                // fourth row, so every row has an id.
                row.customId = row.uuid != null ? row.uuid : "row" + i;
                // Rows start playable only outside review, and every row's message is shown.
                row.isPlay = !data.isFinished;
                row.isMessagesShow = true;
                // A row that already has a picture keeps it. Otherwise the topic's picture is the
                // default; if several roles share the name, the last match wins.
                if (row.role_pic == null) {
                    row.role_pic = topic.role_pic;
                    // A row with a speaker shows that speaker's picture (its role_name in roles).
                    for (RolesBean role : info.question_content.roles) {
                        if (Utils.isStringEquals(role.role_name, row.role_name)) {
                            row.role_pic = role.role_pic;
                        }
                    }
                }
                // Example: rows video, text and image give schedule 2.
                if (isCounted(row)) {
                    data.schedule++;
                }
                data.dialogs.add(row);
            }
        }
        // The first row is shown at once, so a video or picture there is already passed.
        data.number = data.isFinished ? data.schedule : (!data.dialogs.isEmpty() && isCounted(data.dialogs.get(0)) ? 1 : 0);
        view.onDataLoaded(data);
    }

    /** Video and picture rows make up the progress. */
    private static boolean isCounted(LocalSecondDialogBean.DialogsBean row) {
        // The fixed strings come first, so a null item_type gives false rather than throwing.
        return "ITEM_VIDEO".equals(row.item_type) || "ITEM_IMG".equals(row.item_type);
    }
}
