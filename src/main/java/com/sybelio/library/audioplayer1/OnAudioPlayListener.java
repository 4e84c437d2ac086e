/*
 * Callbacks from AudioPlayManager, each naming the audio URL it concerns.
 */
package com.sybelio.library.audioplayer1;

public interface OnAudioPlayListener {

    void onBufferProgress(String path, int progress);

    void onPlayProgress(String path, int currentMillis, int totalMillis);

    void onPlayState(String path, AudioPlayStatus status);
}
