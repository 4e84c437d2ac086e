/*
 * A white full-page overlay with three states chosen by setState: a spinner, an error panel
 * (message, code and retry button), or hidden. The error setters only change text and retry
 * visibility. The screen then shows them with setState(ERROR). Retry switches to the spinner
 * itself and then calls the screen's ReloadListener, which must later set ERROR or HIDE.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Full-page loading or error state; the error's retry button asks the screen to reload. */
public class OralCommonLoadingView extends FrameLayout {

    public enum LoadingState {
        LOADING, ERROR, HIDE
    }

    public interface ReloadListener {
        void reload();
    }

    private final ProgressBar progressBar;
    private final LinearLayout errorLayout;
    private final TextView messageView;
    private final TextView codeView;
    private final Button retryButton;
    private ReloadListener reloadListener;

    public OralCommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // Being clickable, the overlay takes every tap while visible, so views beneath it can't be
        // pressed during loading or error.
        setClickable(true);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        codeView = new TextView(context);
        codeView.setTextColor(Color.GRAY);
        retryButton = new Button(context);
        retryButton.setText("重试");
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shows before reload() runs, so a slow or synchronous reload still
                // gives feedback at once. No listener leaves the view loading until the screen
                // changes the state.
                setState(LoadingState.LOADING);
                if (reloadListener != null) {
                    reloadListener.reload();
                }
            }
        });
        errorLayout.addView(messageView);
        errorLayout.addView(codeView);
        errorLayout.addView(retryButton);
        addView(errorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden; a screen must call setState to show anything.
        setState(LoadingState.HIDE);
    }

    public void setReloadListener(ReloadListener listener) {
        reloadListener = listener;
    }

    public void setErrorCode(int errorType) {
        // For example, 3 shows "(3)".
        codeView.setText("(" + errorType + ")");
    }

    public void setErrorCode(int errorType, int subErrorType) {
        // For example, 3 and 7 show "(3-7)".
        codeView.setText("(" + errorType + "-" + subErrorType + ")");
    }

    public void setErrorMessage(String message) {
        messageView.setText(message);
    }

    public void setRetryable(boolean retryable) {
        // A hidden retry button leaves the error panel with only the message and code, so the user
        // can't leave the ERROR state from here.
        retryButton.setVisibility(retryable ? VISIBLE : GONE);
    }

    public void setLoadingBackground(int color) {
        setBackgroundColor(color);
    }

    public void setState(LoadingState state) {
        // HIDE removes the whole overlay, while LOADING and ERROR each show one child and hide the
        // other, so exactly one or none is ever visible.
        setVisibility(state == LoadingState.HIDE ? GONE : VISIBLE);
        progressBar.setVisibility(state == LoadingState.LOADING ? VISIBLE : GONE);
        errorLayout.setVisibility(state == LoadingState.ERROR ? VISIBLE : GONE);
    }
}
