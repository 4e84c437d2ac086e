/*
 * Builds a single list from the question info JSON passed in the intent: key words grouped two per
 * row first, then one row per key sentence. The adapter chooses a word or a sentence holder by
 * comparing the position with the number of word rows. The header closes the screen. The next
 * button reads the current stone from OralQuestionManager, sends one of two events with the
 * stone's id, opens LoadingActivity and finishes. Leaving the screen stops all audio.
 */
package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybelio.library.audioplayer1.AudioPlayManager;
import com.sybelio.library.dialogue.InteractiveViewHolder;
import com.sybelio.library.dialogue.SentenceViewHolder;
import com.sybelio.library.dialogue.WordViewHolder;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo;
import com.sybelio.library.oralcommunication.bean.InteractiveFirstAdapterBean;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.customview.OralCommonHeaderView;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Learning goals of a stone (PageDestination.GO_STUDY_TAG): its key words, two a row, and its key
 * sentences, each playable. "Next" marks the part seen (111029 "KeyWords" for a situational stone,
 * 111031 "LookVideo" otherwise) and goes on to the stone's next step.
 */
public class LearningGoalsCommonActivity extends OralNormalBaseActivity {

    private static final int TYPE_WORDS = 0;
    private static final int TYPE_SENTENCE = 1;

    private final List<List<InteractiveFirstAdapterBean.KeyWordsBean>> rows = new ArrayList<>();
    /**
     * Number of word rows: positions below it are word rows, and the rest are sentence rows.
     */
    private int wordRows;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_learning_goals;
    }

    @Override
    protected void afterInit() {
        headerView.setTitle("学习目标");
        headerView.setOnHeaderClickListener(new OralCommonHeaderView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(int which) {
                finish();
            }
        });
        // A missing extra gives null info, and then an empty list.
        InteractiveDialogueInfo.PackageInfoBean info = GsonUtils.getGsson().fromJson(
                getIntent().getStringExtra("question_info"), InteractiveDialogueInfo.PackageInfoBean.class);
        if (info != null && info.key_words != null) {
            for (int i = 0; i < info.key_words.size(); i += 2) {
                // Each row is a subList view of two items. An odd count leaves a last row of one:
                // 5 words give rows of 2, 2 and 1.
                rows.add(info.key_words.subList(i, Math.min(i + 2, info.key_words.size())));
            }
        }
        // Taken before the sentences are appended, so it counts only word rows.
        wordRows = rows.size();
        if (info != null && info.key_sentences != null) {
            for (InteractiveFirstAdapterBean.KeyWordsBean sentence : info.key_sentences) {
                // Each sentence becomes a one-item row, so both holder types bind a list.
                rows.add(Collections.singletonList(sentence));
            }
        }
        RecyclerView list = findViewById(R.id.learning_goals_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<InteractiveViewHolder>() {
            @NonNull
            @Override
            public InteractiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return viewType == TYPE_WORDS ? new WordViewHolder(LearningGoalsCommonActivity.this, parent)
                        : new SentenceViewHolder(LearningGoalsCommonActivity.this, parent);
            }

            @Override
            public void onBindViewHolder(@NonNull InteractiveViewHolder holder, int position) {
                holder.bind(rows.get(position));
            }

            @Override
            public int getItemViewType(int position) {
                return position < wordRows ? TYPE_WORDS : TYPE_SENTENCE;
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        findViewById(R.id.learning_goals_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stone stone = OralQuestionManager.getInstance().getCurrentStone();
                // Only this stone type sends 111029; every other type sends 111031.
                boolean situational = Utils.isStringEquals(stone.stone_type, "SITUATIONAL_INTERACTION");
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(situational ? 111029 : 111031, stone.stone_id));
                // The loading screen is started before this one finishes, so the next step
                // replaces it.
                startActivity(new Intent(LearningGoalsCommonActivity.this, LoadingActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any word or sentence still playing when the screen leaves the foreground.
        AudioPlayManager.getInstance().stopAllAudio();
    }
}
