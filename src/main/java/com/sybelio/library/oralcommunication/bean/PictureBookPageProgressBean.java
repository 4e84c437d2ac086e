/*
 * Holds one page's state: a done flag, the time spent, and an answer for each recorded item. The
 * pages keep these in PictureBookInfo.ProgressBean in page order, and the pager adapter hands each
 * page its own entry as JSON.
 */
package com.sybelio.library.oralcommunication.bean;

import java.util.ArrayList;
import java.util.List;

/** How far one page of a picture book has got, and its recorded answers. */
public class PictureBookPageProgressBean {

    public boolean isPageDone;
    public long pageDurationMilliseconds;
    /**
     * This starts empty, since a fresh page has no answers.
     */
    public List<AnswerBean> answerBeanList = new ArrayList<>();

    public static class AnswerBean {
        /**
         * The constructor does not set dialogId; callers assign it after creating the answer.
         */
        public String dialogId;
        public boolean isAnswering;
        public String audioUrl;
        public long recordDurationMilliseconds;
        public String myAudioUrl;
        public float macScore;
        public int starNumber;
        public float integrity;
        public float pronunciation;
        public float keyStandardScore;
        public boolean isHasKeyWords;

        /**
         * The arguments follow the field order. Several floats sit side by side, so swapping
         * integrity and pronunciation still compiles.
         */
        public AnswerBean(boolean isAnswering, String audioUrl, long recordDurationMilliseconds, String myAudioUrl, float macScore,
                          int starNumber, float integrity, float pronunciation, float keyStandardScore, boolean isHasKeyWords) {
            this.isAnswering = isAnswering;
            this.audioUrl = audioUrl;
            this.recordDurationMilliseconds = recordDurationMilliseconds;
            this.myAudioUrl = myAudioUrl;
            this.macScore = macScore;
            this.starNumber = starNumber;
            this.integrity = integrity;
            this.pronunciation = pronunciation;
            this.keyStandardScore = keyStandardScore;
            this.isHasKeyWords = isHasKeyWords;
        }
    }
}
