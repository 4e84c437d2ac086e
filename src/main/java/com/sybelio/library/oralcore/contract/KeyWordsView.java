/*
 * View callbacks of the key-words screen. The presenter hands it a package, either fresh or
 * restored, and reports whether a submitted answer was kept. These come on top of OralView's
 * loading and error states.
 */
package com.sybelio.library.oralcore.contract;

import com.sybelio.library.oralcommunication.bean.SituationalInteractionBean;
import com.sybelio.library.oralcommunication.ui.OralView;

public interface KeyWordsView extends OralView {

    /** A package saved during an earlier visit: its position may be restored. */
    void onPackageInfoReady(SituationalInteractionBean.PackageInfoBean bean);

    /** A package fresh from the stone's content. */
    void onPackageInfoUnready(SituationalInteractionBean.PackageInfoBean bean);

    void showSubmitResult(boolean isSuccess);
}
