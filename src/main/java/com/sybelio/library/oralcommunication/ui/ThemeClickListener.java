/*
 * A click on a topic row serializes the activity's packageInfo as question_info. It then starts
 * InteractiveDialogueSecondActivity with the topic's position and the finished flag.
 */
package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;
import android.view.View;

import com.sybelio.utils.GsonUtils;

/** A topic: opens the dialogue practice for it (topic_index into the stone's topics). */
public class ThemeClickListener implements View.OnClickListener {

    private final InteractiveThemeSecondActivity activity;
    private final int topicIndex;

    public ThemeClickListener(InteractiveThemeSecondActivity activity, int topicIndex) {
        this.activity = activity;
        this.topicIndex = topicIndex;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, InteractiveDialogueSecondActivity.class);
        intent.putExtra("question_info", GsonUtils.getGsson().toJson(activity.packageInfo));
        // topicIndex counts rows of the activity's topicList; indexOf maps that topic back to its
        // index in question_content.topics, which InteractivePresenterImpl reads. A topic not
        // found there gives -1, and handleIntent treats -1 as no topic.
        intent.putExtra("topic_index", activity.packageInfo.question_content.topics.indexOf(activity.topicList.get(topicIndex)));
        intent.putExtra("had_finished", activity.packageInfo.INTENT_KEY_HAD_FINISHED);
        activity.startActivity(intent);
    }
}
