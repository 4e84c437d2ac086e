/*
 * Bundles what the view needs to show the record control for one question.
 */
package com.sybelio.library.oralcommunication.bean;

/**
 * A question to answer by recording (event 11011). level: the star of the answer given before,
 * -1 for none; hasAnswer: answered before, so the next button shows at once.
 */
public class PictureBookShowRecordLayoutBean {

    public String idAndVoiceTxt;
    public String tips;
    public String nextText;
    public boolean isShowStandard;
    public String questionUuid;
    public int level;
    public boolean hasAnswer;
    public String example;

    /**
     * The arguments follow the field order, and five of them are Strings. Swapping two string
     * arguments still compiles but puts the wrong text in a field.
     */
    public PictureBookShowRecordLayoutBean(String idAndVoiceTxt, String tips, String nextText, boolean isShowStandard,
                                           String questionUuid, int level, boolean hasAnswer, String example) {
        this.idAndVoiceTxt = idAndVoiceTxt;
        this.tips = tips;
        this.nextText = nextText;
        this.isShowStandard = isShowStandard;
        this.questionUuid = questionUuid;
        this.level = level;
        this.hasAnswer = hasAnswer;
        this.example = example;
    }
}
