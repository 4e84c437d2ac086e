/*
 * Mutable holder for one page of the book's question content; getPage returns whatever setPage
 * last stored, and null until then.
 */
package com.sybelio.library.picturebook.model;

import com.sybelio.library.oralcommunication.bean.PictureBookInfo;

/** The page a page presenter shows. */
public class PictureBookPageData {

    private PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean page;

    public PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean getPage() {
        return page;
    }

    public void setPage(PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean page) {
        this.page = page;
    }
}
