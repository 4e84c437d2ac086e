/*
 * Caches a video-interaction screen: the cue list, the current cue's index with its retry and
 * answered flags, and where to resume the video, so that a restore lands on the same cue.
 */
package com.sybelio.library.oralcommunication.bean;

import java.util.List;

/** A video-interaction stone: the video, its cues and how far the learner got. */
public class LocalVideoInteractiveBean {

    public String video_url;
    public List<CueBean> allList;
    /** The cue at index was answered, so a restore goes on to the next one. */
    public boolean isNextTag;
    /**
     * This is an index into allList, counting from 0.
     */
    public int index;
    /** Second to resume playback at. */
    public int end_time;
    /** "true" when the current cue is being retried. */
    public String isAgain = "false";
    public boolean isEnd;
    public PackageInfoBean packageInfoBean;
    /** Stars of the last answer, -1 before any. */
    public int starNumber = -1;
    /** The replay row (rating and own recording) is showing. */
    public boolean videoLyBtn;

    /**
     * This PackageInfoBean holds only the stone ids; it is a separate type from
     * InteractiveDialogueInfo's.
     */
    public static class PackageInfoBean {
        public String stone_id;
        public String stone_type;
    }

    /** A point in the video where playback waits for the learner. */
    public static class CueBean {
        /** Milliseconds from the start. */
        public long time_point;
        /** "record" (a spoken answer) or "select" (a choice). */
        public String content_type;
        public String question;
        public List<String> options;
        public String tips;
        public String example;
        public String example_audio;
        public String example_trans;
        public String uuid;
        public String jsgf;
        public List<String> jsgf_key_words;
        public int star;
        public String student_audio;
        public long spendTime;
        public long student_duration;
        /**
         * The full scoring response is kept for each cue, not only its result.
         */
        public InteractiveDialogueVoiceBean interactiveDialogueVoiceBean;
        public boolean isAgain;
    }
}
