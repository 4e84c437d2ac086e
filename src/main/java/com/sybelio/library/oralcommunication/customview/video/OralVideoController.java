/*
 * Adds tap-to-toggle playback to VideoPlayerController. A tap on the view pauses when the shared
 * player is playing and starts otherwise. Taps do nothing while the view has playing disabled.
 */
package com.sybelio.library.oralcommunication.customview.video;

import android.content.Context;
import android.view.View;

import com.sybelio.exoplayer.ExoPlayerManager;

/** The practice video's player: as {@link VideoPlayerController}, and a tap pauses or resumes it. */
public class OralVideoController extends VideoPlayerController {

    public OralVideoController(Context context, final OralVideoPlayerView view) {
        super(context, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view.isPlayEnabled()) {
                    return;
                }
                if (ExoPlayerManager.getInstance().isPlaying()) {
                    pause();
                } else {
                    // start clears any segment end, so resuming after a tap plays on to the end of
                    // the video.
                    start();
                }
            }
        });
    }
}
