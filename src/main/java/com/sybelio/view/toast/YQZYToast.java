/*
 * Creates a plain text Toast bound to the application context from Utils.getContext.
 */
package com.sybelio.view.toast;

import android.widget.Toast;

import com.sybelio.utils.Utils;

public class YQZYToast {

    public static Toast getCustomToast(String text, int duration) {
        return Toast.makeText(Utils.getContext(), text, duration);
    }
}
