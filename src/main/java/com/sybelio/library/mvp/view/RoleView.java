/*
 * View contract for the role screen; adds nothing beyond OralView.
 */
package com.sybelio.library.mvp.view;

import com.sybelio.library.oralcommunication.ui.OralView;

public interface RoleView extends OralView {
}
