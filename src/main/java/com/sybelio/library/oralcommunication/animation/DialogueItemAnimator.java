package com.sybelio.library.oralcommunication.animation;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/** New dialogue rows fade in from slightly below; rebinding a row does not flash it. */
public class DialogueItemAnimator extends DefaultItemAnimator {

    public DialogueItemAnimator() {
        setSupportsChangeAnimations(false);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationY(holder.itemView.getResources().getDisplayMetrics().density * 24);
        holder.itemView.animate().translationY(0).setDuration(getAddDuration()).start();
        return super.animateAdd(holder);
    }
}
