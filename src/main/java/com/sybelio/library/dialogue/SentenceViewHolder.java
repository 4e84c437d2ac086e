/*
 * Shows one key sentence with its translation and a speaker icon. It uses only the first entry of
 * the list it is given and ignores the rest. Tapping anywhere on the sentence row plays the
 * sentence audio through the AudioImgView, which also receives logging labels built from the
 * sentence text.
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

public class SentenceViewHolder extends InteractiveViewHolder {


    private TextView ukContent;
    private TextView cnContent;
    private AudioImgView audioImage;
    private LinearLayout sentenceGroup;

    public SentenceViewHolder(Context context, ViewGroup parent) {
        super(context, parent,  R.layout.layout_view_interactivefrist_sentencer);
        ukContent = itemView.findViewById(R.id.uk_content);
        cnContent = itemView.findViewById(R.id.cn_content);
        audioImage = itemView.findViewById(R.id.img_sound);
        sentenceGroup = itemView.findViewById(R.id.ly_group_sentence);
    }

    @Override
    public void bind(Object object) {
        // A non-null list must also be non-empty, since get(0) on an empty list throws.
        List<InteractiveFirstAdapterBean.KeyWordsBean> sentences = (List<InteractiveFirstAdapterBean.KeyWordsBean>)object;
        if (sentences != null) {
            // Text and translation are set only when present; when a field is null, a reused
            // holder keeps the value shown before.
            if (sentences.get(0) != null && sentences.get(0).text != null) {
                ukContent.setText(sentences.get(0).text);
                // The logging labels take the sentence text as their last value.
                audioImage.setLogInfo("LearningGoals", "key_sentences", sentences.get(0).text);
            }
            if (sentences.get(0) != null && sentences.get(0).trans != null) {
                cnContent.setText(sentences.get(0).trans);
            }
            // The icon stays visible either way; without an audio URL it shows the unvoice image
            // and its URL is cleared.
            if (sentences.get(0) != null && sentences.get(0).audio_url != null) {
                audioImage.setVisibility(View.VISIBLE);
                audioImage.setAudioUrl(sentences.get(0).audio_url);
            } else {
                audioImage.setVisibility(View.VISIBLE);
                audioImage.setAudioUrl(null);
                audioImage.setImageResource(R.drawable.unvoice);
            }
            // Each bind sets a new listener in place of the old one; play uses the icon's current
            // URL, which is null when the sentence has no audio.
            sentenceGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioImage.play();
                }
            });
        }
    }
}
