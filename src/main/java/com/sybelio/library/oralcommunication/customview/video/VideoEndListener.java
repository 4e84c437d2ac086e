/*
 * Single callback fired by the exit button of OralVideoPlayerView.
 */
package com.sybelio.library.oralcommunication.customview.video;

/** Hears that the learner leaves the video through the player's exit button. */
public interface VideoEndListener {

    void onExit();
}
