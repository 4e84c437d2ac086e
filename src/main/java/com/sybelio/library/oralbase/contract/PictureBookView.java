/*
 * Covers the calls the picture book presenter makes on its screen: loading the book into the
 * pager, showing a choice or record control for a question, switching swipe paging on or off,
 * moving to the next page, and ending the screen.
 */
package com.sybelio.library.oralbase.contract;

import com.sybelio.library.oralcommunication.bean.PictureBookInfo;
import com.sybelio.library.oralcommunication.bean.PictureBookShowChoiceLayoutBean;
import com.sybelio.library.oralcommunication.ui.OralView;

/** The picture book screen as its presenter drives it. */
public interface PictureBookView extends OralView {

    void loadPictureBook(PictureBookInfo info, boolean updateContainer);

    void showChoiceLayout(PictureBookShowChoiceLayoutBean bean);

    void setupRecordState(String dialogId, String title, boolean hasKeyWords, String audioUrl, int answerState, boolean isFinish, String questionId);

    void setScrollEnabled(boolean enabled);

    void goToNextPage();

    void showFinishButton();

    void finishActivity();

    void hidePageNumberBriefly();
}
