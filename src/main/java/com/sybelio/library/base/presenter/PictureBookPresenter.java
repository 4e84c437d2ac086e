/*
 * Decides for the current stone whether to resume the progress cached under its id or to start
 * from the intent's JSON. It reads the current stone and the answer cache from
 * OralQuestionManager.
 */
package com.sybelio.library.base.presenter;

import android.content.Intent;

import com.google.gson.JsonParseException;
import com.sybelio.library.base.contract.OralPresenter;
import com.sybelio.library.base.contract.OralView;
import com.sybelio.library.oralcommunication.bean.LocalVideoInteractiveBean;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.utils.GsonUtils;

/**
 * Video interaction: the progress cached under the stone id, or else the video and cues of the
 * stone's "question_info" extra. loadData calls the view back before it returns.
 */
public class PictureBookPresenter extends OralPresenter {

    public PictureBookPresenter(OralView view) {
        // Attaches the view in the constructor, so loadData can call it at once.
        attachView(view);
    }

    /** Drops the cached progress, so the practice starts over. */
    public void resetProgress() {
        // Uses the same key that loadData reads, so the next load falls through to fresh content.
        OralQuestionManager.getInstance().removeAnswer(cacheKey());
    }

    public void loadData(Intent intent) {
        // The cached answer must be a JSON String or null; a null or unparsable value yields null.
        LocalVideoInteractiveBean cached = parse((String) OralQuestionManager.getInstance().getAnswer(cacheKey()));
        // A cached bean without allList counts as no progress.
        if (cached != null && cached.allList != null) {
            view.onBeanLoaded(cached);
            return;
        }
        // A missing or malformed extra gives null, and updateBean still receives that null.
        LocalVideoInteractiveBean bean = parse(intent.getStringExtra("question_info"));
        if (bean != null) {
            Stone stone = OralQuestionManager.getInstance().getCurrentStone();
            // Fresh content gets a new PackageInfoBean carrying the current stone's id and type.
            bean.packageInfoBean = new LocalVideoInteractiveBean.PackageInfoBean();
            bean.packageInfoBean.stone_id = stone.stone_id;
            bean.packageInfoBean.stone_type = stone.stone_type;
        }
        view.updateBean(bean);
    }

    private static String cacheKey() {
        // String concatenation gives the stone id as text, e.g. stone_id 42 yields the key "42".
        return "" + OralQuestionManager.getInstance().getCurrentStone().stone_id;
    }

    private static LocalVideoInteractiveBean parse(String json) {
        try {
            // Null input short-circuits to null; a parse failure is printed and also yields null.
            return json == null ? null : GsonUtils.getGsson().fromJson(json, LocalVideoInteractiveBean.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
