package com.sybelio.library.oralcommunication.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sybelio.example.HostStart;
import com.sybelio.library.oralcommunication.bean.OralMainDoInfo;
import com.sybelio.library.oralcommunication.bean.ScoreLevel;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.bean.WordScoreLevel;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The sample lesson loaded as the home screen loads it, and a stone's screen started from it. */
final class SituationalLesson {

    private SituationalLesson() {
    }

    /** A fresh session holding the sample lesson, with stoneId the current stone. */
    static Stone open(String stoneId) {
        OralQuestionManager.getInstance().reset();
        OralQuestionManager manager = OralQuestionManager.getInstance();
        Intent launch = HostStart.sampleIntent();
        Gson gson = new Gson();
        manager.setUserId(launch.getStringExtra("user_id"));
        manager.setLessonId(launch.getStringExtra("lesson_id"));
        manager.setUnitId(launch.getStringExtra("unit_id"));
        manager.setStage(launch.getStringExtra("stage"));
        manager.setRole(launch.getStringExtra("role"));
        manager.setScoreLevels(gson.<ArrayList<ScoreLevel>>fromJson(launch.getStringExtra("score_levels"), new TypeToken<ArrayList<ScoreLevel>>() {}.getType()));
        manager.setWordScoreLevels(gson.<ArrayList<WordScoreLevel>>fromJson(launch.getStringExtra("word_score_levels"), new TypeToken<ArrayList<WordScoreLevel>>() {}.getType()));
        OralMainDoInfo info = gson.fromJson(launch.getStringExtra("lesson"), OralMainDoInfo.class);
        manager.setMainDoInfo(info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every sound and video "plays" for five seconds.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        for (Stone stone : info.stone_list) {
            if (stone.stone_id.equals(stoneId)) {
                manager.setCurrentStone(stone);
                return stone;
            }
        }
        throw new IllegalArgumentException(stoneId);
    }

    /** The intent the lesson flow starts a stone's screen with. */
    static Intent screen(Class<? extends Activity> screen, Stone stone, boolean hadFinished) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("question_info", stone.question_info.toString());
        intent.putExtra("had_finished", hadFinished);
        return intent;
    }

    static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
