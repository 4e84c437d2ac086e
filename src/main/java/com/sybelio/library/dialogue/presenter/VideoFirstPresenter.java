/*
 * Reads the answer cache through OralQuestionManager for the current stone, and parses intent JSON
 * with GsonUtils into a LocalFirstDialogBean.
 */
package com.sybelio.library.dialogue.presenter;

import android.content.Intent;

import com.sybelio.library.dialogue.contract.IVideoFirstPresenter;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo;
import com.sybelio.library.oralcommunication.bean.LocalFirstDialogBean;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.InteractiveVideoFirstActivity;
import com.sybelio.utils.GsonUtils;

/**
 * Dialogue-video data: the stone's content from the intent's question_info, or the progress cached
 * under the stone's id. Both report to the view before returning.
 */
public class VideoFirstPresenter extends IVideoFirstPresenter {

    public VideoFirstPresenter(InteractiveVideoFirstActivity activity) {
    }

    /** Restores the cached progress, if any. */
    public void loadCache() {
        // The cache key is the current stone's id as text, the same form the stone's answer is
        // read under.
        Object cached = OralQuestionManager.getInstance().getAnswer(OralQuestionManager.getInstance().getCurrentStone().stone_id + "");
        // Only a non-empty String is parsed; anything else leaves the view uncalled.
        if (cached instanceof String && !((String) cached).isEmpty()) {
            view.showFirstDialogs(GsonUtils.getGsson().fromJson((String) cached, LocalFirstDialogBean.class));
        }
    }

    public void handleIntent(Intent intent) {
        // Gson gives null for a missing extra; malformed JSON throws out of this method.
        InteractiveDialogueInfo.PackageInfoBean info = GsonUtils.getGsson().fromJson(intent.getStringExtra("question_info"), InteractiveDialogueInfo.PackageInfoBean.class);
        if (info == null || info.question_content == null) {
            // Without content the view hears nothing.
            return;
        }
        LocalFirstDialogBean bean = new LocalFirstDialogBean();
        bean.packageInfoBean = info;
        bean.video_url = info.question_content.video_url;
        if (info.question_content.dialogs != null) {
            // A null dialogs list leaves all_dialog as the bean built it.
            bean.all_dialog.addAll(info.question_content.dialogs);
        }
        view.showAllDialogs(bean);
    }
}
