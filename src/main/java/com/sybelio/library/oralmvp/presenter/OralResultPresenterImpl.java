/*
 * loadResult reads the submitted answer, scores it with getStar, and marks the current stone
 * finished with that score. It then drops the progress cache, sets the manager dirty, and sets the
 * buttons according to whether a next stone exists. submitResult moves the manager's current index
 * and stone to that next stone, and goBack returns to the lesson home activity.
 */
package com.sybelio.library.oralmvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sybelio.library.oralcommunication.bean.ProcessResultBean;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.library.oralcommunication.ui.OralCommunicationMainActivity;
import com.sybelio.library.oralcommunication.ui.OralResultActivity;
import com.sybelio.library.oralmvp.contract.OralResultPresenter;
import com.sybelio.utils.GsonUtils;

import java.util.List;

/**
 * Result of a stone: the stars of the submitted answer ("student_answer"), the stone marked
 * finished with them and its progress cache ("question_cache_key") dropped.
 */
public class OralResultPresenterImpl extends OralResultPresenter {

    private final Activity activity;

    public OralResultPresenterImpl(OralResultActivity activity) {
        this.activity = activity;
    }

    public void loadResult() {
        Intent intent = activity.getIntent();
        ProcessResultBean answer = null;
        try {
            // Gson returns null for a null string, so a missing extra and a parse failure both
            // leave answer null, and getStar scores that as 0.
            answer = GsonUtils.getGsson().fromJson(intent.getStringExtra("student_answer"), ProcessResultBean.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        int star = getStar(answer);
        OralQuestionManager manager = OralQuestionManager.getInstance();
        Stone stone = manager.getCurrentStone();
        // Without a current stone the score is shown but stored nowhere.
        if (stone != null) {
            stone.is_finished = true;
            stone.star = star;
        }
        String cacheKey = intent.getStringExtra("question_cache_key");
        if (cacheKey != null) {
            manager.removeAnswer(cacheKey);
        }
        manager.setDirty(true);
        view.showStarResult(star);
        // The same next-stone lookup decides both the button text and whether back is shown.
        boolean hasNext = manager.getNextStone() != null;
        view.setResultButtonText(hasNext ? "下一关" : "完成");
        view.setBackVisibility(hasNext ? View.VISIBLE : View.GONE);
    }

    /**
     * The mean, rounded, of each answer's best star; 3 when the stone asked for no spoken answer,
     * 0 without a readable answer.
     */
    public static int getStar(ProcessResultBean answer) {
        if (answer == null) {
            return 0;
        }
        if (answer.student_homework_answers == null || answer.student_homework_answers.isEmpty()) {
            return 3;
        }
        // Example: three answers whose best stars are 3, 2 and 2 give 7 / 3 ≈ 2.33, rounded to 2.
        // Best stars of 3, 3 and 2 give 8 / 3 ≈ 2.67, rounded to 3.
        int sum = 0;
        for (ProcessResultBean.StudentHomeworkAnswersBean item : answer.student_homework_answers) {
            // An answer with no score details adds 0 but still counts in the divisor, which pulls
            // the mean down.
            int best = 0;
            if (item.oral_score_details != null) {
                // Every detail in every inner list is considered, and only the highest star
                // survives.
                for (List<ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean> run : item.oral_score_details) {
                    for (ProcessResultBean.StudentHomeworkAnswersBean.OralScoreDetailsBean detail : run) {
                        best = Math.max(best, detail.star);
                    }
                }
            }
            sum += best;
        }
        // Float division comes before rounding; integer division would drop the fraction and give
        // 2 for 8 / 3. Math.round rounds 2.5 up to 3.
        return Math.round((float) sum / answer.student_homework_answers.size());
    }

    /** On to the next unfinished stone's card, or home when there is none. */
    public void submitResult(String buttonText) {
        OralQuestionManager manager = OralQuestionManager.getInstance();
        Stone next = manager.getNextStone();
        if (next != null) {
            // Index and stone are moved together, as submitAnswer sets them.
            manager.setCurrentIndex(manager.getMainDoInfo().stone_list.indexOf(next));
            manager.setCurrentStone(next);
        }
        // With no next stone the manager is left as it is and the learner just returns home.
        goBack();
    }

    public void goBack() {
        Intent intent = new Intent(activity, OralCommunicationMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back the existing home activity and closes the screens
        // above it, instead of starting a new copy; that activity receives the intent through
        // onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
