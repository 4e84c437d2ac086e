/*
 * Bundles a URL, a state name and a position into one event payload, set once through the
 * constructor.
 */
package com.sybelio.library.oralcommunication.bean;

/** Payload of event 11003: a video's state (init, playing, ended, error) and position in whole seconds. */
public class VideoPlayState {
    public String url;
    public String state;
    public long currentTime;

    public VideoPlayState(String url, String state, long currentTime) {
        this.url = url;
        this.state = state;
        this.currentTime = currentTime;
    }
}
