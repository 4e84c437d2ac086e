/*
 * Carries the options of a choice question to the view, which shows them through
 * PictureBookView.showChoiceLayout.
 */
package com.sybelio.library.oralcommunication.bean;

import java.util.List;

/** A choice question to show (event 11012); isFinish: the section has no question after it. */
public class PictureBookShowChoiceLayoutBean {

    public List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean.OptionsBean> optionsBeanList;
    public boolean isFinish;

    public PictureBookShowChoiceLayoutBean(List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean.OptionsBean> optionsBeanList, boolean isFinish) {
        // The list is stored as given, not copied, so later changes to it show through.
        this.optionsBeanList = optionsBeanList;
        this.isFinish = isFinish;
    }
}
