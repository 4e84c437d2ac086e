/*
 * Lists the dialogue as chat rows behind an optional header, shifting every dialog index by
 * headerCount. The side of a row comes from comparing its role_name with the first dialog's.
 * Holders forward sound taps and long presses to one listener, which is read when each event
 * fires.
 */
package com.sybelio.library.dialogue.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybelio.library.dialogue.ChatTextViewHolder;
import com.sybelio.library.dialogue.InteractiveViewHolder;
import com.sybelio.library.dialogue.SentenceViewHolder;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.FirstDialogBean;
import com.sybelio.library.oralcommunication.bean.InteractiveFirstAdapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the dialogue video as chat bubbles (the first speaker on the left, the others on the
 * right), after an optional key-sentence header row.
 */
public class DialogueAdapter extends RecyclerView.Adapter<InteractiveViewHolder> {

    public interface OnItemActionListener {
        void onSoundItemClick(View view, InteractiveViewHolder holder);

        void onItemLongClick(View view);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_RIGHT = 2;

    /**
     * Supplies the Context for new holders and scrolls to new lines.
     */
    private final RecyclerView recyclerView;
    private final List<FirstDialogBean> dialogs = new ArrayList<>();
    /**
     * Null whenever there is no header; its presence sets headerCount and the flag each chat
     * holder is built with.
     */
    private List<InteractiveFirstAdapterBean.KeyWordsBean> keySentences;
    private OnItemActionListener listener;

    public DialogueAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setKeySentences(List<InteractiveFirstAdapterBean.KeyWordsBean> keySentences) {
        // An empty list is stored as null, so no empty header row appears.
        this.keySentences = keySentences != null && !keySentences.isEmpty() ? keySentences : null;
        notifyDataSetChanged();
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter; null
     * only clears.
     */
    public void setDialogs(List<FirstDialogBean> list) {
        dialogs.clear();
        if (list != null) {
            dialogs.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addDialog(FirstDialogBean dialog) {
        dialogs.add(dialog);
        // getItemCount already includes the header, so this is the new row's adapter position, and
        // scrolling keeps it in view.
        notifyItemInserted(getItemCount() - 1);
        recyclerView.scrollToPosition(getItemCount() - 1);
    }

    private int headerCount() {
        return keySentences != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return headerCount() + dialogs.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // With a header, position 1 maps to dialog 0.
        String speaker = dialogs.get(position - headerCount()).role_name;
        String first = dialogs.get(0).role_name;
        // Lines by the first speaker go left, all others right; roles A, B, A give left, right,
        // left, and a null role goes left only when the first role is null too.
        return speaker == null ? (first == null ? TYPE_LEFT : TYPE_RIGHT) : speaker.equals(first) ? TYPE_LEFT : TYPE_RIGHT;
    }

    @NonNull
    @Override
    public InteractiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header holder is built on the RecyclerView's Context, as the chat holders are.
            return new SentenceViewHolder(recyclerView.getContext(), parent);
        }
        // The holder learns whether key sentences exist at the moment it is created.
        final ChatTextViewHolder holder = new ChatTextViewHolder(recyclerView.getContext(), parent, viewType == TYPE_LEFT, keySentences != null);
        holder.soundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read on each click, so a later setOnItemActionListener takes
                // effect for existing rows.
                if (listener != null) {
                    listener.onSoundItemClick(v, holder);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v);
                }
                // Returns true to consume the long press, so no click follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull InteractiveViewHolder holder, int position) {
        // The header binds the whole key-sentence list; other rows bind their own dialog.
        holder.bind(position < headerCount() ? keySentences : dialogs.get(position - headerCount()));
    }
}
