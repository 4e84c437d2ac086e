/*
 * Drives one video with a platform MediaPlayer that open creates on first need, and registers it
 * as ExoPlayerManager's shared player. Calls made before preparation finishes are stored as a
 * pending seek and a play request, and onPrepared carries them out. While playing, a main-thread
 * tick every 250 ms moves the seek bar, sends the position and pauses at a segment end. release
 * stops the tick and drops the player; the next play then opens a new one.
 */
package com.sybelio.library.oralcommunication.customview.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.sybelio.exoplayer.ExoPlayerManager;
import com.sybelio.library.oralcommunication.bean.VideoPlayBean;
import com.sybelio.library.oralcommunication.bean.VideoPlayState;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;

/**
 * Plays one video URL in a view through the shared player of {@link ExoPlayerManager}, and reports
 * it as event 11003 with a {@link VideoPlayState}: "init" once loaded, "playing" with the position
 * in whole seconds every quarter second, "ended" and "error".
 */
public class VideoPlayerController {

    private static final long TICK_MS = 250;

    private final OralSimpleVideoPlayerView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    /**
     * Null until open runs, and null again after release or an error.
     */
    private MediaPlayer player;
    /**
     * True only between onPrepared and release; direct seeks and starts need it.
     */
    private boolean prepared;
    /**
     * Set by play while preparation is still running; onPrepared clears it and plays.
     */
    private boolean playWhenPrepared;
    /** Position to seek to once prepared (ms), or -1. */
    private int pendingSeek = -1;
    /** Where a segment stops (ms), or -1 for the end of the video. */
    private int stopAt = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The loop ends once the player is paused, released or finished; play posts it again.
            if (player == null || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            // A segment end can be passed by up to one tick. With stopAt 5000, a tick at 4900
            // keeps playing and the next one, at 5150, pauses.
            if (stopAt >= 0 && position >= stopAt) {
                stopAt = -1;
                pause();
                return;
            }
            view.getSeekBar().setProgress(position);
            // Whole seconds by integer division: 4900 ms is sent as 4.
            send("playing", position / 1000);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public VideoPlayerController(Context context, OralSimpleVideoPlayerView view) {
        this.view = view;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Loads the video and shows it ready to play. */
    public void loadVideo(String url) {
        // open only creates a player when none exists, so with a player already open the new URL
        // takes effect only after release.
        setUrl(url);
        open();
    }

    public void start() {
        // Clearing stopAt lets start play past an end that playSegment set earlier.
        stopAt = -1;
        play();
    }

    /** Plays from {@link VideoPlayBean#startTime} to the end. */
    public void playFrom(String videoPlayBeanJson) {
        // startTime is in seconds, so 12 seeks to 12000 ms. Before preparation, the seek is stored
        // and done in onPrepared.
        VideoPlayBean bean = GsonUtils.getGsson().fromJson(videoPlayBeanJson, VideoPlayBean.class);
        seekTo(bean.startTime * 1000);
        stopAt = -1;
        play();
    }

    /** Plays from startTime to endTime (seconds), then pauses. */
    public void playSegment(String videoPlayBeanJson) {
        VideoPlayBean bean = GsonUtils.getGsson().fromJson(videoPlayBeanJson, VideoPlayBean.class);
        seekTo(bean.startTime * 1000);
        // An endTime of 0 or less plays to the end; 20 pauses at 20000 ms.
        stopAt = bean.endTime > 0 ? bean.endTime * 1000 : -1;
        if (player != null) {
            // volume is divided by 10, so 10 is full volume and 5 is half. With no player yet, the
            // volume is not applied.
            player.setVolume(bean.volume / 10f, bean.volume / 10f);
        }
        play();
    }

    public void pause() {
        // Clearing playWhenPrepared also cancels a play still waiting on preparation.
        playWhenPrepared = false;
        handler.removeCallbacks(tick);
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            // The shared reference is cleared only if it still points at this player, so a player
            // registered by another controller is left in place.
            if (ExoPlayerManager.getInstance().player == player) {
                ExoPlayerManager.getInstance().player = null;
            }
            player = null;
        }
        prepared = false;
    }

    private void play() {
        open();
        if (player == null) {
            return;
        }
        // Until onPrepared runs, only the request is recorded.
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        ExoPlayerManager manager = ExoPlayerManager.getInstance();
        // Pauses any other player the manager holds before taking its place, so only one video
        // plays.
        if (manager.player != player && manager.isPlaying()) {
            manager.player.pause();
        }
        manager.player = player;
        player.start();
        // Removing before posting keeps a single tick loop when play is called twice.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void seekTo(int ms) {
        if (player != null && prepared) {
            player.seekTo(ms);
        } else {
            // Only the latest pending seek is kept.
            pendingSeek = ms;
        }
    }

    /** Creates and prepares the player for the URL once. */
    private void open() {
        // A URL from setUrl or loadVideo is needed; without one, nothing opens and play returns at
        // once.
        if (player != null || url == null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        // The new player is registered as the shared player at once, before it is prepared.
        ExoPlayerManager.getInstance().player = mp;
        try {
            mp.setDataSource(url);
        } catch (Exception e) {
            // A bad data source releases the new player and reports an error at position 0.
            release();
            send("error", 0);
            return;
        }
        SurfaceHolder holder = view.getSurfaceView().getHolder();
        // The display is attached only if the surface already exists when open runs.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            mp.setDisplay(holder);
        }
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                prepared = true;
                // The seek bar's range is the duration in ms, the same unit the tick and seekTo
                // use.
                view.getSeekBar().setMax(p.getDuration());
                if (pendingSeek >= 0) {
                    p.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                // "init" carries the position after any pending seek, in seconds.
                send("init", p.getCurrentPosition() / 1000);
                if (playWhenPrepared) {
                    playWhenPrepared = false;
                    // prepared is now true, so this call starts the player instead of storing the
                    // request again.
                    play();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                handler.removeCallbacks(tick);
                send("ended", p.getDuration() / 1000);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                // Returning true marks the error as handled. release lets the next play open a new
                // player.
                release();
                send("error", 0);
                return true;
            }
        });
        view.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags seek. Progress set by the tick arrives with fromUser false
                    // and does not loop back.
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Returns at once; the listeners above run when preparation completes or fails.
        mp.prepareAsync();
    }

    private void send(String state, long seconds) {
        // Each event carries the URL, so listeners can tell which video it is about.
        EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11003, new VideoPlayState(url, state, seconds)));
    }
}
