/*
 * Nests the book as its JSON does: the content holds the pages, and each page holds a picture and
 * its sections. The progress sits beside the content, with one entry per page. The pager adapter
 * reads a page and its progress by the same index, and reads screenMode and hadFinished for every
 * page.
 */
package com.sybelio.library.oralcommunication.bean;

import java.util.List;

/**
 * A picture book stone's content ("question_info"): pages of a picture with sections of
 * paragraph, hot spots and questions; plus the page progress and the review flag, which the
 * presenter fills in.
 */
public class PictureBookInfo {

    public QuestionContentBean questionContent;
    /**
     * The pager adapter reads this for every page, so it must be set before the book is shown.
     */
    public ProgressBean progressBean;
    /** Review mode: the stone was finished before ("had_finished"). */
    public boolean hadFinished;

    public static class ProgressBean {
        /** One entry per page, in page order. */
        public List<PictureBookPageProgressBean> pictureBookProgressList;
    }

    public static class QuestionContentBean {
        public PictureBooksBean pictureBooks;

        public static class PictureBooksBean {
            /** "landscape", otherwise portrait. */
            public String screenMode;
            /**
             * The page count comes from this list, and the progress list is read with the same
             * index.
             */
            public List<PagesBean> pages;

            public static class PagesBean {
                public String imageUrl;
                public List<SectionsBean> sections;

                /** Shown in order: paragraph, hot spots to tap in turn, other hot spots, questions. */
                public static class SectionsBean {
                    public ParagraphBean paragraph;
                    public List<PostHotspotsBean> postHotspots;
                    public List<LastHotspotsBean> lastHotspots;
                    public List<QuestionsBean> questions;

                    public static class ParagraphBean {
                        public String text;
                        public String textTrans;
                        public String audioUrl;
                        public List<KeyWordsBean> keyWords;
                        public TextFrameBean textFrame;

                        public static class KeyWordsBean {
                            public String text;
                            public String trans;
                            public String audioUrl;
                        }

                        /** Position as fractions of the picture, font size, width as a fraction. */
                        public static class TextFrameBean {
                            /**
                             * posX 0.25 on a picture 800 px wide is a quarter of the way across,
                             * which is 200 px.
                             */
                            public float posX;
                            public float posY;
                            public int fontSize;
                            /**
                             * width 0.5 on the same picture is 400 px.
                             */
                            public float width;
                        }
                    }

                    /** Position as fractions of the picture; radius as a fraction of its width. */
                    public static class PositionBean {
                        public float posX;
                        public float posY;
                        /**
                         * radius 0.05 on a picture 800 px wide is 40 px, for posX and posY alike.
                         */
                        public float radius;
                    }

                    /**
                     * This holds only a position, with no sound or word, unlike LastHotspotsBean.
                     */
                    public static class PostHotspotsBean {
                        public PositionBean position;
                    }

                    public static class LastHotspotsBean {
                        public PositionBean position;
                        public String audioUrl;
                        public String word;
                    }

                    public static class QuestionsBean {
                        /** "record" or "select". */
                        public String contentType;
                        public String uuid;
                        public String contentText;
                        public String contentAudio;
                        public String tips;
                        /** The expected answer the recording is scored against. */
                        public String jsgf;
                        public List<String> jsgfKeyWords;
                        public String example;
                        public String exampleTrans;
                        public String exampleAudio;
                        public List<KeyWordsBeanX> keyWords;
                        /**
                         * PictureBookShowChoiceLayoutBean carries this list to the view.
                         */
                        public List<OptionsBean> options;
                        /** Review mode: the answer given before. */
                        public String studentAudio;
                        public int starNumber;

                        /**
                         * This has no audio field, unlike the paragraph's KeyWordsBean.
                         */
                        public static class KeyWordsBeanX {
                            public String text;
                            public String trans;
                        }

                        public static class OptionsBean {
                            public String text;
                            /**
                             * Each option has its own flag, so more than one option can be marked
                             * right.
                             */
                            public boolean isRight;
                        }
                    }
                }
            }
        }
    }
}
