/*
 * Shared base for the oral MVP screens: it sets up the window, builds a common layout with a
 * header, a loading/error view and the subclass's own content, and connects a presenter to the
 * activity. onCreate creates the presenter and attaches the view before initCommon runs, and
 * initCommon calls the subclass's initViews last. Subclasses can therefore use presenter,
 * rootLayout, headerView and loadingView inside initViews. The loading view switches between error
 * and content through showError and showContent, while a separate dialog handles showLoading and
 * hideLoading. On tablets the orientation is left free: the manifest orientation is cleared and
 * later orientation requests are ignored.
 */
package com.sybelio.library.oralcommunication.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybelio.basemvp.BaseMVPActivity;
import com.sybelio.exoplayer.AnswerDataStore;
import com.sybelio.immersivebar.StatusBarUtil;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.customview.OralCommonHeaderView;
import com.sybelio.library.oralcommunication.customview.OralCommonLoadingView;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.picturebook.OralPresenterImpl;
import com.sybelio.utils.Utils;

import java.lang.reflect.Field;

public abstract class OralMVPActivity<P extends OralPresenterImpl, V extends OralView> extends BaseMVPActivity implements
        OralView, OralCommonLoadingView.ReloadListener {

    protected P presenter;

    protected RelativeLayout rootLayout;
    protected OralCommonHeaderView headerView;
    protected OralCommonLoadingView loadingView;
    protected View contentView;
    private Dialog loadingDialog;

    public StatusBarUtil statusBarUtil;

    @NonNull
    protected abstract P createPresenter();

    @NonNull
    protected abstract V createView();

    protected abstract void initViews();

    protected boolean useStatusBar() {
        return true;
    }

    protected boolean showHeader() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Done before super.onCreate so the cleared orientation is in place while the activity is
        // set up; if the reflective access fails, the error is ignored and the manifest value
        // stays.
        if (AnswerDataStore.isTablet(this)) {
            // Clear the manifest orientation so the activity may rotate freely
            try {
                Field field = Activity.class.getDeclaredField("mActivityInfo");
                field.setAccessible(true);
                ActivityInfo activityInfo = (ActivityInfo) field.get(this);
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            } catch (Throwable e) {
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The presenter exists and has its view before initContentView and initCommon, because
        // subclass initViews, called from initCommon, starts loading through the presenter.
        presenter = createPresenter();
        presenter.attachView(createView());
        initContentView();
        initCommon();
    }

    @Override
    public void showError(int errorType, int subErrorType, String msg, boolean retryAble) {
        if (isFinishing()) {
            return;
        }
        // A positive sub-code selects the two-code error form; zero or a negative value uses
        // errorType alone.
        if (subErrorType > 0) {
            loadingView.setErrorCode(errorType, subErrorType);
        } else {
            loadingView.setErrorCode(errorType);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        loadingView.setErrorMessage(msg);
        loadingView.setRetryable(retryAble);
        loadingView.setState(OralCommonLoadingView.LoadingState.ERROR);

        // The header is made visible even on screens whose showHeader returns false, so the error
        // page still shows the back and close actions.
        headerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading(String msg) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = OralCommonManager.createLoadingDialog(this, Utils.isStringEmpty(msg) ? "" : msg);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    @Override
    public void showContent() {
        if (isFinishing()) {
            return;
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        loadingView.setState(OralCommonLoadingView.LoadingState.HIDE);
    }

    @Override
    public void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void reload() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.presenter.detachView();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (statusBarUtil != null) {
            statusBarUtil.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_activity_oral_mvp;
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        rootLayout = findViewById(R.id.oral_activity_common_layout);
        headerView = findViewById(R.id.oral_common_header);
        headerView.setOnHeaderClickListener(new OralCommonHeaderView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(int which) {
                // which 0 is back and 1 is close; both end in finish() by default, and subclasses
                // can override goBack and closePage separately.
                if (which == 0) {
                    goBack();
                } else if (which == 1) {
                    closePage();
                }
            }
        });
        loadingView = findViewById(R.id.oral_common_loading_bg);
        loadingView.setReloadListener(this);
        if (showHeader()) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }

        if (useStatusBar()) {
            statusBarUtil = StatusBarUtil.with(this);
            statusBarUtil.init();
        }
        // -1 means no content layout; otherwise the content is inserted at index 0, so the header
        // and loading view from the common layout draw above it.
        if (getLayoutId() != -1) {
            contentView = LayoutInflater.from(this).inflate(getLayoutId(), rootLayout, false);
            rootLayout.addView(contentView, 0);
        }
        initViews();
    }

    /**
     * Searches only inside rootLayout and returns null instead of throwing when the lookup fails;
     * the result is cast to whatever type the caller expects.
     */
    protected <E extends View> E findView(final int resId) {
        E view = null;
        try {
            view = rootLayout.findViewById(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On tablets every orientation request is dropped, including requests made by subclasses
        // before super.onCreate.
        if (AnswerDataStore.isTablet(this)) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void startManagingCursor(Cursor c) {
        super.startManagingCursor(c);
    }

    protected abstract int getLayoutId();

    protected void goBack() {
        this.finish();
    }

    protected void closePage() {
        this.finish();
    }

    protected void onViewReady() {}
}
