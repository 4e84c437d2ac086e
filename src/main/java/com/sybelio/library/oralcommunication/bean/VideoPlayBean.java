/*
 * Plain holder of a playback window and volume, with no logic of its own.
 */
package com.sybelio.library.oralcommunication.bean;

/** A stretch of video to play, in whole seconds (endTime 0: to the end), and its volume. */
public class VideoPlayBean {
    public int startTime;
    public int endTime;
    public int volume;
}
