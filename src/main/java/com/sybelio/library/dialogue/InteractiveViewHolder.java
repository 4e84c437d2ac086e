/*
 * Inflates a row layout into the RecyclerView and keeps the Context for subclasses; each subclass
 * renders what bind receives.
 */
package com.sybelio.library.dialogue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** A dialogue-list row: inflates its layout and shows the item the adapter binds. */
public abstract class InteractiveViewHolder extends RecyclerView.ViewHolder {

    private final Context context;

    public InteractiveViewHolder(Context context, ViewGroup parent, int layoutResId) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent only
        // supplies layout params.
        super(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Receives whatever object the adapter picks for that position; subclasses cast it to their
     * own type.
     */
    public abstract void bind(Object data);
}
