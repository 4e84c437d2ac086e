/*
 * Shows up to two key words from the first two entries of a list, each with text, translation and
 * a speaker icon; any further entries are ignored. Each row plays its own AudioImgView when
 * tapped. The icons get logging labels built from the word text.
 */
package com.sybelio.library.dialogue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.InteractiveFirstAdapterBean;
import com.sybelio.library.oralcommunication.customview.AudioImgView;

import java.util.List;

public class WordViewHolder extends InteractiveViewHolder {


    private TextView ukContent;
    private TextView cnContent;
    private TextView ukContent2;
    private TextView cnContent2;
    private LinearLayout wordGroup;
    private LinearLayout wordGroup2;
    private AudioImgView audioImage;
    private AudioImgView audioImage2;

    public WordViewHolder(Context context, ViewGroup parent) {
        super(context, parent,  R.layout.layout_view_interactivefrist_word);
        ukContent = itemView.findViewById(R.id.uk_content);
        cnContent = itemView.findViewById(R.id.cn_content);
        ukContent2 = itemView.findViewById(R.id.uk_content2);
        cnContent2 = itemView.findViewById(R.id.cn_content2);
        wordGroup = itemView.findViewById(R.id.ly_word);
        wordGroup2 = itemView.findViewById(R.id.ly_word2);
        audioImage = itemView.findViewById(R.id.img_sound);
        audioImage2 = itemView.findViewById(R.id.img_sound2);
    }

    @Override
    public void bind(Object object) {
        // The bound object must be a list of KeyWordsBean; the cast does not check element types.
        List<InteractiveFirstAdapterBean.KeyWordsBean> words =(List<InteractiveFirstAdapterBean.KeyWordsBean>) object;
        // The first row needs a non-null, non-empty list and a non-null first entry. It is never
        // hidden here; the second row is hidden when the list holds fewer than two words.
        if (words != null && words.get(0) != null) {
            wordGroup.setVisibility(View.VISIBLE);
            // Unlike the sentence holder, text and translation are set even when null, which shows
            // them empty.
            ukContent.setText(words.get(0).text);
            cnContent.setText(words.get(0).trans);
            // The logging labels take the word text as their last value.
            audioImage.setLogInfo("LearningGoals", "key_words", words.get(0).text);
            if (words.get(0) != null && words.get(0).audio_url != null) {
                audioImage.setVisibility(View.VISIBLE);
                audioImage.setAudioUrl(words.get(0).audio_url);
            } else {
                // The icon stays visible either way; without an audio URL it shows the unvoice
                // image and its URL is cleared.
                audioImage.setVisibility(View.VISIBLE);
                audioImage.setAudioUrl(null);
                audioImage.setImageResource(R.drawable.unvoice);
            }
            // play uses whatever URL is set on the icon, which is null when the word has no audio.
            wordGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioImage.play();
                }
            });
        }

        // A list of two or more words shows the second row; a list of three fills rows from
        // entries 0 and 1 only.
        if (words != null && words.size() > 1) {
            wordGroup2.setVisibility(View.VISIBLE);
            ukContent2.setText(words.get(1).text);
            cnContent2.setText(words.get(1).trans);
            audioImage2.setLogInfo("LearningGoals", "key_words", words.get(1).text);
            // Same rule as the first row: the icon stays visible and shows the unvoice image when
            // there is no audio URL.
            if (words.get(1) != null && words.get(1).audio_url != null) {
                audioImage2.setVisibility(View.VISIBLE);
                audioImage2.setAudioUrl(words.get(1).audio_url);
            } else {
                audioImage2.setVisibility(View.VISIBLE);
                audioImage2.setAudioUrl(null);
                audioImage2.setImageResource(R.drawable.unvoice);
            }
            wordGroup2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioImage2.play();
                }
            });
        } else {
            // Hidden for a null or single-word list, so a reused holder does not keep showing an
            // earlier second word.
            wordGroup2.setVisibility(View.GONE);
        }
    }
}
