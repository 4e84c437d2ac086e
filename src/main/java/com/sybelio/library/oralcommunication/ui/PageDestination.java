/*
 * Maps each page destination to the Activity class that displays it. A static table is filled
 * once, when the enum class is initialized, and callers read it through destinationActivities.
 */
package com.sybelio.library.oralcommunication.ui;

import java.util.HashMap;

public enum PageDestination {
    GO_LOADING, //加载页
    GO_STUDY_TAG, //学习目标页
    GO_INTERACTIVE_CHOOSE_ROLE, //角色扮演前页
    GO_INTERACTIVE, //角色扮演
    GO_PICTURE_BOOK, //绘本
    GO_RESULT, //结果页面
    GO_INTERACTIVE_VIDEO, //视频互动页
    GO_INTERACTIVE_FIRST,//对话前动画页面
    GO_SITUATIONAL_INTERACTION_KEYWORDS,//情景互动类的关键词页面
    GO_SITUATIONAL_INTERACTION_LOOKING_VIDEO, //情景互动类的视频展示页
    GO_SITUATIONAL_INTERACTION_ACTUAL_COMBAT, //情景互动类的实战页
    ;

    /**
     * The class constants are declared above the static block because static initializers run in
     * textual order. Each constant must already hold its class when the block reads it.
     */
    private static final Class loadingActivityClass = LoadingActivity.class;

    private static final Class learningGoalsClass = LearningGoalsCommonActivity.class;

    private static final Class interactiveRoleClass = InteractiveRoleSecondActivity.class;

    private static final Class interactiveDialogueClass = InteractiveDialogueSecondActivity.class;

    private static final Class pictureBookClass = PictureBookActivity.class;

    private static final Class oralResultClass = OralResultActivity.class;

    private static final Class videoInteractionClass = VideoInteractionActivity.class;

    private static final Class interactiveVideoFirstClass = InteractiveVideoFirstActivity.class;

    private static final Class keyWordsClass = InteractiveConversationKeyWordsActivity.class;

    private static final Class situationalActivityClass = SituationalInteractionActivity.class;


    /**
     * Every one of the eleven constants gets an entry, so a lookup by constant finds a class. The
     * map is public and mutable, so entries can be changed at runtime.
     */
    public static HashMap<PageDestination, Class> destinationActivities = new HashMap<PageDestination, Class>();

    static {
        // Each put pairs one constant with one class constant. GO_INTERACTIVE_VIDEO uses
        // VideoInteractionActivity, while GO_INTERACTIVE_FIRST uses InteractiveVideoFirstActivity.
        destinationActivities.put(GO_LOADING, loadingActivityClass);
        destinationActivities.put(GO_STUDY_TAG, learningGoalsClass);
        destinationActivities.put(GO_INTERACTIVE_CHOOSE_ROLE, interactiveRoleClass);
        destinationActivities.put(GO_INTERACTIVE, interactiveDialogueClass);
        destinationActivities.put(GO_PICTURE_BOOK, pictureBookClass);
        destinationActivities.put(GO_RESULT, oralResultClass);
        destinationActivities.put(GO_INTERACTIVE_VIDEO, videoInteractionClass);
        destinationActivities.put(GO_INTERACTIVE_FIRST, interactiveVideoFirstClass);
        destinationActivities.put(GO_SITUATIONAL_INTERACTION_KEYWORDS, keyWordsClass);
        // This destination reuses the same class as GO_INTERACTIVE_FIRST, so two keys point at one
        // activity. Looking up a destination from its class is therefore not one-to-one.
        destinationActivities.put(GO_SITUATIONAL_INTERACTION_LOOKING_VIDEO, interactiveVideoFirstClass);
        destinationActivities.put(GO_SITUATIONAL_INTERACTION_ACTUAL_COMBAT, situationalActivityClass);
    }


}
