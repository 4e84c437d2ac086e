/*
 * Abstract base that binds the result presenter to OralResultView and adds nothing.
 */
package com.sybelio.library.oralmvp.contract;

import com.sybelio.library.picturebook.OralPresenterImpl;

public abstract class OralResultPresenter extends OralPresenterImpl<OralResultView> {
}
