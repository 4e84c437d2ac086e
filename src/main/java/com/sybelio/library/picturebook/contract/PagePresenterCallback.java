/*
 * Contract between a picture book page and its presenter. The page attaches its view, hands over
 * its arguments, steps through its content with nextStep and registers or drops event listeners,
 * while the boolean queries report start, finish, last-page, review and restart state.
 */
package com.sybelio.library.picturebook.contract;

import android.os.Bundle;

/** The presenter of one picture book page. */
public interface PagePresenterCallback {

    void attachView(PagePresenterViewType view);

    void detachView();

    /** Reads the page's arguments: page data, progress, last page, review mode. */
    void setBundle(Bundle bundle);

    /** Shows the next part of the page. */
    void nextStep();

    void registerEvents();

    void unregisterEvents();

    String getImageUrl();

    PagePresenterView getPresenterView();

    boolean isLastPage();

    /** Set by reset: the page's views were dropped and must be shown again. */
    boolean isNeedRestart();

    void setNeedRestart(boolean needRestart);

    boolean isPageFinished();

    boolean isStarted();

    boolean isHadFinished();

    void reset();
}
