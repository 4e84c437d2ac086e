/*
 * Pages talk to this presenter through the event bus. initData registers for five event ids and
 * detachView removes them again, while onHandleEvent forwards each event to the view and remembers
 * the question of the last record event so later answers can be tagged with it. The progress calls
 * (savePageProgress, savePageDuration, addAnswer, updateAnswer) all change the one progress list
 * built in initData, one entry per page, and refreshCurrentPage writes that list out as JSON.
 * initData must therefore run first, and every page lookup goes through the bounds check in page.
 */
package com.sybelio.library.picturebook;

import android.content.Intent;

import com.sybelio.library.oralbase.contract.OralPresenter;
import com.sybelio.library.oralbase.contract.PictureBookView;
import com.sybelio.library.oralcommunication.bean.PictureBookInfo;
import com.sybelio.library.oralcommunication.bean.PictureBookPageProgressBean;
import com.sybelio.library.oralcommunication.bean.PictureBookShowChoiceLayoutBean;
import com.sybelio.library.oralcommunication.bean.PictureBookShowRecordLayoutBean;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.library.oralcommunication.manager.OralQuestionManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture book screen's presenter: reads the book from the intent ("question_info",
 * "had_finished"), keeps the page progress and answers in the lesson's answers (restored on the
 * next start), and turns the pages' events into screen calls.
 */
public class PictureBookPresenter extends OralPresenter implements EventCenterManager.OnHandleEventListener {

    /**
     * The same ids are registered in initData and unregistered in detachView, so an id added here
     * is covered by both; the switch in onHandleEvent must list it too.
     */
    private static final int[] EVENTS = {11011, 11012, 11013, 11018, 11019};

    private PictureBookInfo info;
    /** The question being recorded: its id and expected text for the recorder, and its uuid. */
    private String recordInfo;
    private String recordQuestionId;

    public PictureBookPresenter(PictureBookView view) {
        this.view = view;
    }

    public void initData(Intent intent) {
        // A missing extra makes fromJson return null; that, or any missing nested part, leads to
        // the toast and finish below, which return before any event listener is registered.
        info = GsonUtils.getGsson().fromJson(intent.getStringExtra("question_info"), PictureBookInfo.class);
        if (info == null || info.questionContent == null || info.questionContent.pictureBooks == null
                || info.questionContent.pictureBooks.pages == null) {
            OralCommonManager.showToast("数据加载失败");
            view.finishActivity();
            return;
        }
        info.hadFinished = intent.getBooleanExtra("had_finished", false);
        int pageCount = info.questionContent.pictureBooks.pages.size();
        Object saved = OralQuestionManager.getInstance().getAnswer(cacheKey());
        // Saved progress is read only outside review mode; in review mode a progressBean that came
        // with the intent's JSON is kept as it is.
        if (!info.hadFinished && saved != null) {
            info.progressBean = GsonUtils.getGsson().fromJson((String) saved, PictureBookInfo.ProgressBean.class);
        }
        // Progress whose page count differs from the book is thrown away: a five-page book with a
        // saved list of four entries gets five blank pages instead, so every later page index has
        // exactly one entry.
        if (info.progressBean == null || info.progressBean.pictureBookProgressList == null
                || info.progressBean.pictureBookProgressList.size() != pageCount) {
            info.progressBean = new PictureBookInfo.ProgressBean();
            info.progressBean.pictureBookProgressList = new ArrayList<>();
            for (int i = 0; i < pageCount; i++) {
                info.progressBean.pictureBookProgressList.add(new PictureBookPageProgressBean());
            }
        }
        // Listeners go in before loadPictureBook, so events sent while the pages load are caught.
        for (int event : EVENTS) {
            EventCenterManager.addEventListener(event, this);
        }
        view.loadPictureBook(info, true);
    }

    @Override
    public void detachView() {
        // Unregistering every id does nothing harmful when initData returned early, since removing
        // a listener that was never added has no effect.
        for (int event : EVENTS) {
            EventCenterManager.deleteEventListener(event, this);
        }
        super.detachView();
    }

    @Override
    public void onHandleEvent(EventCenterManager.EventMessage msg) {
        // Dispatch works on a copy of the listener list, so an event can still arrive after
        // detachView; it is dropped while there is no view.
        if (view == null) {
            return;
        }
        switch (msg.mEvent) {
            case 11011: {
                // The sender must attach a PictureBookShowRecordLayoutBean; its question is kept
                // for the recorder and for tagging answers, and its example audio is looked up in
                // the book.
                PictureBookShowRecordLayoutBean bean = (PictureBookShowRecordLayoutBean) msg.mObject;
                recordInfo = bean.idAndVoiceTxt;
                recordQuestionId = bean.questionUuid;
                view.setupRecordState(bean.questionUuid, bean.tips, bean.isShowStandard, exampleAudio(bean.questionUuid),
                        bean.level, bean.hasAnswer, bean.questionUuid);
                break;
            }
            case 11012:
                view.showChoiceLayout((PictureBookShowChoiceLayoutBean) msg.mObject);
                break;
            case 11013:
                // The payload must be a Boolean; a null one fails on unboxing.
                view.setScrollEnabled((Boolean) msg.mObject);
                break;
            case 11018:
                view.goToNextPage();
                break;
            case 11019:
                view.showFinishButton();
                break;
            default:
                break;
        }
    }

    public boolean isReviewMode() {
        return info != null && info.hadFinished;
    }

    public PictureBookInfo.ProgressBean getProgress() {
        // Valid only after a successful initData; before that, info or its progressBean is null.
        return info.progressBean;
    }

    public String getRecordInfo() {
        return recordInfo;
    }

    /** Marks a page done; an index outside the book (the page before the first) is ignored. */
    public void savePageProgress(int pageIndex) {
        PictureBookPageProgressBean page = page(pageIndex);
        if (page != null) {
            page.isPageDone = true;
        }
    }

    /**
     * The duration is overwritten, not added, so the last value given for a page is the one kept;
     * out-of-range indexes are ignored.
     */
    public void savePageDuration(int pageIndex, long durationMs) {
        PictureBookPageProgressBean page = page(pageIndex);
        if (page != null) {
            page.pageDurationMilliseconds = durationMs;
        }
    }

    /** The page's first answer. */
    public void addAnswer(PictureBookPageProgressBean.AnswerBean answer, int pageIndex) {
        PictureBookPageProgressBean page = page(pageIndex);
        if (page != null) {
            // The answer is tagged with the question of the last record event, which is null if
            // none has come yet; repeated calls on one page keep appending.
            answer.dialogId = recordQuestionId;
            page.answerBeanList.add(answer);
        }
    }

    /** A later answer on the page takes the place of the one kept. */
    public void updateAnswer(PictureBookPageProgressBean.AnswerBean answer, int pageIndex) {
        PictureBookPageProgressBean page = page(pageIndex);
        if (page != null) {
            answer.dialogId = recordQuestionId;
            // Only slot 0 is replaced: a page that already holds two answers keeps its second one
            // unchanged.
            if (page.answerBeanList.isEmpty()) {
                page.answerBeanList.add(answer);
            } else {
                page.answerBeanList.set(0, answer);
            }
        }
    }

    /** Keeps the progress with the lesson's answers; the result screen drops it. */
    public void refreshCurrentPage() {
        if (info != null && !info.hadFinished) {
            // All pages are written as one JSON string; review mode never writes, just as initData
            // never reads in it.
            OralQuestionManager.getInstance().putAnswer(cacheKey(), GsonUtils.getGsson().toJson(info.progressBean));
        }
    }

    private PictureBookPageProgressBean page(int pageIndex) {
        List<PictureBookPageProgressBean> pages = info.progressBean.pictureBookProgressList;
        // Example: with three pages, indexes 0 to 2 return an entry and -1 or 3 return null.
        return pageIndex >= 0 && pageIndex < pages.size() ? pages.get(pageIndex) : null;
    }

    private String exampleAudio(String questionUuid) {
        // Pages, sections and questions are searched in order, and the first match's audio is
        // returned, or null when nothing matches.
        for (PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean page : info.questionContent.pictureBooks.pages) {
            if (page.sections == null) {
                continue;
            }
            for (PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean section : page.sections) {
                if (section.questions == null) {
                    continue;
                }
                for (PictureBookInfo.QuestionContentBean.PictureBooksBean.PagesBean.SectionsBean.QuestionsBean question : section.questions) {
                    if (question != null && Utils.isStringEquals(question.uuid, questionUuid)) {
                        return question.exampleAudio;
                    }
                }
            }
        }
        return null;
    }

    /** The same key the screen hands to the result screen as "question_cache_key". */
    private static String cacheKey() {
        OralQuestionManager manager = OralQuestionManager.getInstance();
        // Example: user 7, lesson 3 and stone 12 give "7_3 12", so progress is kept apart for each
        // user, lesson and stone.
        return manager.getUserId() + "_" + manager.getLessonId() + " " + manager.getCurrentStone().stone_id;
    }
}
