/*
 * Builds one side-fixed chat row and then runs the subclass's initViews. Tapping a key word relies
 * on locateWord for coordinates within the text layout, which showTranslation turns into window
 * coordinates for a popup that dismisses itself. isAudioPlaying reads the shared ExoPlayerManager
 * player.
 */
package com.sybelio.library.dialogue;

import android.content.Context;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybelio.exoplayer.ExoPlayerManager;
import com.sybelio.library.oralcommunication.R;

/**
 * A chat row: the speaker's avatar and a content area, on the left for the other speaker and on
 * the right for the learner. Subclasses fill the content area in initViews, which runs from this
 * constructor; tapped key words show their translation in a popup.
 */
public abstract class ChatViewHolder extends InteractiveViewHolder {

    protected boolean isLeft;
    protected ImageView avatarView;
    protected ViewGroup contentContainer;

    public ChatViewHolder(Context context, ViewGroup parent, boolean isLeft) {
        // The side is fixed when the row is built, so a holder never moves between left and right.
        super(context, parent, isLeft ? R.layout.layout_view_chat_left : R.layout.layout_view_chat_right);
        this.isLeft = isLeft;
        avatarView = itemView.findViewById(R.id.chat_avatar);
        contentContainer = itemView.findViewById(R.id.chat_content);
        // Runs inside the superclass constructor chain; fields a subclass initialises in its
        // declarations are not assigned yet when initViews runs.
        initViews();
    }

    public void initViews() {
    }

    public boolean isLeft() {
        return isLeft;
    }

    /** True while the dialogue's own sound (its video) plays, which key-word audio must not cut into. */
    public boolean isAudioPlaying() {
        return ExoPlayerManager.getInstance().isPlaying();
    }

    /** {x, y} of a character offset in the text view: its left edge and the top of its line. */
    public int[] locateWord(TextView textView, int offset) {
        Layout layout = textView.getLayout();
        // The text view has no layout before its first layout pass, so the origin is returned.
        if (layout == null) {
            return new int[]{0, 0};
        }
        // Coordinates are relative to the text layout, not counting padding; showTranslation adds
        // the anchor's padding back.
        return new int[]{(int) layout.getPrimaryHorizontal(offset), layout.getLineTop(layout.getLineForOffset(offset))};
    }

    /** A popup with the translation, centred on x and just above y of the anchor; gone after 1.5 s. */
    public void showTranslation(View anchor, String text, int xOff, int yOff) {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_pop, null);
        ((TextView) popView.findViewById(R.id.popup_content)).setText(text);
        final PopupWindow pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero specs mean UNSPECIFIED, giving the popup's natural size before it is shown so it
        // can be centred.
        popView.measure(0, 0);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // E.g. anchor at x 100, paddingLeft 10, xOff 40, popup width 80 gives x = 100 + 10 + 40 -
        // 40 = 110.
        int x = location[0] + anchor.getPaddingLeft() + xOff - popView.getMeasuredWidth() / 2;
        // E.g. anchor y 300, paddingTop 8, yOff 20, popup height 50 gives y = 278, so the popup's
        // bottom meets the word's line top.
        int y = location[1] + anchor.getPaddingTop() + yOff - popView.getMeasuredHeight();
        pop.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        // The dismiss is posted on the anchor, and the popup closes 1500 ms after it is shown.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                pop.dismiss();
            }
        }, 1500);
    }
}
