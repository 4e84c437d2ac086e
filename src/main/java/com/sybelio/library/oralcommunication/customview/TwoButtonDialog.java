package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

/** A titled message with confirm and cancel buttons. */
public class TwoButtonDialog extends ConfirmDialog {

    public TwoButtonDialog(Context context, int themeResId, int titleResId, String content, String confirmText,
                           ActionCallback confirmCallback, ActionCallback cancelCallback,
                           DialogInterface.OnCancelListener listener) {
        super(context, themeResId, content, true, confirmText, context.getString(android.R.string.cancel),
                confirmCallback, cancelCallback, listener);
        TextView titleView = new TextView(context);
        titleView.setText(titleResId);
        ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).addView(titleView, 0);
    }
}
