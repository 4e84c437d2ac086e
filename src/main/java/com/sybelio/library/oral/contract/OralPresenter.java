/*
 * Fixes the shared presenter base to this package's OralView for dialogue presenters.
 */
package com.sybelio.library.oral.contract;

import com.sybelio.library.picturebook.OralPresenterImpl;

public abstract class OralPresenter extends OralPresenterImpl<OralView> {
}
