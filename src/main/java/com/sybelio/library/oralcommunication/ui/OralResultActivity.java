/*
 * Shows the result of an oral exercise over a translucent dark background: a star animation with a
 * sound, a result button whose text comes from the presenter, and an optional back button. The
 * orientation comes from the launching intent and selects a portrait or landscape layout. Loading
 * starts in initViews through the presenter, which reports back through showStarResult,
 * setResultButtonText and setBackVisibility. A retry from the error view calls loadResult again.
 */
package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.customview.OralCommonLoadingView;
import com.sybelio.library.oralmvp.contract.OralResultPresenter;
import com.sybelio.library.oralmvp.contract.OralResultView;
import com.sybelio.library.oralmvp.presenter.OralResultPresenterImpl;

public class OralResultActivity
        extends OralMVPActivity<OralResultPresenter, OralResultView>
        implements OralResultView,
        OralCommonLoadingView.ReloadListener,
        View.OnClickListener {

    private TextView btnResult;
    private TextView btnBack;
    private LottieAnimationView animView;
    /**
     * Stays portrait when the intent carries no key_screen_mode extra.
     */
    private int screenMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    protected void initViews() {
        // The 0xb3 alpha gives black at about 70 percent opacity over whatever lies behind.
        rootLayout.setBackgroundColor(0xb3000000);
        btnResult = findView(R.id.oral_result_btn);
        btnResult.setOnClickListener(this);
        btnBack = findView(R.id.oral_back_btn);
        btnBack.setOnClickListener(this);
        animView = findView(R.id.oral_result_anim);
        loadingView.setLoadingBackground(Color.WHITE);
        ((OralResultPresenterImpl) presenter).loadResult();
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    public void showStarResult(int star) {
        // Only 0 to 3 stars have assets; any other value returns before the animation or sound
        // starts. Example: star 2 loads the two_star images and result_two_star.json.
        switch (star) {
            case 0:
                animView.setImageAssetsFolder("zero_star");
                animView.setAnimation("result_zero_star.json");
                break;
            case 1:
                animView.setImageAssetsFolder("one_star");
                animView.setAnimation("result_one_star.json");
                break;
            case 2:
                animView.setImageAssetsFolder("two_star");
                animView.setAnimation("result_two_star.json");
                break;
            case 3:
                animView.setImageAssetsFolder("three_star");
                animView.setAnimation("result_three_star.json");
                break;
            default:
                return;
        }
        animView.playAnimation();
        AudioPlayManager.getInstance().playAndPausePre("file:///android_asset/result_page_show_star.mp3");
    }

    @Override
    public void setResultButtonText(String text) {
        if (isFinishing()) {
            return;
        }
        btnResult.setVisibility(View.VISIBLE);
        btnResult.setText(text);
    }

    @Override
    public void setBackVisibility(int visibility) {
        if (isFinishing()) {
            return;
        }
        btnBack.setVisibility(visibility);
    }

    @Override
    public void finish() {
        // Zero animation ids remove the window transition when this screen closes.
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    public void reload() {
        if (isFinishing()) {
            return;
        }
        ((OralResultPresenterImpl) presenter).loadResult();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed closes this screen, and then the main card activity is started.
        super.onBackPressed();
        startActivity(new Intent(this, OralCommunicationMainActivity.class));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.oral_result_btn) {
            ((OralResultPresenterImpl) presenter).submitResult(btnResult.getText().toString());
        } else if (id == R.id.oral_back_btn) {
            ((OralResultPresenterImpl) presenter).goBack();
        }
    }

    @NonNull
    @Override
    protected OralResultPresenter createPresenter() {
        return new OralResultPresenterImpl(this);
    }

    @NonNull
    @Override
    protected OralResultView createView() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate because the base onCreate inflates the layout through
        // getLayoutId, which depends on screenMode; on tablets the base class ignores this
        // orientation request.
        screenMode = getIntent().getIntExtra("key_screen_mode", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(screenMode);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Only the exact landscape value picks the landscape layout; any other mode uses the
        // portrait one.
        return screenMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? R.layout.layout_activity_result_landscope : R.layout.layout_activity_result;
    }
}
