/*
 * Gives plugin screens a layout-id hook and two helpers that run only when a subclass calls them:
 * initContentView inflates getLayoutResId into the window.
 */
package com.sybelio.basemvp;

import com.qihoo360.replugin.loader.a.PluginActivity;

/**
 * Base of the MVP screens: the subclass sets its content view with {@link #initContentView()} and
 * runs {@link #initCommon()} itself, after its presenter is attached.
 */
public abstract class BaseMVPActivity extends PluginActivity {

    protected abstract int getLayoutResId();

    protected void initContentView() {
        setContentView(getLayoutResId());
    }

    /**
     * Empty by default; a subclass overrides it for setup that needs the attached presenter.
     */
    protected void initCommon() {
    }
}
