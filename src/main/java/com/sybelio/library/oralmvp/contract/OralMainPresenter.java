/*
 * Abstract base that binds the lesson home presenter to OralMainView and adds nothing.
 */
package com.sybelio.library.oralmvp.contract;

import com.sybelio.library.picturebook.OralPresenterImpl;

public abstract class OralMainPresenter extends OralPresenterImpl<OralMainView> {
}
