/*
 * Builds a per-activity setting with with and hideBar, then applies it to the window and decor
 * view when init runs.
 */
package com.sybelio.immersivebar;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/** Immersive status and navigation bar control for one activity. */
public class StatusBarUtil {

    private final Activity activity;
    /**
     * Bars stay shown unless hideBar is called before init.
     */
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;

    private StatusBarUtil(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarUtil with(Activity activity) {
        // Each call makes a fresh object, so no setting carries over between activities.
        return new StatusBarUtil(activity);
    }

    public StatusBarUtil hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    /**
     * Nothing reaches the window until this runs; calling it again re-applies the current setting.
     */
    public void init() {
        View decor = activity.getWindow().getDecorView();
        if (barHide == BarHide.FLAG_HIDE_BAR) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Immersive sticky lets a swipe show the bars briefly without clearing the hidden
            // state.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (barHide == BarHide.FLAG_HIDE_STATUS_BAR) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // Clears the fullscreen flag and resets visibility, undoing either hidden mode.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void destroy() {
        // Only resets the field; the window keeps its flags until init runs again.
        barHide = BarHide.FLAG_SHOW_BAR;
    }
}
