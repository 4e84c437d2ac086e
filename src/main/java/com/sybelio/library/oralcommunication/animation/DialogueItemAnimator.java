/*
 * Keeps the default RecyclerView animations but turns off change animations.
 */
package com.sybelio.library.oralcommunication.animation;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** New dialogue rows fade in; a row that is only rebound does not flash. */
public class DialogueItemAnimator extends DefaultItemAnimator {

    public DialogueItemAnimator() {
        // Without this, notifyItemChanged would cross-fade the old and new content of a row.
        setSupportsChangeAnimations(false);
    }
}
