/*
 * Static helpers shared by the oral-communication screens: a short custom toast, factories that
 * build the loading, two-button and confirm dialogs with the module's dialog themes, and an event
 * logger. The factories only construct a dialog, so callers keep the instance and call show and
 * dismiss themselves, as both activities do with their exit dialog. logEvent packs up to five
 * string parameters into a JSON object and hands it to LogHandlerManager.
 */
package com.sybelio.library.oralcommunication.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.customview.ActionCallback;
import com.sybelio.library.oralcommunication.customview.ConfirmDialog;
import com.sybelio.library.oralcommunication.customview.LoadingDialog;
import com.sybelio.library.oralcommunication.customview.TwoButtonDialog;
import com.sybelio.logger.upload.LogHandlerManager;
import com.sybelio.utils.Utils;
import com.sybelio.view.toast.YQZYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OralCommonManager {

    public static void showToast(String toast) {
        YQZYToast.getCustomToast(toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * 生成loadingDialog
     */
    public static synchronized Dialog createLoadingDialog(Activity activity, String loadingText) {
        // Uses the transparent dialog theme; constructing the dialog does not show it.
        return new LoadingDialog(activity, R.style.OralDialogTransTheme, loadingText, false, "teacher_normal_load.gif", null);
    }

    public static synchronized Dialog createTwoButtonDialog(Context context, int star, String audioUrl,
                                                            String confirmText, ActionCallback confirmCallback, ActionCallback cancelCallback, DialogInterface.OnCancelListener listener) {
        return new TwoButtonDialog(context, R.style.OralDialogTransTheme, star, audioUrl, confirmText, confirmCallback, cancelCallback, listener);
    }

    public static synchronized Dialog createConfirmDialog(Context context, String content,
                                                          ActionCallback confirmCallback, ActionCallback cancelCallback, boolean isShowCancelButton, String confirmBtnText, String cancelBtnText, DialogInterface.OnCancelListener listener) {
        return new ConfirmDialog(context, R.style.OralDialogTheme, content, isShowCancelButton,
                confirmBtnText, cancelBtnText, confirmCallback, cancelCallback, listener);
    }


    public static final String[] eventParamKeys = {"s0", "s1", "s2", "s3", "s4"};

    /**
     * Sends one event whose etc payload is a JSON object holding the keys of eventParamKeys plus
     * the plugin version fields, next to a fixed _lv value. A JSONException is only printed, and
     * then nothing is sent.
     */
    public static void logEvent(String event, String operation, String... extras) {
        JSONObject jo = new JSONObject();
        try {

            final int n = extras.length;
            final int k = eventParamKeys.length;
            // Stops at whichever array runs out first, so extras past the fifth are dropped; an
            // extra that Utils.isStringEmpty flags is written as an empty string.
            for (int i = 0; i < n && i < k; i++) {
                jo.put(eventParamKeys[i], Utils.isStringEmpty(extras[i]) ? "" : extras[i]);
            }
            // Fills the keys the extras did not reach, so all five keys are present: with a single
            // extra "a", n is 1, s0 gets "a" and s1 to s4 get "".
            for (int j = n; j < k; j++) {
                jo.put(eventParamKeys[j], "");
            }
            jo.put("plugin_version_name", "1.0.0.66");
            jo.put("plugin_version_code", 66);
            Map<String, Object> map = new HashMap<>();
            map.put("etc", jo);
            map.put("_lv", 6);
            LogHandlerManager.onEvent(event, operation, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
