/*
 * One submission: the homework and stone ids, the time spent, the engine and sentence info, and
 * one answer per dialogue row with its recorded attempts.
 */
package com.sybelio.library.oralcommunication.bean;

import java.util.List;

/** The answer a practice screen submits to the result screen or the host's web view. */
public class ProcessResultBean {

    public String homework_id;
    public String objective_config_type;
    public String learning_type;
    public long consume_time;
    public String stone_id;
    public String stone_type;
    public String voice_engine_type;
    public int sentence_type;
    public String topic_role_id;
    public List<StudentHomeworkAnswersBean> student_homework_answers;

    public static class StudentHomeworkAnswersBean {
        public String dialog_id;
        public long duration_milliseconds;
        /**
         * mac_score, integrity and pronunciation are ints here but floats in
         * InteractiveDialogueVoiceBean and PictureBookPageProgressBean, so filling them needs an
         * explicit conversion.
         */
        public List<List<OralScoreDetailsBean>> oral_score_details;

        public static class OralScoreDetailsBean {
            public String audio;
            public int mac_score;
            public int star;
            public long duration;
            public int integrity;
            public int pronunciation;
            public double key_standard_score;
            public boolean is_has_key_words;
        }
    }
}
