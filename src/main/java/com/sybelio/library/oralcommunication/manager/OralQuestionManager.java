/*
 * Keeps the state of one oral-practice lesson: the lesson's stone list, the current stone, answers
 * stored by key, and the score levels used to turn scores into stars. A shared instance is created
 * on first use and registers itself for eleven event codes. onHandleEvent then marks stones or
 * their subjects as opened, shown, interactive or finished, and raises the dirty flag. Answers and
 * the lesson info are saved to and loaded from shared preferences under keys built from userId and
 * lessonId, so both ids must be set before saving or loading. reset unregisters the same codes and
 * clears the shared instance, so the next getInstance builds and registers a new manager. The
 * object is also Parcelable, and writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.sybelio.library.oralcommunication.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.sybelio.library.oralcommunication.bean.OralMainDoInfo;
import com.sybelio.library.oralcommunication.bean.ScoreLevel;
import com.sybelio.library.oralcommunication.bean.Stone;
import com.sybelio.library.oralcommunication.bean.WordScoreLevel;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.SharedPreferencesManager;
import com.sybelio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OralQuestionManager implements EventCenterManager.OnHandleEventListener, Parcelable {

    /**
     * Name of the preferences file that holds every saved key in this class; clearSavedData wipes
     * the whole file.
     */
    public static String sharePrefName = "oral_share_set";
    public static String shareGuidanceKey = "oral_share_set_guidance";
    /**
     * Prefix for the saved-answers key. The full key is prefix + "_" + userId + "_" + lessonId,
     * for example userId "u1" and lessonId "L2" give "oral_share_question_u1_L2".
     */
    public static String shareQuestionKey = "oral_share_question";
    /**
     * Prefix for the saved lesson-info key, completed with userId and lessonId in the same way as
     * the answers key.
     */
    public static String shareCardKey = "oral_share_card";

    /**
     * Rebuilds managers through the Parcel constructor, which reads fields back in the order
     * writeToParcel wrote them.
     */
    public static final Creator<OralQuestionManager> CREATOR = new Creator<OralQuestionManager>() {
        @Override
        public OralQuestionManager createFromParcel(Parcel in) {
            return new OralQuestionManager(in);
        }

        @Override
        public OralQuestionManager[] newArray(int size) {
            return new OralQuestionManager[size];
        }
    };

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object; reset sets
     * it back to null.
     */
    public static volatile OralQuestionManager instance = null;

    /**
     * Star levels for single words, read by getWordStar. This field is neither written to nor read
     * from the parcel.
     */
    ArrayList<WordScoreLevel> wordScoreLevels;

    /**
     * Star levels read by getStarByScores; this is the first item in the parcel.
     */
    private ArrayList<ScoreLevel> scoreLevels;

    /**
     * Holds the stone list that the event handlers search by stone_id; it is null until
     * setMainDoInfo runs and again after reset.
     */
    private OralMainDoInfo mainDoInfo;

    private String userId = "";

    private String lessonId = "";

    private String unitId = "";

    private String stage = "";

    private String avatarUrl = "";

    /**
     * When the role is "Teacher", the event handlers change this stone instead of searching the
     * list; getNextStone also starts from it.
     */
    private Stone currentStone = new Stone();

    private boolean loaded = false;

    /**
     * Set to true by every event case that changes stone progress, but not by the show cases; only
     * setDirty clears it.
     */
    private boolean dirty = false;

    private boolean interactive = false;

    private boolean restoreEnabled = true;

    /**
     * The value "Teacher" sends openSubject, showSubject and event 111031 to currentStone instead
     * of a lookup by id.
     */
    private String role = "";

    /**
     * Set only by event 11001 when it carries no object; cleared by reset.
     */
    private boolean finished = false;

    private int currentIndex;

    /**
     * Maps a question key to its answer text. saveAnswers empties it after writing, and reset sets
     * it to null.
     */
    private HashMap<String, String> answerMap;

    private boolean autoPlay = true;

    private String lastUrl = "";

    private String extraTag = "";

    private boolean locked = false;

    // The event object, when present, carries the id of the stone concerned.
    @Override
    public void onHandleEvent(EventCenterManager.EventMessage msg) {
        // Most cases cast mObject to a String stone id and do nothing when it is null. They search
        // mainDoInfo.stone_list and act only on the first stone whose id matches, so a repeated id
        // affects just that first stone.
        switch (msg.mEvent) {
            case 11005:
                if (msg.mObject != null) {
                    dirty = true;
                    String stoneId = (String) msg.mObject;
                    if (mainDoInfo != null && mainDoInfo.stone_list != null) {
                        for (Stone stone : mainDoInfo.stone_list) {
                            if (Utils.isStringEquals(stoneId, stone.stone_id)) {
                                // Only subject 1 is marked, and only when the stone has at least
                                // two subjects.
                                if (stone.stone_subject != null && stone.stone_subject.size() > 1) {
                                    stone.stone_subject.get(1).isInteractiveProcess = true;
                                }
                                break;
                            }
                        }
                    }
                }
                break;

            // Cases 111026 to 111028 open subject 0, 1 or 2 through openSubject, which also picks
            // the stone by role.
            case 111026:
                if (msg.mObject != null) {
                    dirty = true;
                    openSubject((String) msg.mObject, 0);
                }
                break;

            case 111027:
                if (msg.mObject != null) {
                    dirty = true;
                    openSubject((String) msg.mObject, 1);
                }
                break;

            case 111028:
                if (msg.mObject != null) {
                    dirty = true;
                    openSubject((String) msg.mObject, 2);
                }
                break;

            // Cases 111029 and 111030 make parts of subject 1 visible through showSubject; unlike
            // the open cases they leave dirty unchanged.
            case 111029:
                if (msg.mObject != null) {
                    showSubject((String) msg.mObject, "KeyWords");
                }
                break;

            case 111030:
                if (msg.mObject != null) {
                    showSubject((String) msg.mObject, "LookVideo");
                }
                break;
            // Marks a showing flag on subject 0, the one chosen by the fixed tag comparison below.
            // Teachers change currentStone and others change the stone with the given id, and only
            // when that stone has at least two subjects; dirty is left unchanged.
            case 111031:
                if (msg.mObject != null) {
                    String stoneId = (String) msg.mObject;
                    if (Utils.isStringEquals(getRole(), "Teacher")) {
                        if (getCurrentStone() != null && getCurrentStone().stone_subject != null) {
                            Stone stone = getCurrentStone();
                            if (stone != null && stone.stone_subject != null && stone.stone_subject.size() > 1) {
                                if (Utils.isStringEquals("LookVideo", "LearnGoals")) {
                                    stone.stone_subject.get(0).isShowLearnGoals = true;
                                } else if (Utils.isStringEquals("LookVideo", "LookVideo")) {
                                    stone.stone_subject.get(0).isShowLookVideo = true;
                                }
                            }
                            break;
                        }
                    } else {
                        if (mainDoInfo != null && mainDoInfo.stone_list != null) {
                            for (Stone stone : mainDoInfo.stone_list) {
                                if (Utils.isStringEquals(stoneId, stone.stone_id)) {
                                    if (stone != null && stone.stone_subject != null && stone.stone_subject.size() > 1) {
                                        if (Utils.isStringEquals("LookVideo", "LearnGoals")) {
                                            stone.stone_subject.get(0).isShowLearnGoals = true;
                                        } else if (Utils.isStringEquals("LookVideo", "LookVideo")) {
                                            stone.stone_subject.get(0).isShowLookVideo = true;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                break;

            // With no object the event finishes the whole session. With a stone id it marks that
            // stone finished, or marks currentStone when no lesson info is loaded, whatever the
            // id.
            case 11001:
                if (msg.mObject == null) {
                    finished = true;
                } else {
                    dirty = true;
                    String stoneId = (String) msg.mObject;
                    if (mainDoInfo != null) {
                        if (mainDoInfo.stone_list != null) {
                            for (Stone stone : mainDoInfo.stone_list) {
                                if (Utils.isStringEquals(stoneId, stone.stone_id)) {
                                    stone.isTagFinish = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        currentStone.isTagFinish = true;
                    }
                }
                break;
            // Besides marking the matching stone, this case sets the manager-wide interactive flag
            // even when no stone matches.
            case 11024:
                if (msg.mObject != null) {
                    dirty = true;
                    interactive = true;
                    String stoneId = (String) msg.mObject;
                    if (mainDoInfo != null && mainDoInfo.stone_list != null) {
                        for (Stone stone : mainDoInfo.stone_list) {
                            if (Utils.isStringEquals(stoneId, stone.stone_id)) {
                                stone.isInteractiveFirst = true;
                                break;
                            }
                        }
                    }
                }
                break;
            // Opens subject 0, but still requires at least two subjects, as the check below shows.
            case 11010:
                if (msg.mObject != null) {
                    dirty = true;
                    String stoneId = (String) msg.mObject;
                    if (mainDoInfo != null && mainDoInfo.stone_list != null) {
                        for (Stone stone : mainDoInfo.stone_list) {
                            if (Utils.isStringEquals(stoneId, stone.stone_id)) {
                                if (stone.stone_subject != null && stone.stone_subject.size() > 1) {
                                    stone.stone_subject.get(0).isTagOpen = true;
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            // Opens subject 1 of the matching stone; stones with fewer than two subjects are left
            // unchanged.
            case 111025:
                if (msg.mObject != null) {
                    dirty = true;
                    String stoneId = (String) msg.mObject;
                    if (mainDoInfo != null && mainDoInfo.stone_list != null) {
                        for (Stone stone : mainDoInfo.stone_list) {
                            if (Utils.isStringEquals(stoneId, stone.stone_id)) {
                                if (stone.stone_subject != null && stone.stone_subject.size() > 1) {
                                    stone.stone_subject.get(1).isTagOpen = true;
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes exactly the codes that registerEventListeners added and drops the shared instance.
     * Fields such as unitId, stage, role, currentStone, scoreLevels and dirty keep their values.
     */
    public void reset() {
        EventCenterManager.deleteEventListener(11001, this);
        EventCenterManager.deleteEventListener(11005, this);
        EventCenterManager.deleteEventListener(11010, this);
        EventCenterManager.deleteEventListener(11024, this);
        EventCenterManager.deleteEventListener(111025, this);
        EventCenterManager.deleteEventListener(111026, this);
        EventCenterManager.deleteEventListener(111027, this);
        EventCenterManager.deleteEventListener(111028, this);
        EventCenterManager.deleteEventListener(111029, this);
        EventCenterManager.deleteEventListener(111030, this);
        EventCenterManager.deleteEventListener(111031, this);
        mainDoInfo = null;
        // After this, getAnswer, putAnswer and removeAnswer on this object need loadAnswers first,
        // because that is what creates a new map.
        answerMap = null;
        // Because the reference is cleared, the next getInstance call builds a new manager, which
        // registers its own listeners.
        instance = null;
        userId = "";
        lessonId = "";
        avatarUrl = "";
        finished = false;
        interactive = false;
        extraTag = "";
        lastUrl = "";
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both. This constructor registers no event listeners.
     */
    protected OralQuestionManager(Parcel in) {
        scoreLevels = in.createTypedArrayList(ScoreLevel.CREATOR);
        mainDoInfo = in.readParcelable(OralMainDoInfo.class.getClassLoader());
        userId = in.readString();
        lessonId = in.readString();
        unitId = in.readString();
        stage = in.readString();
        avatarUrl = in.readString();
        currentStone = in.readParcelable(Stone.class.getClassLoader());
        loaded = in.readByte() != 0;
        dirty = in.readByte() != 0;
        interactive = in.readByte() != 0;
        restoreEnabled = in.readByte() != 0;
        role = in.readString();
        finished = in.readByte() != 0;
        currentIndex = in.readInt();
        // Answers are not carried in the parcel, so a rebuilt manager starts with an empty map.
        answerMap = new HashMap<>(16);
        autoPlay = in.readByte() != 0;
        lastUrl = in.readString();
        extraTag = in.readString();
        locked = in.readByte() != 0;
    }

    /**
     * Every object built this way registers for all eleven events, not only the one that
     * getInstance stores.
     */
    public OralQuestionManager() {
        answerMap = new HashMap<>(16);
        registerEventListeners();
    }

    /**
     * For a teacher, opens subject index on currentStone. Otherwise it opens that subject on the
     * stone with the matching id and also marks that stone finished. An index equal to or past the
     * subject count does nothing; for example, index 2 on a stone with two subjects changes
     * nothing.
     */
    private void openSubject(String stoneId, int index) {
        if (Utils.isStringEquals(getRole(), "Teacher")) {
            if (getCurrentStone() != null && getCurrentStone().stone_subject != null) {
                Stone stone = getCurrentStone();
                if (stone != null && stone.stone_subject != null && stone.stone_subject.size() > index) {
                    stone.stone_subject.get(index).isTagOpen = true;
                }
            }
        } else {
            if (mainDoInfo != null && mainDoInfo.stone_list != null) {
                for (Stone stone : mainDoInfo.stone_list) {
                    if (Utils.isStringEquals(stoneId, stone.stone_id)) {
                        if (stone.stone_subject != null && stone.stone_subject.size() > index) {
                            stone.stone_subject.get(index).isTagOpen = true;
                            stone.isTagFinish = true;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Needs more than two subjects, yet only ever changes subject 1. A tag other than "KeyWords"
     * or "LookVideo" changes nothing, and a stone with exactly two subjects is left unchanged.
     */
    private void showSubject(String stoneId, String subjectTag) {
        if (Utils.isStringEquals(getRole(), "Teacher")) {
            if (getCurrentStone() != null && getCurrentStone().stone_subject != null) {
                Stone stone = getCurrentStone();
                if (stone != null && stone.stone_subject != null && stone.stone_subject.size() > 2) {
                    if (Utils.isStringEquals(subjectTag, "KeyWords")) {
                        stone.stone_subject.get(1).isShowKeyWords = true;
                    } else if (Utils.isStringEquals(subjectTag, "LookVideo")) {
                        stone.stone_subject.get(1).isShowLookVideo = true;
                    }
                }
            }
        } else {
            if (mainDoInfo != null && mainDoInfo.stone_list != null) {
                for (Stone stone : mainDoInfo.stone_list) {
                    if (Utils.isStringEquals(stoneId, stone.stone_id)) {
                        if (stone != null && stone.stone_subject != null && stone.stone_subject.size() > 2) {
                            if (Utils.isStringEquals(subjectTag, "KeyWords")) {
                                stone.stone_subject.get(1).isShowKeyWords = true;
                            } else if (Utils.isStringEquals(subjectTag, "LookVideo")) {
                                stone.stone_subject.get(1).isShowLookVideo = true;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Double-checked locking: the unlocked check avoids taking the lock once the instance exists,
     * and the check inside the lock stops two threads that both saw null from each creating a
     * manager.
     */
    public static OralQuestionManager getInstance() {
        if (instance == null) {
            synchronized (OralQuestionManager.class) {
                if (instance == null) {
                    instance = new OralQuestionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Goes through the levels in list order and returns the star of the first level where the
     * score is above maxScore or inside [minScore, maxScore]. Order therefore decides the result.
     * With levels {0..60, star 1} and {61..100, star 3}, a score of 80 matches the first level
     * because 60 < 80, and the result is 1. With no levels or no match, the result is 0.
     */
    public int getWordStar(float score) {
        if (wordScoreLevels != null && wordScoreLevels.size() > 0) {
            for (WordScoreLevel wordScoreLevel : wordScoreLevels) {
                if (wordScoreLevel.maxScore < score || (wordScoreLevel.maxScore >= score && wordScoreLevel.minScore <= score)) {
                    return wordScoreLevel.star;
                }
            }
        }
        return 0;
    }

    /**
     * The star comes from integrity, checked against the integrity range, and pronunciation, checked against
     * the pronunciation range. A level with a pronunciation bound of -1 checks integrity only. The
     * three branches on keyScore apply the same matching. The first matching level wins; with no
     * levels or no match the result is 1.
     */
    public int getStarByScores(float keyScore, float integrity, float pronunciation) {
        if (scoreLevels == null || scoreLevels.size() == 0) {
            return 1;
        }
        // Compares floats exactly: only a keyScore of exactly -1.0 or exactly 0.0 picks those
        // branches, and every other value goes to the middle one.
        if (keyScore == -1.0F) {
            for (ScoreLevel scoreLevel : scoreLevels) {
                // Example: a level with pronunciation bounds of -1, integrity 60..100 and star 3
                // gives 3 for an integrity of 70, whatever the pronunciation is.
                if (scoreLevel.pronunciationMinScore == -1.0
                        || scoreLevel.pronunciationMaxScore == -1.0) {
                    if (integrity <= scoreLevel.integrityMaxScore && integrity >= scoreLevel.integrityMinScore) {
                        return scoreLevel.star;
                    }
                } else {
                    if (pronunciation <= scoreLevel.pronunciationMaxScore
                            && pronunciation >= scoreLevel.pronunciationMinScore
                            && integrity <= scoreLevel.integrityMaxScore
                            && integrity >= scoreLevel.integrityMinScore) {
                        return scoreLevel.star;
                    }
                }
            }
            return 1;
        } else if (keyScore != 0.0F) {
            for (ScoreLevel scoreLevel : scoreLevels) {
                if (scoreLevel.pronunciationMinScore == -1.0
                        || scoreLevel.pronunciationMaxScore == -1.0) {
                    if (integrity <= scoreLevel.integrityMaxScore && integrity >= scoreLevel.integrityMinScore) {
                        return scoreLevel.star;
                    }
                } else {
                    if (pronunciation <= scoreLevel.pronunciationMaxScore
                            && pronunciation >= scoreLevel.pronunciationMinScore
                            && integrity <= scoreLevel.integrityMaxScore
                            && integrity >= scoreLevel.integrityMinScore) {
                        return scoreLevel.star;
                    }
                }
            }
            return 1;
        } else {
            for (ScoreLevel scoreLevel : scoreLevels) {
                if (scoreLevel.pronunciationMinScore == -1.0
                        || scoreLevel.pronunciationMaxScore == -1.0) {
                    if (integrity <= scoreLevel.integrityMaxScore && integrity >= scoreLevel.integrityMinScore) {
                        return scoreLevel.star;
                    }
                } else {
                    if (pronunciation <= scoreLevel.pronunciationMaxScore
                            && pronunciation >= scoreLevel.pronunciationMinScore
                            && integrity <= scoreLevel.integrityMaxScore
                            && integrity >= scoreLevel.integrityMinScore) {
                        return scoreLevel.star;
                    }
                }
            }
            return 1;
        }
    }

    /**
     * Returns null when the key was never stored, or after saveAnswers has emptied the map.
     */
    public Object getAnswer(String key) {
        return answerMap.get(key);
    }

    /**
     * The key removed here is built from the shared instance's ids, which may differ from this
     * object's ids, and getInstance creates a new instance if there is none. Clearing the whole
     * file already removes that key.
     */
    public void clearSavedData() {
        SharedPreferencesManager.clear(sharePrefName);
        SharedPreferencesManager.remove(sharePrefName, shareQuestionKey.concat("_").concat(getInstance().getUserId()).concat("_").concat(getInstance().getLessonId()));
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setMainDoInfo(OralMainDoInfo mainDoInfo) {
        this.mainDoInfo = mainDoInfo;
    }

    public void setCurrentStone(Stone currentStone) {
        this.currentStone = currentStone;
    }

    /**
     * A second put with the same key replaces the earlier answer.
     */
    public void putAnswer(String key, String answer) {
        answerMap.put(key, answer);
    }

    public void setWordScoreLevels(ArrayList<WordScoreLevel> wordScoreLevels) {
        this.wordScoreLevels = wordScoreLevels;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void removeAnswer(String key) {
        answerMap.remove(key);
    }

    public void setScoreLevels(ArrayList<ScoreLevel> scoreLevels) {
        this.scoreLevels = scoreLevels;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getStage() {
        return stage;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public void setRestoreEnabled(boolean restoreEnabled) {
        this.restoreEnabled = restoreEnabled;
    }

    public Stone getCurrentStone() {
        return currentStone;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public OralMainDoInfo getMainDoInfo() {
        return mainDoInfo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Finds currentStone in the list by id and returns the stone right after it, but only when
     * that stone is not finished. Later stones are not searched: with stones A, B, C, current A
     * and B finished, the result is null even if C is unfinished. The last stone, or a current id
     * not found in the list, also gives null.
     */
    public Stone getNextStone() {
        if (mainDoInfo == null || currentStone == null || mainDoInfo.stone_list == null || Utils.isStringEmpty(currentStone.stone_id)) {
            return null;
        }
        int listSize = mainDoInfo.stone_list.size();
        for (int i = 0; i < listSize; i++) {
            if (Utils.isStringEquals(mainDoInfo.stone_list.get(i).stone_id, currentStone.stone_id)) {
                if (i < listSize - 1) {
                    Stone stone = mainDoInfo.stone_list.get(i + 1);
                    if (!stone.is_finished) {
                        return stone;
                    }
                }
            }
        }
        return null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns 0 when no lesson info or stone list is loaded.
     */
    public int getStoneCount() {
        if (mainDoInfo != null && mainDoInfo.stone_list != null) {
            return mainDoInfo.stone_list.size();
        }
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isRestoreEnabled() {
        return restoreEnabled;
    }

    /** Progress cached for the current stone is stale once that stone has been finished. */
    public boolean needResetProgress() {
        return currentStone != null && currentStone.is_finished;
    }

    /**
     * Returns the parsed JSON stored under the lesson-info key (default "") and does not assign
     * mainDoInfo; the caller passes the result to setMainDoInfo.
     */
    public OralMainDoInfo loadMainDoInfo() {
        String jsonString = SharedPreferencesManager.getString(sharePrefName, shareCardKey.concat("_").concat(userId).concat("_").concat(lessonId), "");
        if (jsonString == null) {
            return null;
        } else {
            return GsonUtils.getGsson().fromJson(jsonString, OralMainDoInfo.class);
        }
    }

    /**
     * Adds the stored entries to the existing map, so keys already in memory are overwritten by
     * saved values and other keys are kept. Creates the map if reset left it null.
     */
    public void loadAnswers() {
        String jsonString = SharedPreferencesManager.getString(sharePrefName, shareQuestionKey.concat("_").concat(userId).concat("_").concat(lessonId), "");
        if (answerMap == null) {
            answerMap = new HashMap<String, String>();
        }
        try {
            // Expects a JSON array of objects with "key" and "value" strings, the format that
            // saveAnswers writes.
            if (!Utils.isStringEmpty(jsonString)) {
                JSONArray list = new JSONArray(jsonString);
                for (int i = 0, l = list.length(); i < l; i++) {
                    JSONObject item = list.getJSONObject(i);
                    answerMap.put(item.getString("key"), item.getString("value"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: clearSavedData builds its key from the shared instance's userId and lessonId,
     * and reset then blanks those ids and drops that instance.
     */
    public void clearAll() {
        clearSavedData();
        reset();
    }

    /**
     * Does nothing while mainDoInfo is null; otherwise it overwrites the stored copy for the
     * current user and lesson.
     */
    public void saveMainDoInfo() {
        if (mainDoInfo != null) {
            String jsonString = GsonUtils.getGsson().toJson(mainDoInfo, OralMainDoInfo.class);
            SharedPreferencesManager.putString(sharePrefName, shareCardKey.concat("_").concat(userId).concat("_").concat(lessonId), jsonString);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. The answer map and word score
     * levels are not included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(scoreLevels);
        dest.writeParcelable(mainDoInfo, flags);
        dest.writeString(userId);
        dest.writeString(lessonId);
        dest.writeString(unitId);
        dest.writeString(stage);
        dest.writeString(avatarUrl);
        dest.writeParcelable(currentStone, flags);
        dest.writeByte((byte) (loaded ? 1 : 0));
        dest.writeByte((byte) (dirty ? 1 : 0));
        dest.writeByte((byte) (interactive ? 1 : 0));
        dest.writeByte((byte) (restoreEnabled ? 1 : 0));
        dest.writeString(role);
        dest.writeByte((byte) (finished ? 1 : 0));
        dest.writeInt(currentIndex);
        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeString(lastUrl);
        dest.writeString(extraTag);
        dest.writeByte((byte) (locked ? 1 : 0));
    }

    /**
     * Skips everything when either id is empty, and the map is then kept. For example, {"q1": "a"}
     * is stored as [{"key":"q1","value":"a"}].
     */
    public void saveAnswers() {
        if (Utils.isStringEmpty(userId) || Utils.isStringEmpty(lessonId)) {
            return;
        }
        try {
            Iterator<Map.Entry<String, String>> it = answerMap.entrySet().iterator();
            JSONArray list = new JSONArray();

            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                JSONObject item = new JSONObject();
                item.put("key", entry.getKey());
                item.put("value", entry.getValue());
                list.put(item);
            }

            SharedPreferencesManager.putString(sharePrefName, shareQuestionKey.concat("_").concat(userId).concat("_").concat(lessonId), list.toString());
        } catch (Exception e) {

        }
        // Runs after the write and also after any exception in the try block, so in-memory answers
        // are gone until loadAnswers reads them back.
        answerMap.clear();
    }

    /**
     * The no-argument constructor calls this; reset removes this same set of codes, and
     * onHandleEvent handles each of them.
     */
    public void registerEventListeners() {
        EventCenterManager.addEventListener(11001, this);
        EventCenterManager.addEventListener(11005, this);
        EventCenterManager.addEventListener(11010, this);
        EventCenterManager.addEventListener(11024, this);
        EventCenterManager.addEventListener(111025, this);
        EventCenterManager.addEventListener(111026, this);
        EventCenterManager.addEventListener(111027, this);
        EventCenterManager.addEventListener(111028, this);
        EventCenterManager.addEventListener(111029, this);
        EventCenterManager.addEventListener(111030, this);
        EventCenterManager.addEventListener(111031, this);
    }
}
