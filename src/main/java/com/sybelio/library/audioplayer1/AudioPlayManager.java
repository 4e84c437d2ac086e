/*
 * Keeps one MediaPlayer per URL in an insertion-ordered map and prepares each one asynchronously.
 * Each player's prepared, completion and error callbacks act only while the map still holds that
 * player for its URL; stop and error paths remove the player and release it. A main-looper
 * runnable pushes progress to listeners every 200 ms while any player is playing. Every state
 * change goes to listeners through notifyState.
 */
package com.sybelio.library.audioplayer1;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.sybelio.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays audio by URL through MediaPlayer ("file:///android_asset/..." from the assets) and reports
 * progress and state to the registered listeners.
 */
public class AudioPlayManager {

    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static AudioPlayManager instance;

    /**
     * Maps each URL to its live player; an entry disappears when the player is stopped, completes
     * or fails.
     */
    private final Map<String, MediaPlayer> players = new LinkedHashMap<>();
    private final ArrayList<OnAudioPlayListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Iterates over copies so a listener may stop audio or unregister during the callback.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            boolean playing = false;
            for (Map.Entry<String, MediaPlayer> entry : new ArrayList<>(players.entrySet())) {
                MediaPlayer player = entry.getValue();
                if (player.isPlaying()) {
                    playing = true;
                    for (OnAudioPlayListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayProgress(entry.getKey(), player.getCurrentPosition(), player.getDuration());
                    }
                }
            }
            if (playing) {
                // Reposts only while something is playing, so the tick ends on its own once all
                // players pause or stop.
                handler.postDelayed(this, 200);
            }
        }
    };

    public static synchronized AudioPlayManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }

    public void registerListener(OnAudioPlayListener listener) {
        // Adding a listener twice is ignored, so it gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnAudioPlayListener listener) {
        listeners.remove(listener);
    }

    /** The URLs playing now; empty when idle. */
    public ArrayList<String> isPlaying() {
        ArrayList<String> urls = new ArrayList<>();
        for (Map.Entry<String, MediaPlayer> entry : players.entrySet()) {
            if (entry.getValue().isPlaying()) {
                urls.add(entry.getKey());
            }
        }
        return urls;
    }

    /** Stops every other audio, then plays url from its start. */
    public void playAndStopPre(String url) {
        // The url itself is stopped as well, so play starts it over from position 0.
        stopAllAudio();
        play(url);
    }

    /** Pauses every other audio, then plays url (a paused url resumes). */
    public void playAndPausePre(String url) {
        // Playing entries for other URLs are paused and keep their players, so a later call for
        // them resumes.
        for (Map.Entry<String, MediaPlayer> entry : players.entrySet()) {
            if (!entry.getKey().equals(url) && entry.getValue().isPlaying()) {
                entry.getValue().pause();
                notifyState(entry.getKey(), AudioPlayStatus.Pause);
            }
        }
        MediaPlayer paused = players.get(url);
        // Any existing player for url, not only a paused one, gets start(); play runs only when
        // the map has none.
        if (paused != null) {
            paused.start();
            notifyState(url, AudioPlayStatus.Play);
            // Restarts the progress tick, which stopped when nothing was playing.
            handler.post(progressTick);
        } else {
            play(url);
        }
    }

    public void stop(String url) {
        MediaPlayer player = players.remove(url);
        if (player != null) {
            player.release();
            // Stop is reported only for a URL that had a player.
            notifyState(url, AudioPlayStatus.Stop);
        }
    }

    public void stopAllAudio() {
        // Iterates over a copy of the keys because stop removes entries from the map.
        for (String url : new ArrayList<>(players.keySet())) {
            stop(url);
        }
    }

    private void play(final String url) {
        // An empty url does nothing and reports no state.
        if (Utils.isStringEmpty(url)) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        // Registered before the data source is set, so the callbacks' identity checks match this
        // player.
        players.put(url, player);
        try {
            if (url.startsWith(ASSET_PREFIX)) {
                // An asset URL is opened by its path after the prefix, and the descriptor's offset
                // and length select that asset's bytes.
                AssetFileDescriptor fd = Utils.getContext().getAssets().openFd(url.substring(ASSET_PREFIX.length()));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(url);
            }
        } catch (Exception e) {
            // A source that cannot be opened is removed and released and reported as
            // PlayErrorNoFile; no prepare follows.
            players.remove(url);
            player.release();
            notifyState(url, AudioPlayStatus.PlayErrorNoFile);
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores a prepare that finishes after the url was stopped or handed to a newer
                // player.
                if (players.get(url) == mp) {
                    mp.start();
                    notifyState(url, AudioPlayStatus.Play);
                    handler.post(progressTick);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Buffering percent goes out without the identity check.
                for (OnAudioPlayListener listener : new ArrayList<>(listeners)) {
                    listener.onBufferProgress(url, percent);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (players.get(url) == mp) {
                    players.remove(url);
                    mp.release();
                    notifyState(url, AudioPlayStatus.Complete);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (players.get(url) == mp) {
                    players.remove(url);
                    mp.release();
                    notifyState(url, AudioPlayStatus.PlayError);
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // Returns at once; Play is reported from onPrepared.
        player.prepareAsync();
    }

    private void notifyState(String url, AudioPlayStatus status) {
        for (OnAudioPlayListener listener : new ArrayList<>(listeners)) {
            listener.onPlayState(url, status);
        }
    }
}
