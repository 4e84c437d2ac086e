/*
 * Receives the dialogue from VideoFirstPresenter: the whole list from fresh content, or the
 * progress restored from the cache.
 */
package com.sybelio.library.dialogue.contract;

import com.sybelio.library.oralcommunication.bean.LocalFirstDialogBean;
import com.sybelio.library.oralcommunication.ui.OralView;

public interface IVideoFirstView extends OralView {

    /** The whole dialogue, fresh from the stone's content. */
    void showAllDialogs(LocalFirstDialogBean dialogBean);

    /** Progress restored: the lines revealed so far and where the video stopped. */
    void showFirstDialogs(LocalFirstDialogBean dialogBean);
}
