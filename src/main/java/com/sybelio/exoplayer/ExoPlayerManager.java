/*
 * Keeps one process-wide holder whose public player field callers assign and read. isPlaying never
 * throws to its callers.
 */
package com.sybelio.exoplayer;

import android.media.MediaPlayer;

/** The one video player of the plug-in (null until a video is loaded); one video plays at a time. */
public class ExoPlayerManager {

    private static ExoPlayerManager instance;

    public MediaPlayer player;

    /**
     * Synchronized so two threads asking at once still share one instance.
     */
    public static synchronized ExoPlayerManager getInstance() {
        if (instance == null) {
            instance = new ExoPlayerManager();
        }
        return instance;
    }

    public boolean isPlaying() {
        try {
            // A null player counts as not playing.
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
