/*
 * Extends the practice rows of InteractiveDialogueInfo with per-row progress, and keeps them with
 * the stone ids and screen flags, so one object serialises the whole practice.
 */
package com.sybelio.library.oralcommunication.bean;

import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.TopicsBean.ContentsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * State of a dialogue practice, cached while it goes on: all rows (dialogs, with retry rows
 * inserted) and the rows revealed so far (localDialogs).
 */
public class LocalSecondDialogBean {
    public String stone_id;
    public String stone_type;
    public String topic_role_id;
    /**
     * Both lists start empty. SituationalPresenter still replaces a null dialogs list after
     * parsing, and it always gives localDialogs a new list on a fresh load.
     */
    public List<DialogsBean> dialogs = new ArrayList<>();
    public List<DialogsBean> localDialogs = new ArrayList<>();
    /**
     * This has no initialiser; handleIntent sets it to an empty list when it is missing.
     */
    public List<String> goalSentences;
    public boolean isShowNextText;
    public boolean isShowBar;
    public boolean isFinished;
    public boolean finish_work;
    /** Video and image rows in all, and passed so far. */
    public int schedule;
    public int number;

    /** A row of the practice dialogue with its progress: whether it plays, and the learner's answer. */
    public static class DialogsBean extends ContentsBean.DialogsBean {
        public boolean isPlay;
        public int star;
        public boolean isAgain;
        public boolean isShowSentence;
        public boolean isShowRatingBar;
        public boolean isFinished;
        public boolean isMessagesShow;
        /**
         * handleIntent copies uuid into this field when it is unset.
         */
        public String customId;
        public InteractiveDialogueVoiceBean.ResultBean resultBean;
        public String student_audio;
        /**
         * This starts at -1 until a duration is set.
         */
        public long student_duration = -1;
        public long spendTime;
    }
}
