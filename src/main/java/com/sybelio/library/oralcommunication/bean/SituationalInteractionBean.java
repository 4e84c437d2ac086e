/*
 * Plain data holders for a situational stone's key words. Each KeyWordsBeanX carries the word, its
 * sample audio and, once answered, the learner's recording and the result fields the practice
 * fills in as answers come in.
 */
package com.sybelio.library.oralcommunication.bean;

import java.util.List;

/** Content of a situational stone; the key-words practice reads its package of key words. */
public class SituationalInteractionBean {

    /** The key words of one stone, with the learner's answers as they come in. */
    public static class PackageInfoBean {
        public String stoneId;
        public String stoneType;
        public List<KeyWordsBeanX> keyWords;

        public static class KeyWordsBeanX {
            public String uuid;
            public String text;
            public String audio_url;
            public String student_audio;
            public InteractiveDialogueVoiceBean interactiveDialogueVoiceBean;
            public int star;
            public long student_duration;
            public long spendTime;
            public List<String> jsgfKeyWords;
            /** The item the learner last reached; a restored practice resumes at the last one. */
            public boolean itemBegin;
            /** "true" once the word has been answered below three stars. */
            public String isAgain = "false";
            public boolean isShowNext;
        }
    }
}
