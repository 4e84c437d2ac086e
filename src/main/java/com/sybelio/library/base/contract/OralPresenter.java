/*
 * Presenter base of the video practice screen, bound to OralView.
 */
package com.sybelio.library.base.contract;

import com.sybelio.library.picturebook.OralPresenterImpl;

public abstract class OralPresenter extends OralPresenterImpl<OralView> {
}
