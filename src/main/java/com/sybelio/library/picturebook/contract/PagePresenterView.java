package com.sybelio.library.picturebook.contract;

/** What the views of a page report to its presenter. */
public interface PagePresenterView {

    /** An item the page waits for (a note bubble's audio, a hot spot) is done. */
    void onPlayFinished();
}
