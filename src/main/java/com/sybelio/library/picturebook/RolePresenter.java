/*
 * Binds a RoleView through the inherited attachView and detachView and adds no behaviour of its
 * own.
 */
package com.sybelio.library.picturebook;

import com.sybelio.library.mvp.view.RoleView;
import com.sybelio.library.oralcommunication.ui.InteractiveRoleSecondActivity;

/** The role screen reads its intent itself; the presenter only holds the view. */
public class RolePresenter extends OralPresenterImpl<RoleView> {

    public RolePresenter(InteractiveRoleSecondActivity activity) {
    }
}
