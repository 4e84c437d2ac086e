/*
 * Builds a modal dialog entirely in code: a vertical, centred column with an 80 dp looping GIF
 * above a line of text, so no layout resource is needed. The theme, cancel behaviour and cancel
 * listener all come from the caller in one constructor call.
 */
package com.sybelio.library.oralcommunication.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sybelio.utils.Utils;

/** Modal loading dialog: an animated GIF from the assets above the loading text. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, int themeResId, String loadingText, boolean cancelable,
                         String gifAssetName, DialogInterface.OnCancelListener cancelListener) {
        super(activity, themeResId);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView gifView = new ImageView(activity);
        // Converts 80 dp to pixels so the GIF keeps the same physical size on every screen
        // density.
        int size = Utils.dip2px(activity, 80);
        layout.addView(gifView, new LinearLayout.LayoutParams(size, size));
        // Glide gets an asset URI, so gifAssetName is a path relative to the assets folder; the
        // GIF is loaded asynchronously into the view after the dialog is built.
        Glide.with(activity).asGif().load("file:///android_asset/" + gifAssetName).into(gifView);
        TextView textView = new TextView(activity);
        textView.setText(loadingText);
        layout.addView(textView);
        setContentView(layout);
        // With cancelable false, the back key and outside taps no longer cancel, so the listener
        // then runs only on an explicit cancel().
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }
}
