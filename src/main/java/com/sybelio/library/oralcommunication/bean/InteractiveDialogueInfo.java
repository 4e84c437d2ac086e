/*
 * Plain fields that mirror the stone's JSON, nested as the JSON is. The package info holds the
 * question content. The content holds the video lines, the roles and the topics. Each topic's
 * contents hold the practice rows. The same row type is extended by LocalSecondDialogBean to carry
 * progress, so the practice screens use these rows directly.
 */
package com.sybelio.library.oralcommunication.bean;

import java.util.List;

/**
 * A conversation stone's content (its question_info): the dialogue video with its lines, the key
 * sentences, the roles and, per role, the topics whose dialogues are practised.
 */
public class InteractiveDialogueInfo {

    /**
     * Everything about one stone travels in this bean: the screen flags and ids sit beside the
     * parsed content.
     */
    public static class PackageInfoBean {
        /** Intent flags carried along when the bean travels to the next screen. */
        public boolean INTENT_KEY_HAD_FINISHED;
        public boolean INTENT_KEY_NEED_GO_LOADING;
        public String stone_id;
        public String stone_type;
        /** Set by the role screen: where the theme screen was opened from, and for which role. */
        public String isFromActivity;
        public String locality_img_url;
        /**
         * This starts at -1, before any theme index is set.
         */
        public int interactive_theme_index = -1;
        /**
         * Both lists use InteractiveFirstAdapterBean.KeyWordsBean, which has the same fields as
         * the nested key-word types but is a different type. A list of one cannot be assigned to
         * the other.
         */
        public List<InteractiveFirstAdapterBean.KeyWordsBean> key_sentences;
        public List<InteractiveFirstAdapterBean.KeyWordsBean> key_words;
        public QuestionContentBean question_content;

        public static class QuestionContentBean {
            public String video_url;
            /** The lines of the dialogue video. */
            public List<FirstDialogBean> dialogs;
            public String tip_of_choosing_roles;
            public List<RolesBean> roles;
            public List<TopicsBean> topics;

            public static class FirstDialogBean {
                public String role_name;
                public String role_pic;
                public String sentence;
                public String sentence_trans;
                /**
                 * This is kept as an int, as it appears in the content, not as a boolean.
                 */
                public int is_key_sentence;
                /** Where the line is spoken in the video, in ms. */
                public int start_at;
                public int end_at;
                public List<KeyWordsBean> key_words;
                /** Set once the line may show its sound icon, translation and key words. */
                public boolean tagShow;

                public static class KeyWordsBean {
                    public String text;
                    public String trans;
                    public String audio_url;
                }
            }

            public static class RolesBean {
                public String role_name;
                public String role_pic;
                public String role_intro;
            }

            /**
             * Each topic carries its own stone_id and stone_type, separate from the package's.
             */
            public static class TopicsBean {
                public String role_name;
                public String role_pic;
                public String topic_name;
                public String img_url;
                public String stone_id;
                public String stone_type;
                public ContentsBean contents;

                public static class ContentsBean {
                    public String topic_role_id;
                    /**
                     * SituationalPresenter parses this row shape with Gson through
                     * LocalSecondDialogBean. The field names here are therefore the JSON keys, and
                     * a renamed field is silently left at its default.
                     */
                    public List<DialogsBean> dialogs;

                    /** One row of the practice dialogue. */
                    public static class DialogsBean {
                        /** ITEM_VIDEO, ITEM_IMG, ITEM_VOICE_RIGHT or ITEM_VOICE_HINT. */
                        public String item_type;
                        /**
                         * Which of the media fields a row uses follows from its item_type.
                         */
                        public String content_video_url;
                        public String content_pic_url;
                        public String uuid;
                        public String sentence;
                        /** The text the answer is scored against. */
                        public String jsgf;
                        public String tips;
                        public String role_tip;
                        public String role_name;
                        public String role_pic;
                        public String sentence_trans;
                        public String audio_url;
                        public int audio_duration;
                        public String ex_sentence;
                        /** 1 when the learner answers this row by recording. */
                        public int required_answer;
                        public String ex_sentence_trans;
                        public String ex_sentence_audio;
                        public String feedback_text;
                        public List<KeyWordsBeanX> key_words;
                        public String jsgf_pattern;
                        public String jsgf_variable;
                        /**
                         * This is a list of plain strings, unlike key_words and ex_key_words,
                         * which are objects with a translation and audio.
                         */
                        public List<String> jsgf_key_words;
                        public List<ExKeyWordsBean> ex_key_words;

                        /**
                         * This has the same fields as ExKeyWordsBean; the two types keep each
                         * list's element type apart.
                         */
                        public static class KeyWordsBeanX {
                            public String text;
                            public String trans;
                            public String audio_url;
                        }

                        public static class ExKeyWordsBean {
                            public String text;
                            public String trans;
                            public String audio_url;
                        }
                    }
                }
            }
        }
    }
}
