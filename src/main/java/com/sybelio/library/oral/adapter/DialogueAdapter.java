/*
 * Maps each practice item's item_type string to one of four view types and builds the holder for
 * it. The shared ScrollableLinearLayoutManager scrolls to new entries and is also passed to every
 * voice holder.
 */
package com.sybelio.library.oral.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybelio.library.dialogue.DialogueSecondViewHolder;
import com.sybelio.library.dialogue.InteractiveViewHolder;
import com.sybelio.library.dialogue.UnknownDialogViewHolder;
import com.sybelio.library.dialogue.VideoDialogViewHolder;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.manager.ScrollableLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The practice rows by item type: video rows, the other speaker's voice rows (ITEM_VOICE_LEFT and
 * ITEM_VOICE_HINT) on the left, the learner's answers (ITEM_VOICE_RIGHT) on the right; any other
 * row only passes its turn on.
 */
public class DialogueAdapter extends RecyclerView.Adapter<InteractiveViewHolder> {

    private static final int TYPE_OTHER = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_LEFT = 2;
    private static final int TYPE_RIGHT = 3;

    private final RecyclerView recyclerView;
    /**
     * Scrolls to the newest row and is handed to the voice holders with the RecyclerView.
     */
    private final ScrollableLinearLayoutManager layoutManager;
    private final List<LocalSecondDialogBean.DialogsBean> dialogs = new ArrayList<>();

    public DialogueAdapter(RecyclerView recyclerView, ScrollableLinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }

    public void setDialogs(List<LocalSecondDialogBean.DialogsBean> list, boolean isFinished) {
        dialogs.clear();
        // The list must not be null; every entry is stamped with the flag, and the caller's beans
        // change with it.
        for (LocalSecondDialogBean.DialogsBean dialog : list) {
            dialog.isFinished = isFinished;
            dialogs.add(dialog);
        }
        notifyDataSetChanged();
        // Only unfinished practice jumps to its last row; a finished one stays at the top.
        if (!dialogs.isEmpty() && !isFinished) {
            layoutManager.scrollToPosition(dialogs.size() - 1);
        }
    }

    public void addDialog(LocalSecondDialogBean.DialogsBean dialog) {
        dialogs.add(dialog);
        // The row is appended and then scrolled into view.
        notifyItemInserted(dialogs.size() - 1);
        layoutManager.scrollToPosition(dialogs.size() - 1);
    }

    @Override
    public int getItemCount() {
        return dialogs.size();
    }

    @Override
    public int getItemViewType(int position) {
        String type = dialogs.get(position).item_type;
        // Literal-first equals makes a null item_type fall through to TYPE_OTHER.
        if ("ITEM_VIDEO".equals(type)) {
            return TYPE_VIDEO;
        } else if ("ITEM_VOICE_RIGHT".equals(type)) {
            return TYPE_RIGHT;
        } else if ("ITEM_VOICE_LEFT".equals(type) || "ITEM_VOICE_HINT".equals(type)) {
            return TYPE_LEFT;
        }
        return TYPE_OTHER;
    }

    @NonNull
    @Override
    public InteractiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_VIDEO:
                return new VideoDialogViewHolder(recyclerView.getContext(), parent);
            case TYPE_LEFT:
            case TYPE_RIGHT:
                // Both voice sides share one holder class; the side comes from the boolean.
                return new DialogueSecondViewHolder(recyclerView.getContext(), parent, viewType == TYPE_LEFT, layoutManager, recyclerView);
            default:
                // Every unmatched type, TYPE_OTHER included, gets UnknownDialogViewHolder.
                return new UnknownDialogViewHolder(recyclerView.getContext(), parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull InteractiveViewHolder holder, int position) {
        // Each holder receives the whole DialogsBean and reads its own fields from it.
        holder.bind(dialogs.get(position));
    }
}
