/*
 * Receives the video-practice bean from PictureBookPresenter.loadData, which calls one of these
 * two methods on each load.
 */
package com.sybelio.library.base.contract;

import com.sybelio.library.oralcommunication.bean.LocalVideoInteractiveBean;

public interface OralView extends com.sybelio.library.oralcommunication.ui.OralView {

    /** The video practice as cached during an earlier visit. */
    void onBeanLoaded(LocalVideoInteractiveBean bean);

    /** The video practice from the stone's content, nothing answered yet. */
    void updateBean(LocalVideoInteractiveBean bean);
}
