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

/**
 * Shows up to two key words, each with its text, its translation and an audio icon. Tapping a row
 * plays that row's audio.
 */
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
        ukContent = (TextView) itemView.findViewById(R.id.uk_content);
        cnContent = (TextView) itemView.findViewById(R.id.cn_content);
        ukContent2 = (TextView) itemView.findViewById(R.id.uk_content2);
        cnContent2 = (TextView) itemView.findViewById(R.id.cn_content2);
        wordGroup = (LinearLayout) itemView.findViewById(R.id.ly_word);
        wordGroup2 = (LinearLayout) itemView.findViewById(R.id.ly_word2);
        audioImage = (AudioImgView) itemView.findViewById(R.id.img_sound);
        audioImage2 = (AudioImgView) itemView.findViewById(R.id.img_sound2);
    }

    @Override
    public void bind(Object object) {
        List<InteractiveFirstAdapterBean.KeyWordsBean> bean =(List<InteractiveFirstAdapterBean.KeyWordsBean>) object;
        // The first row needs a non-null, non-empty list and a non-null first entry. It is never
        // hidden here; the second row is hidden when the list holds fewer than two words.
        if (bean != null && bean.get(0) != null) {
            wordGroup.setVisibility(View.VISIBLE);
            ukContent.setText(bean.get(0).text);
            cnContent.setText(bean.get(0).trans);
            // The log info is tagged "key_words" with the word text, where the sentence holder
            // uses "key_sentences".
            audioImage.setLogInfo("LearningGoals", "key_words", bean.get(0).text);
            if (bean.get(0) != null && bean.get(0).audio_url != null) {
                audioImage.setVisibility(View.VISIBLE);
                audioImage.setAudioUrl(bean.get(0).audio_url);
            } else {
                // The icon stays visible either way; without an audio URL it shows the unvoice
                // image and its URL is cleared.
                audioImage.setVisibility(View.VISIBLE);
                audioImage.setAudioUrl(null);
                audioImage.setImageResource(R.drawable.unvoice);
            }
            wordGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioImage.play();
                }
            });
        }

        // The second row depends only on the size, so entry 1 must be non-null because its fields
        // are read directly.
        if (bean != null && bean.size() > 1) {
            wordGroup2.setVisibility(View.VISIBLE);
            ukContent2.setText(bean.get(1).text);
            cnContent2.setText(bean.get(1).trans);
            audioImage2.setLogInfo("LearningGoals", "key_words", bean.get(1).text);
            if (bean.get(1) != null && bean.get(1).audio_url != null) {
                audioImage2.setVisibility(View.VISIBLE);
                audioImage2.setAudioUrl(bean.get(1).audio_url);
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
            wordGroup2.setVisibility(View.GONE);
        }
    }
}
