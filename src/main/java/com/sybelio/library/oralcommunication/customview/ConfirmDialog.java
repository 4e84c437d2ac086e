/*
 * Builds a simple confirm dialog entirely in code: a white message above a confirm button and an
 * optional cancel button, each made by button. Either button dismisses the dialog and then runs
 * its callback. Cancelling, for example with back, goes to the OnCancelListener instead; a button
 * press never reaches that listener.
 */
package com.sybelio.library.oralcommunication.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with a confirm button and, if asked for, a cancel button. */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int themeResId, String content, boolean isShowCancelButton,
                         String confirmBtnText, String cancelBtnText, ActionCallback confirmCallback,
                         ActionCallback cancelCallback, DialogInterface.OnCancelListener listener) {
        super(context, themeResId);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextColor(Color.WHITE);
        layout.addView(contentView);
        layout.addView(button(context, confirmBtnText, confirmCallback));
        // Without the flag, cancelBtnText and cancelCallback are ignored.
        if (isShowCancelButton) {
            layout.addView(button(context, cancelBtnText, cancelCallback));
        }
        setContentView(layout);
        setOnCancelListener(listener);
    }

    Button button(Context context, String text, final ActionCallback callback) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the callback can open another dialog or close the screen
                // without this one still showing. A null callback just closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
        return button;
    }
}
