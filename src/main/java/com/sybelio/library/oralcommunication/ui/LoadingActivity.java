/*
 * Reads the current stone from OralQuestionManager, picks its next screen with nextStep, and
 * starts that screen's activity with the stone's question info, its finished flag and two routing
 * flags. It then finishes itself. nextStep is static and reads only the stone it is given, so it
 * gives the same answer wherever it is called.
 */
package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;

import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.utils.Utils;

/**
 * The loading screen shown between a stone's steps: it opens the current stone's next step, which
 * follows from the stone's type and the subject flags its earlier steps set.
 */
public class LoadingActivity extends OralNormalBaseActivity {

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_loading;
    }

    @Override
    protected void afterInit() {
        Stone stone = OralQuestionManager.getInstance().getCurrentStone();
        PageDestination step = nextStep(stone);
        // have_key_sentences is true only when the chosen step is the key-sentence video; every
        // other destination receives false.
        boolean lookingVideo = step == PageDestination.GO_SITUATIONAL_INTERACTION_LOOKING_VIDEO;
        Intent intent = new Intent(this, PageDestination.destinationActivities.get(step));
        // The stone's question_info object goes out as its toString() text, or as a null extra
        // when the stone has none.
        intent.putExtra("question_info", stone.question_info == null ? null : stone.question_info.toString());
        intent.putExtra("had_finished", stone.is_finished);
        intent.putExtra("have_key_sentences", lookingVideo);
        intent.putExtra("need_go_loading", true);
        startActivity(intent);
        // Finishing right after startActivity takes this screen off the back stack, so going back
        // from the step does not land here and route again.
        finish();
    }

    /**
     * Situational: learning goals until key words are shown (111029), key words until the video
     * is (111030), the key-sentence video until subject 2 opens (111028), then the practice.
     * Conversation: learning goals until the video is shown (111031), the video until subject 1
     * opens (111027), then the role choice. Video interaction and picture book have one step.
     */
    public static PageDestination nextStep(Stone stone) {
        // Types are tested in order: the two single-step types first, then situational. Any other
        // type falls through to the conversation path at the end.
        if (Utils.isStringEquals(stone.stone_type, "VIDEO_INTERACTION")) {
            return PageDestination.GO_INTERACTIVE_VIDEO;
        }
        if (Utils.isStringEquals(stone.stone_type, "PICTURE_BOOK")) {
            return PageDestination.GO_PICTURE_BOOK;
        }
        if (Utils.isStringEquals(stone.stone_type, "SITUATIONAL_INTERACTION")) {
            // This path reads subjects 1 and 2, so the stone needs at least three subjects.
            // Example: key words shown, video shown and subject 2 closed gives the looking-video
            // step.
            if (!stone.stone_subject.get(1).isShowKeyWords) {
                return PageDestination.GO_STUDY_TAG;
            }
            if (!stone.stone_subject.get(1).isShowLookVideo) {
                return PageDestination.GO_SITUATIONAL_INTERACTION_KEYWORDS;
            }
            return stone.stone_subject.get(2).isTagOpen ? PageDestination.GO_SITUATIONAL_INTERACTION_ACTUAL_COMBAT
                    : PageDestination.GO_SITUATIONAL_INTERACTION_LOOKING_VIDEO;
        }
        // The conversation path reads subjects 0 and 1, so it needs at least two subjects.
        if (!stone.stone_subject.get(0).isShowLookVideo) {
            return PageDestination.GO_STUDY_TAG;
        }
        return stone.stone_subject.get(1).isTagOpen ? PageDestination.GO_INTERACTIVE_CHOOSE_ROLE
                : PageDestination.GO_INTERACTIVE_FIRST;
    }
}
