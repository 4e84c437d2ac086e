/*
 * Keeps the video, the full line list and the revealed subset side by side, with the stone's
 * package info, so one cached object restores the screen.
 */
package com.sybelio.library.oralcommunication.bean;

import java.util.ArrayList;
import java.util.List;

/** State of the dialogue-video screen, cached per stone: the lines revealed so far and where to resume. */
public class LocalFirstDialogBean {
    public String video_url;
    /** Resume point in whole seconds. */
    public int end_time;
    public boolean isEnd;
    public InteractiveDialogueInfo.PackageInfoBean packageInfoBean;
    /**
     * Both lists start empty when the constructor runs; a parse of JSON holding an explicit null
     * can still set them to null.
     */
    public List<InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean> all_dialog = new ArrayList<>();
    public List<InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean> first_dialog = new ArrayList<>();
}
