/*
 * Adds to the shared OralView of the oralcommunication package the two ways a dialogue reaches the
 * screen: parsed fresh, or restored from an earlier save.
 */
package com.sybelio.library.oral.contract;

import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;

/**
 * This shares its simple name with the interface it extends, so the parent must stay fully
 * qualified here.
 */
public interface OralView extends com.sybelio.library.oralcommunication.ui.OralView {

    /** The dialogue parsed from the stone's content, nothing answered yet. */
    void onDialogLoaded(LocalSecondDialogBean data);

    /** The dialogue as saved during an earlier visit. */
    void onLocalDataRestored(LocalSecondDialogBean dialogData);
}
