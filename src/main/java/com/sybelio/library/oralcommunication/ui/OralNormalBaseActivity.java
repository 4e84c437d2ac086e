/*
 * Base for oral screens that need no presenter: it keeps the screen on, inflates the shared layout
 * with its header, adds the subclass content and then calls afterInit. It also keeps the activity
 * full screen by hiding the system bars in onCreate and again in every onResume, since returning
 * to the activity can bring the bars back.
 */
package com.sybelio.library.oralcommunication.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.qihoo360.replugin.loader.a.PluginActivity;
import com.sybelio.immersivebar.StatusBarUtil;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.customview.OralCommonHeaderView;

public abstract class OralNormalBaseActivity extends PluginActivity {

    protected RelativeLayout rootLayout;
    protected OralCommonHeaderView headerView;

    public StatusBarUtil statusBarUtil;

    protected boolean useStatusBar() {
        return true;
    }

    protected boolean showHeader() {
        return true;
    }

    protected abstract void afterInit();

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_oral_mvp);
        initViews();
        hideSystemUi();
    }

    protected void initViews() {
        rootLayout = findViewById(R.id.oral_activity_common_layout);
        headerView = findViewById(R.id.oral_common_header);
        if (showHeader()) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }

        if (useStatusBar()) {
            statusBarUtil = StatusBarUtil.with(this);
            statusBarUtil.init();
        }
        // -1 means the subclass has no content layout; otherwise the content goes in at index 0,
        // beneath the header.
        if (getLayoutId() != -1) {
            View contentView = LayoutInflater.from(this).inflate(getLayoutId(), rootLayout, false);
            rootLayout.addView(contentView, 0);
        }
        // afterInit runs last, once rootLayout, headerView and the content all exist.
        afterInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusBarUtil != null) {
            statusBarUtil.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    protected void hideSystemUi() {
        // Before KitKat the bars are simply hidden; from KitKat on, the sticky immersive flag lets
        // a swipe show them briefly before they hide again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
