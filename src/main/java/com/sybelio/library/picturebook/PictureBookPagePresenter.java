/*
 * Walks one picture-book page step by step and drives a picture-book fragment view from the page
 * data and any saved progress. Each step advances a cursor through the page's sections, and each
 * section goes through four stages: paragraph bubble, ordered hotspots, unordered hotspots, then
 * questions. Incoming event-bus messages either request the next step or update the view with a
 * recording result. Three flags put the walk into review mode, where items are replayed without
 * waiting for user input: finished-before, page-done and has-answer. setBundle and registerEvents
 * must run before nextStep, because nextStep reads the parsed page and relies on events to resume.
 */
package com.sybelio.library.picturebook;

import android.content.Context;
import android.os.Bundle;

import com.sybelio.library.picturebook.contract.PagePresenterCallback;
import com.sybelio.library.picturebook.contract.PagePresenterView;
import com.sybelio.library.picturebook.contract.PagePresenterViewType;
import com.sybelio.library.picturebook.model.PictureBookPageData;
import com.sybelio.library.oralcommunication.bean.PictureBookInfo;
import com.sybelio.library.oralcommunication.bean.PictureBookPageProgressBean;
import com.sybelio.library.oralcommunication.bean.PictureBookRecordResultBean;
import com.sybelio.library.oralcommunication.bean.PictureBookShowChoiceLayoutBean;
import com.sybelio.library.oralcommunication.bean.PictureBookShowRecordLayoutBean;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.ui.PictureBookFragment;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as presenter, presenter view and event listener at once; getPresenterView returns this
 * same object. Every view call casts the inherited view to PictureBookFragment.
 */
public class PictureBookPagePresenter extends BasePresenter<PagePresenterViewType>
        implements PagePresenterCallback, PagePresenterView, EventCenterManager.OnHandleEventListener {

    /**
     * Saved progress parsed in setBundle; it may be null when the bundle string is missing or
     * unparsable.
     */
    private PictureBookPageProgressBean progressBean;
    private boolean isLastPage;
    /**
     * Set from the bundle; when true, questions replay stored student answers instead of asking
     * again.
     */
    private boolean hadFinished;

    /**
     * Cursor state for nextStep; sectionIndex and the three item indexes are reset per section,
     * but sentenceIndex keeps counting across sections until reset.
     */
    private int sectionIndex = 0;
    /**
     * Stage within the current section: 0 paragraph, 1 ordered hotspots, 2 unordered hotspots, 3
     * questions.
     */
    private int stage = 0;
    private int hotspotIndex = 0;
    private int lastHotspotIndex = 0;
    private int questionIndex = 0;
    private int sentenceIndex = 0;

    PictureBookPageData pageData;

    /**
     * Set by saved progress, by event 11022, or when nextStep runs past the last section; any of
     * these switches later steps to review mode.
     */
    private boolean pageFinished = false;
    /**
     * True only when the saved page is not done but its first saved answer has an audio URL.
     */
    private boolean hasAnswerRecord = false;
    private boolean needRestart = false;
    private boolean questionStarted = false;

    /**
     * Question most recently reached in stage 3; event 11014 reads its example fields, so it must
     * be set before a result arrives.
     */
    private PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean currentQuestion;

    private String questionUuid;

    /**
     * Event 11017 resumes the walk; 11014 shows a recording result; the remaining codes hide or
     * remove view elements.
     */
    @Override
    public void onHandleEvent(EventCenterManager.EventMessage message) {
        switch (message.mEvent) {
            case 11017:
                nextStep();
                break;
            case 11014:
                // Assumes 11014 always carries a PictureBookRecordResultBean in mObject.
                PictureBookRecordResultBean resultBean = (PictureBookRecordResultBean) message.mObject;
                int level = resultBean.starNumber;
                ((PictureBookFragment) view).showMyAnswer(level, resultBean.myRecordUrl);
                // Three stars removes the example; two shows it silently; one or fewer shows it
                // and plays it, e.g. starNumber 1 reaches the last branch; values above 3 only
                // show the answer.
                if (level == 3) {
                    ((PictureBookFragment) view).removeExample();
                } else if (level == 2) {
                    if (currentQuestion != null && !Utils.isStringEmpty(currentQuestion.example)) {
                        ((PictureBookFragment) view).setExampleSentence(currentQuestion.example, currentQuestion.exampleTrans, currentQuestion.exampleAudio, currentQuestion.keyWords);
                    }
                } else if (level <= 1) {
                    if (currentQuestion != null
                            && !Utils.isStringEmpty(currentQuestion.example)) {
                        ((PictureBookFragment) view).setExampleSentence(currentQuestion.example, currentQuestion.exampleTrans, currentQuestion.exampleAudio, currentQuestion.keyWords);
                        ((PictureBookFragment) view).showAndPlayExample();
                    }
                }
                break;
            case 11021:
                ((PictureBookFragment) view).hideAllPopups();
                break;
            case 11016:
                ((PictureBookFragment) view).hideExample();
                ((PictureBookFragment) view).removeQuestion();
                break;
            case 11023:
                ((PictureBookFragment) view).hideNextPageButton();
                break;
            case 11022:
                // Marks the page done so later nextStep calls run in review mode.
                pageFinished = true;
                ((PictureBookFragment) view).removeQuestion();
                break;
        }
    }

    /**
     * The page data holder is created empty; its page stays null until setBundle parses one.
     */
    public PictureBookPagePresenter(Context context) {
        super(context);
        pageData = new PictureBookPageData();
    }

    /**
     * Recursive state machine: a step that shows nothing calls itself, so a single call may pass
     * many skipped items or sections. It returns without recursing where user input is awaited,
     * which happens on a fresh paragraph, an ordered hotspot or a live question.
     */
    @Override
    public void nextStep() {
        if (view == null) {
            return;
        }
        // Past the last section, control drops to the end-of-page branch below.
        if (sectionIndex < pageData.getPage().sections.size()) {
            PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean sectionsBean = pageData.getPage().sections.get(sectionIndex);
            switch (stage) {
                case 0: {//show dialogue
                    PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.ParagraphBean paragraphBean = sectionsBean.paragraph;
                    // The stage advances before the paragraph check, so the recursive call moves
                    // on to stage 1 instead of looping on the same paragraph.
                    advanceStage();
                    // Paragraphs missing text or audio are skipped without consuming a sentence
                    // number.
                    if (paragraphBean == null || Utils.isStringEmpty(paragraphBean.text) || Utils.isStringEmpty(paragraphBean.audioUrl)) {
                        nextStep();
                    } else {
                        ++sentenceIndex;
                        // In any review mode the bubble is added as plain dialogue and the walk
                        // continues at once; otherwise it stops here until the next event.
                        boolean isDialogue = pageFinished || hasAnswerRecord || hadFinished;
                        ((PictureBookFragment) view).addDialogueBubble(paragraphBean.textFrame.posX, paragraphBean.textFrame.posY, sentenceIndex, paragraphBean.text, paragraphBean.textTrans, paragraphBean.audioUrl, paragraphBean.keyWords, paragraphBean.textFrame.fontSize, paragraphBean.textFrame.width, isDialogue);
                        if (!isDialogue) {
                            return;
                        }
                        nextStep();
                    }

                    break;
                }
                case 1: {//show sorted hotspot
                    List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.PostHotspotsBean> postHotspots = sectionsBean.postHotspots;
                    // A null list counts as empty and moves on to stage 2.
                    if (postHotspots == null || hotspotIndex >= postHotspots.size()) {
                        advanceStage();
                        nextStep();
                    } else {
                        // Review modes skip ordered hotspots entirely by bumping the index without
                        // showing them.
                        if (pageFinished || hasAnswerRecord || hadFinished) {
                            ++hotspotIndex;
                            nextStep();
                        } else {
                            // Shows one hotspot per call and waits; the index is bumped first so
                            // the next call moves to the following hotspot.
                            PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.PostHotspotsBean postHotspotsBean = postHotspots.get(hotspotIndex);
                            ++hotspotIndex;
                            ((PictureBookFragment) view).addSortedHotSpot(postHotspotsBean.position.posX, postHotspotsBean.position.posY, postHotspotsBean.position.radius);
                        }
                    }
                    break;
                }
                case 2: {//show unsorted hotspot
                    List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.LastHotspotsBean> lastHotspots = sectionsBean.lastHotspots;
                    // Unordered hotspots are all placed in one call chain, since each one recurses
                    // straight away.
                    if (lastHotspots == null || lastHotspotIndex >= lastHotspots.size()) {
                        advanceStage();
                        nextStep();
                    } else {
                        PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.LastHotspotsBean lastHotspotsBean = lastHotspots.get(lastHotspotIndex);
                        ((PictureBookFragment) view).addUnsortedHotSpot(lastHotspotsBean.position.posX, lastHotspotsBean.position.posY, lastHotspotsBean.audioUrl, lastHotspotsBean.word);
                        ++lastHotspotIndex;
                        nextStep();
                    }
                    break;
                }
                case 3: {
                    List<PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean> questions = sectionsBean.questions;
                    // A null question or one without a contentType ends the section, even if more
                    // questions follow.
                    if (questions == null || questionIndex >= questions.size() || questions.get(questionIndex) == null || Utils.isStringEmpty(questions.get(questionIndex).contentType)) {
                        // Moves to the next section and clears per-section cursors; sentenceIndex
                        // is deliberately kept so bubble numbers continue across sections.
                        ++sectionIndex;
                        hotspotIndex = 0;
                        lastHotspotIndex = 0;
                        questionIndex = 0;
                        stage = 0;
                        nextStep();
                    } else {
                        ((PictureBookFragment) view).setBubblesClickable(true);
                        questionStarted = true;
                        currentQuestion = questions.get(questionIndex);
                        questionUuid = currentQuestion.uuid;
                        ++questionIndex;
                        // Computed after the increment, e.g. with 2 questions the first gives 1 >=
                        // 2 false and the second gives 2 >= 2 true.
                        boolean isLastQuestion = questionIndex >= questions.size();
                        // Finished-before replay: questions without stored student audio are
                        // skipped, and the example is shown only when the answer earned fewer than
                        // three stars.
                        if (hadFinished) {
                            if (Utils.isStringEmpty(currentQuestion.studentAudio)) {
                                nextStep();
                                break;
                            }
                            PictureBookRecordResultBean resultBean = new PictureBookRecordResultBean(currentQuestion.starNumber, currentQuestion.studentAudio);
                            ((PictureBookFragment) view).showMyAnswer(resultBean.starNumber, resultBean.myRecordUrl);
                            if (currentQuestion.starNumber == 3 || Utils.isStringEmpty(currentQuestion.example)) {
                                nextStep();
                                break;
                            }
                            ((PictureBookFragment) view).setExampleSentence(currentQuestion.example, currentQuestion.exampleTrans, currentQuestion.exampleAudio, currentQuestion.keyWords);
                            nextStep();
                        } else {
                            if (!pageFinished) {
                                // Has-answer mode redisplays the question and the first saved
                                // answer, then stops without recursing.
                                if (hasAnswerRecord) {
                                    if (!Utils.isStringEmpty(currentQuestion.contentAudio) || !Utils.isStringEmpty(currentQuestion.contentText)) {
                                        ((PictureBookFragment) view).setQuestion(currentQuestion.contentAudio, currentQuestion.contentText);
                                    }
                                    // Always takes the first saved answer, whichever question is
                                    // current.
                                    PictureBookPageProgressBean.AnswerBean answerBean = progressBean.answerBeanList.get(0);
                                    PictureBookRecordResultBean resultBean = new PictureBookRecordResultBean(answerBean.starNumber, answerBean.myAudioUrl);
                                    ((PictureBookFragment) view).showMyAnswer(resultBean.starNumber, resultBean.myRecordUrl);
                                    // Sends the record layout with the saved star count and
                                    // hasAnswer true.
                                    sendRecordEvent(answerBean.starNumber, true, currentQuestion.example);
                                    if (answerBean.starNumber == 2) {
                                        if (!Utils.isStringEmpty(currentQuestion.example)) {
                                            ((PictureBookFragment) view).setExampleSentence(currentQuestion.example, currentQuestion.exampleTrans, currentQuestion.exampleAudio, currentQuestion.keyWords);
                                        }
                                    } else if (answerBean.starNumber <= 1) {
                                        if (!Utils.isStringEmpty(currentQuestion.example)) {
                                            ((PictureBookFragment) view).setExampleSentence(currentQuestion.example, currentQuestion.exampleTrans, currentQuestion.exampleAudio, currentQuestion.keyWords);
                                            ((PictureBookFragment) view).showAndPlayExample();
                                        }
                                    }
                                    break;
                                }
                                // Live question: record types open the record layout with level
                                // -1, select types post the options with the last-question flag on
                                // event 11012; other content types do nothing and wait.
                                if ("record".equals(currentQuestion.contentType)) {
                                    if (!Utils.isStringEmpty(currentQuestion.contentAudio) || !Utils.isStringEmpty(currentQuestion.contentText)) {
                                        ((PictureBookFragment) view).playQuestion(currentQuestion.contentAudio, currentQuestion.contentText);
                                    }
                                    sendRecordEvent(-1, false, currentQuestion.example);
                                } else if ("select".equals(currentQuestion.contentType)) {
                                    if (!Utils.isStringEmpty(currentQuestion.contentAudio) || !Utils.isStringEmpty(currentQuestion.contentText)) {
                                        ((PictureBookFragment) view).playQuestion(currentQuestion.contentAudio, currentQuestion.contentText);
                                    }
                                    PictureBookShowChoiceLayoutBean choiceLayoutBean = new PictureBookShowChoiceLayoutBean(currentQuestion.options, isLastQuestion);
                                    EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11012, choiceLayoutBean));
                                }
                            } else {
                                // On a finished page with no saved answers, the question is
                                // skipped.
                                if (progressBean == null || progressBean.answerBeanList == null || progressBean.answerBeanList.size() == 0) {
                                    nextStep();
                                    break;
                                }
                                PictureBookPageProgressBean.AnswerBean answerBean = progressBean.answerBeanList.get(0);
                                PictureBookRecordResultBean resultBean = new PictureBookRecordResultBean(answerBean.starNumber, answerBean.myAudioUrl);
                                ((PictureBookFragment) view).showMyAnswer(resultBean.starNumber, resultBean.myRecordUrl);
                                // Three stars or no example means nothing more to show for this
                                // question.
                                if (answerBean.starNumber == 3 || Utils.isStringEmpty(currentQuestion.example)) {
                                    nextStep();
                                    break;
                                }
                                ((PictureBookFragment) view).setExampleSentence(currentQuestion.example, currentQuestion.exampleTrans, currentQuestion.exampleAudio, currentQuestion.keyWords);
                                nextStep();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            ((PictureBookFragment) view).setBubblesClickable(true);
            if (((PictureBookFragment) view).isPageVisible()) {
                EventCenterManager.synSendEvent(new EventCenterManager.EventMessage(11013, true));
            }
            questionStarted = true;
            // On the last visible page, event 11019 is posted; otherwise the next-page hint is
            // shown once, guarded by pageFinished so repeated calls do not show it again.
            if (isLastPage && ((PictureBookFragment) view).isPageVisible()) {
                EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11019));
            } else {
                if (!pageFinished && !hadFinished) {
                    pageFinished = true;
                    ((PictureBookFragment) view).showNextPageHint();
                }
            }
        }
    }

    /**
     * Wraps modulo 4, e.g. stage 2 becomes 3 and 3 would become 0; stage 3 actually resets to 0
     * itself in nextStep.
     */
    private void advanceStage() {
        stage = (stage + 1) % 4;
    }

    /**
     * Needs the view attached already, since it calls showPicture on it.
     */
    @Override
    public void setBundle(Bundle bundle) {
        isLastPage = bundle.getBoolean("bundle_key_is_last_page");
        hadFinished = bundle.getBoolean("had_finished");
        String progress = bundle.getString("bundle_key_progress_data");
        progressBean = GsonUtils.getGsson().fromJson(progress, PictureBookPageProgressBean.class);
        if (progressBean != null) {
            // A done page takes priority: hasAnswerRecord is then never set, even if answers
            // exist.
            if (progressBean.isPageDone) {
                pageFinished = progressBean.isPageDone;
            } else {
                if (progressBean.answerBeanList != null && progressBean.answerBeanList.size() != 0) {
                    if (!Utils.isStringEmpty(progressBean.answerBeanList.get(0).myAudioUrl)) {
                        hasAnswerRecord = true;
                    }
                }
            }
        }
        String dataJson = bundle.getString("bundle_key_data");
        PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean pageBean = GsonUtils.getGsson().fromJson(dataJson, PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.class);
        // Only a parsed page is stored; otherwise the page stays unset and a toast is shown.
        if (pageBean != null) {
            pageData.setPage(pageBean);
            ((PictureBookFragment) view).showPicture(pageData.getPage().imageUrl);
        } else {
            OralCommonManager.showToast("");
        }
    }

    @Override
    public void setNeedRestart(boolean needRestart) {
        this.needRestart = needRestart;
    }

    @Override
    public void registerEvents() {
        EventCenterManager.addEventListener(11014, this);
        EventCenterManager.addEventListener(11016, this);
        EventCenterManager.addEventListener(11017, this);
        EventCenterManager.addEventListener(11021, this);
        EventCenterManager.addEventListener(11022, this);
        EventCenterManager.addEventListener(11023, this);
    }

    @Override
    public void unregisterEvents() {
        EventCenterManager.deleteEventListener(11014, this);
        EventCenterManager.deleteEventListener(11016, this);
        EventCenterManager.deleteEventListener(11017, this);
        EventCenterManager.deleteEventListener(11021, this);
        EventCenterManager.deleteEventListener(11022, this);
        EventCenterManager.deleteEventListener(11023, this);
    }

    @Override
    public String getImageUrl() {
        if (pageData.getPage() != null) {
            return pageData.getPage().imageUrl;
        }
        return "";
    }

    @Override
    public PagePresenterView getPresenterView() {
        return this;
    }

    @Override
    public boolean isLastPage() {
        return this.isLastPage;
    }

    @Override
    public boolean isNeedRestart() {
        return needRestart;
    }

    @Override
    public boolean isPageFinished() {
        return pageFinished;
    }

    @Override
    public boolean isStarted() {
        return this.questionStarted || pageFinished || hadFinished;
    }

    @Override
    public boolean isHadFinished() {
        return hadFinished;
    }

    @Override
    public void reset() {
        sectionIndex = 0;
        hotspotIndex = 0;
        lastHotspotIndex = 0;
        questionIndex = 0;
        stage = 0;
        sentenceIndex = 0;
        needRestart = true;
    }

    /**
     * Builds a JSON string holding the question uuid and its jsgf text; a JSONException is only
     * printed, so the string may lack keys.
     */
    private void sendRecordEvent(int level, boolean hasAnswer, String example) {
        String uuid = currentQuestion.uuid;
        String content = currentQuestion.jsgf;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", uuid);
            jsonObject.put("voiceText", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String idAndVoiceTxt = jsonObject.toString();
        // The standard display flag is true only when the question has at least one jsgf keyword.
        boolean isShowStandard = (currentQuestion.jsgfKeyWords != null && currentQuestion.jsgfKeyWords.size() != 0);
        PictureBookShowRecordLayoutBean recordLayoutBean = new PictureBookShowRecordLayoutBean(idAndVoiceTxt, currentQuestion.tips, "Next", isShowStandard, questionUuid, level, hasAnswer, example);
        // Posted asynchronously on event 11011, so the layout appears after this step returns.
        EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11011, recordLayoutBean));
    }

}
