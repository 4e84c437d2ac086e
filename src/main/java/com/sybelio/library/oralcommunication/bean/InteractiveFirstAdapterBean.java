/*
 * Only a holder for the nested KeyWordsBean, which has a text, its translation and an audio URL.
 */
package com.sybelio.library.oralcommunication.bean;

/** Key words and key sentences shown on the learning-goal rows. */
public class InteractiveFirstAdapterBean {

    public static class KeyWordsBean {
        public String text;
        public String trans;
        public String audio_url;
    }
}
