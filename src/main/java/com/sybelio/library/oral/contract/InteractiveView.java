/*
 * The callbacks of an interactive practice view. A practice reaches the screen either built fresh
 * or restored, and each callback gets the whole LocalSecondDialogBean.
 */
package com.sybelio.library.oral.contract;

import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.ui.OralView;

public interface InteractiveView extends OralView {

    /** A fresh practice built from the stone's content. */
    void onDataLoaded(LocalSecondDialogBean data);

    /** A practice restored from the cache. */
    void onDataRestored(LocalSecondDialogBean data);
}
