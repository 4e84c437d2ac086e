/*
 * Builds a confirm dialog with an empty message and the platform's cancel label on its second
 * button. It then inserts a star rating and a tap-to-play recording at the top of the dialog's
 * layout.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * An answer given earlier: its stars and its recording (tap to play) above a confirm and a
 * cancel button.
 */
public class TwoButtonDialog extends ConfirmDialog {

    public TwoButtonDialog(Context context, int themeResId, int star, String audioUrl, String confirmText,
                           ActionCallback confirmCallback, ActionCallback cancelCallback,
                           DialogInterface.OnCancelListener listener) {
        super(context, themeResId, "", true, confirmText, context.getString(android.R.string.cancel),
                confirmCallback, cancelCallback, listener);
        float density = context.getResources().getDisplayMetrics().density;
        RatingBar ratingBar = new RatingBar(context, null);
        ratingBar.setRating(star);
        AudioImgView recordingView = new AudioImgView(context, null);
        recordingView.setAudioUrl(audioUrl);
        // This relies on the first child of the content view being a ViewGroup. The ratingBar goes
        // in at index 0 and the recording view at index 1, so both sit above what the parent put
        // there. Sizes are in dp times the density: 150 dp at density 2 is 300 px.
        ViewGroup layout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        layout.addView(ratingBar, 0, new LinearLayout.LayoutParams((int) (150 * density), (int) (50 * density)));
        layout.addView(recordingView, 1, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
    }
}
