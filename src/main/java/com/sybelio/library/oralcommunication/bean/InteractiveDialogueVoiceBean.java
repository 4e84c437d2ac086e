/*
 * Holds one scoring response: a success flag, an error message, and a result with the overall
 * score, the recording's URI and the scores per line.
 */
package com.sybelio.library.oralcommunication.bean;

import java.util.List;

/** A scored recording, as the scoring engine reports it. */
public class InteractiveDialogueVoiceBean {
    public boolean success;
    public String errMsg;
    public ResultBean result;

    public static class ResultBean {
        public float score;
        public String voiceURI;
        public List<LinesBean> lines;

        public static class LinesBean {
            /** Seconds into the recording. */
            public float begin;
            /**
             * end is also in seconds; a line from 1.5 to 3.0 lasted 1.5 s.
             */
            public float end;
            public float fluency;
            public float integrity;
            public float pronunciation;
            public float keysStandardScore;
            public float standardScore;
        }
    }
}
