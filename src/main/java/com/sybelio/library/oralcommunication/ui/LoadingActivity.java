package com.sybelio.library.oralcommunication.ui;

import com.sybelio.library.oralcommunication.R;

/** The loading screen shown between a stone's steps. */
public class LoadingActivity extends OralNormalBaseActivity {

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_loading;
    }

    @Override
    protected void afterInit() {
    }
}
