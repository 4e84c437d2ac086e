/*
 * Fixes the shared presenter base to InteractiveView, so subclasses drive that view.
 */
package com.sybelio.library.oral.contract;

import com.sybelio.library.picturebook.OralPresenterImpl;

public abstract class InteractivePresenter extends OralPresenterImpl<InteractiveView> {
}
