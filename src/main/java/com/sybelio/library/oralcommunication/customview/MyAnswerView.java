/*
 * Shows one recorded answer as a horizontal row: a play button, then three stars. The host fills
 * it through showAnswer. A tap on the button hands the stored recording URL to the shared
 * AudioPlayManager.
 */
package com.sybelio.library.oralcommunication.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.oralcommunication.R;

/** The student's answer on a page: its stars and a button that plays the recording again. */
public class MyAnswerView extends LinearLayout {

    private final RatingBar ratingBar;
    private String recordUrl;

    public MyAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 32 dp in pixels; the button is one square of this size and the stars are three squares
        // wide.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        ImageView playButton = new ImageView(context);
        playButton.setImageResource(R.drawable.picturebook_my_record);
        // The lambda reads recordUrl when tapped, not when built, so it plays whatever showAnswer
        // stored last and passes null before the first call.
        playButton.setOnClickListener(v -> AudioPlayManager.getInstance().playAndStopPre(recordUrl));
        addView(playButton, new LayoutParams(size, size));
        // This is the package's own three-star RatingBar view, not the Android widget of the same
        // name.
        ratingBar = new RatingBar(context, null);
        addView(ratingBar, new LayoutParams(size * 3, size));
    }

    public void showAnswer(int star, String recordUrl) {
        this.recordUrl = recordUrl;
        // The star count is used as is; RatingBar fills the first star stars, so 0 shows none and
        // 3 or more shows all.
        ratingBar.setRating(star);
        setVisibility(VISIBLE);
    }
}
