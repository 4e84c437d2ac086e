/*
 * On every scroll event, reads the first visible position, that row's top and the child count from
 * the layout manager. It stores the three values straight into InteractiveDialogueSecondActivity's
 * fields.
 */
package com.sybelio.library.oralcommunication.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Keeps the practice screen's record of what its list shows: first row, its offset, row count. */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private final InteractiveDialogueSecondActivity activity;

    public RecyclerScrollListener(InteractiveDialogueSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Assumes a LinearLayoutManager; any other manager type fails this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        activity.firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
        View first = layoutManager.findViewByPosition(activity.firstVisibleIndex);
        // findViewByPosition gives null when nothing is visible, for example position -1 on an
        // empty list, and the offset then falls back to 0. A row scrolled 40 px above the top
        // gives -40.
        activity.scrollOffset = first != null ? first.getTop() : 0;
        activity.childCount = layoutManager.getChildCount();
    }
}
