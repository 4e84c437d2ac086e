/*
 * startPlay and stopPlay guard registerEvents and unregisterEvents with the playing flag, so each
 * runs once per change, and detachView stops play before it drops the view. onPictureLoaded resets
 * the item count and calls nextStep. A step that starts items calls registerPlayItem once per
 * item, and onPlayFinished calls nextStep only when the last of them ends.
 */
package com.sybelio.library.picturebook;

import android.content.Context;

/**
 * A page's presenter: it listens to the screen's events while the page plays, walks the page
 * from the start once its picture is shown, and goes on when each item it waits for is done.
 */
public abstract class BasePresenter<V> {

    protected V view;
    protected Context context;

    private boolean playing;
    private boolean pictureLoaded;
    /**
     * Number of items still running; nextStep fires when the count drops from 1 to 0.
     */
    private int playItems;

    public BasePresenter(Context context) {
        this.context = context;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        // Events are unregistered while the view is still set.
        stopPlay();
        this.view = null;
    }

    public abstract void nextStep();

    public abstract void registerEvents();

    public abstract void unregisterEvents();

    public abstract boolean isPageFinished();

    public abstract boolean isHadFinished();

    public void startPlay() {
        if (!playing) {
            playing = true;
            registerEvents();
        }
    }

    public void stopPlay() {
        if (playing) {
            playing = false;
            unregisterEvents();
        }
    }

    public void onPictureLoaded() {
        pictureLoaded = true;
        // The count is reset so that items left over from an earlier picture cannot hold back the
        // new walk.
        playItems = 0;
        nextStep();
    }

    public boolean needReloadPicture() {
        return !pictureLoaded;
    }

    /** The page waits for one more item before it goes on. */
    public void registerPlayItem() {
        playItems++;
    }

    public void onPlayFinished() {
        // A finish with no registered item is ignored instead of driving the count below zero.
        // Example: with two items registered, the first finish leaves 1 and the second leaves 0
        // and calls nextStep.
        if (playItems > 0 && --playItems == 0) {
            nextStep();
        }
    }

    /** A finished or reviewed page keeps its views when paused; others are shown again. */
    public boolean shouldKeepViews() {
        return isPageFinished() || isHadFinished();
    }
}
