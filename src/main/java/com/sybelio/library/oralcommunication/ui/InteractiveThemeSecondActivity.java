/*
 * Shows the topics available to one chosen role and reveals them with an animation. initViews
 * parses the question_info extra, loads a round head image, and picks currentRole by
 * interactive_theme_index. It keeps only the topics whose role_name matches that role, copying
 * role and stone fields onto each kept topic. It then inflates a 4-slot or 9-slot grid and binds
 * each kept topic to a slot with a click listener carrying its index. The grid and title fade in
 * either after the head animation or at once. Back presses open a confirm dialog, and each resume
 * posts event 11006 a second later.
 */
package com.sybelio.library.oralcommunication.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.sybelio.immersivebar.BarHide;
import com.sybelio.library.picturebook.ThemePresenter;
import com.sybelio.library.mvp.view.ThemeView;
import com.sybelio.library.imageloader.ImageLoader;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.animation.ViewAnimationHelper;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo;
import com.sybelio.library.oralcommunication.customview.ActionCallback;
import com.sybelio.library.oralcommunication.customview.RoundCornerImageView;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;
import com.sybelio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InteractiveThemeSecondActivity extends OralMVPActivity<ThemePresenter, ThemeView> implements ThemeView, View.OnClickListener {

    private ImageView backButton;
    private ViewGroup themeContainer;
    private TextView titleView;
    private ImageView headImage;
    private LinearLayout flowLayout;
    /**
     * One 800 ms fade, shared by the grid and the title.
     */
    private AlphaAnimation fadeInAnimation;
    /**
     * Set when the screen was not opened from the role screen, so the grid and title appear
     * without the head animation.
     */
    private boolean skipEntryAnimation = false;
    private Dialog exitDialog;
    InteractiveDialogueInfo.PackageInfoBean packageInfo;
    Gson gson;
    List<InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.TopicsBean> topicList;
    /**
     * Stays null when interactive_theme_index is -1 or roles is missing; the topic list then stays
     * empty.
     */
    private InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.RolesBean currentRole;

    @NonNull
    @Override
    protected ThemePresenter createPresenter() {
        return new ThemePresenter(this);
    }

    @NonNull
    @Override
    protected ThemeView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_view_role_theme;
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    protected void initViews() {
        statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
        backButton = findView(R.id.theme_back);
        headImage = findView(R.id.theme_img_head);
        flowLayout = findView(R.id.theme_fl_layout);
        titleView = findView(R.id.theme_title);
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(800L);
        gson = GsonUtils.getGsson();
        topicList = new ArrayList<>();
        Intent intent = getIntent();
        String questionInfo = intent.getStringExtra("question_info");
        packageInfo = gson.fromJson(questionInfo, InteractiveDialogueInfo.PackageInfoBean.class);
        if (packageInfo != null) {
            // A package marked as coming from InteractiveRoleSecondActivity keeps its
            // interactive_theme_index and shows the image at locality_img_url, or the default head
            // when that is empty.
            if (packageInfo.isFromActivity != null && packageInfo.isFromActivity.equals("InteractiveRoleSecondActivity")) {
                if (Utils.isStringEmpty(packageInfo.locality_img_url)) {
                    ImageLoader.with(this)
                            .res(R.drawable.default_head)
                            .asCircle()
                            .asBorder(2, Color.parseColor("#eeedee"))
                            .into(headImage);
                } else {
                    ImageLoader.with(this)
                            .url(packageInfo.locality_img_url)
                            .asCircle()
                            .asBorder(2, Color.parseColor("#eeedee"))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeHolder(R.drawable.load_head)
                            .error(R.drawable.error_head)
                            .into(headImage);
                }
            } else {
                // Any other origin forces the first role: the index becomes 0, the portrait of
                // roles[0] is shown and the entry animation is skipped.
                packageInfo.interactive_theme_index = 0;
                skipEntryAnimation = true;
                if (Utils.isStringEmpty(packageInfo.question_content.roles.get(0).role_pic)) {
                    ImageLoader.with(this)
                            .res(R.drawable.default_head)
                            .asCircle()
                            .asBorder(2, Color.parseColor("#eeedee"))
                            .into(headImage);
                } else {
                    ImageLoader.with(this)
                            .url(packageInfo.question_content.roles.get(0).role_pic)
                            .asCircle()
                            .asBorder(2, Color.parseColor("#eeedee"))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeHolder(R.drawable.load_head)
                            .error(R.drawable.error_head)
                            .into(headImage);
                }
            }
        }
        // An interactive_theme_index of -1 leaves currentRole unset, and then no topic is listed.
        // Any other value must be a valid index into roles.
        if (packageInfo != null && packageInfo.question_content != null && packageInfo.interactive_theme_index != -1 && packageInfo.question_content.roles != null) {
            currentRole = packageInfo.question_content.roles.get(packageInfo.interactive_theme_index);
            if (currentRole != null) {
                titleView.setText(packageInfo.question_content.roles.get(packageInfo.interactive_theme_index).role_intro);
            }
        }
        // Topics are matched to the role by role_name through Utils.isStringEquals. Each match is
        // given the role's picture and the package's stone_id and stone_type before it is kept.
        if (packageInfo != null && packageInfo.question_content != null && packageInfo.question_content.topics != null && currentRole != null && currentRole.role_name != null) {
            for (InteractiveDialogueInfo.PackageInfoBean.QuestionContentBean.TopicsBean topicsBean : packageInfo.question_content.topics) {
                if (Utils.isStringEquals(topicsBean.role_name, currentRole.role_name)) {
                    topicsBean.role_pic = currentRole.role_pic;
                    topicsBean.stone_id = packageInfo.stone_id;
                    topicsBean.stone_type = packageInfo.stone_type;
                    topicList.add(topicsBean);
                }
            }
        }

        // Up to four matching topics use the 4-slot layout, and five or more the 9-slot one: 3
        // topics take theme_4 and 5 take theme_9. The grid starts hidden and is shown by the
        // reveal below.
        if (topicList.size() > 4) {
            themeContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_view_theme_9, null);
        } else {
            themeContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_view_theme_4, null);
        }
        themeContainer.setVisibility(View.GONE);
        flowLayout.addView(themeContainer);
        if (topicList != null) {
            for (int i = 0; i < topicList.size(); i++) {
                // Slot i is child i of the grid root and must exist for each kept topic; slots
                // past the topic count are left as inflated.
                ViewGroup viewGroup = (ViewGroup) themeContainer.getChildAt(i);
                // The listener receives this activity and the topic's index in topicList, which
                // matches the slot index.
                viewGroup.setOnClickListener(new ThemeClickListener(this, i));
                // 没有图片时才显示话题名称
                boolean noImage = false;
                // Child 0 is the topic image and child 1 the topic name. Visiting child 0 first
                // sets noImage before child 1 is checked, and noImage starts false again for each
                // slot.
                for (int j = 0; j < viewGroup.getChildCount(); j++) {
                    if (j == 0) {
                        // With an img_url the image is rounded, made visible and loaded, and the
                        // name stays as inflated; without one only the flag is set.
                        if (!Utils.isStringEmpty(topicList.get(i).img_url)) {
                            RoundCornerImageView imageView = (RoundCornerImageView) viewGroup.getChildAt(j);
                            imageView.setRoundStyle(30, 5, Color.WHITE);
                            imageView.setVisibility(View.VISIBLE);
                            ImageLoader.with(this)
                                    .url(topicList.get(i).img_url)
                                    .placeHolder(R.drawable.them_load_img)
                                    .error(R.drawable.them_error_img)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .into(imageView);
                        } else {
                            noImage = true;
                        }
                    } else if (j == 1 && topicList.get(i).topic_name != null && noImage) {
                        TextView textView = (TextView) viewGroup.getChildAt(j);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(topicList.get(i).topic_name);
                    }
                }
            }
        }

        backButton.setOnClickListener(this);

        // The reveal shows the grid and title and starts the shared 800 ms fade on both. It runs
        // when ViewAnimationHelper.animateView on headImage, given 500 ms, reports its end, or at
        // once when the entry animation is skipped.
        if (!skipEntryAnimation) {
            ViewAnimationHelper.animateView(this, 500L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    themeContainer.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    themeContainer.startAnimation(fadeInAnimation);
                    titleView.startAnimation(fadeInAnimation);
                }
            }, headImage);
        } else {
            themeContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            themeContainer.startAnimation(fadeInAnimation);
            titleView.startAnimation(fadeInAnimation);
        }
    }

    @Override
    public void onBackPressed() {
        // The first callback is the confirm action and only dismisses. The second, the cancel
        // action, dismisses and then finishes the screen, and the two button texts label them in
        // that order.
        exitDialog = OralCommonManager.createConfirmDialog(this, "\u53e3\u8bed\u4ea4\u9645\u8fd8\u672a\u5b8c\u6210\uff0c\u4f60\u786e\u5b9a\u8981\u9000\u51fa\u4e48\uff1f", new ActionCallback() {
            @Override
            public void onAction() {
                exitDialog.dismiss();
            }
        }, new ActionCallback() {
            @Override
            public void onAction() {
                exitDialog.dismiss();
                if (!isFinishing()) {
                    InteractiveThemeSecondActivity.this.finish();
                }
            }
        }, true, "\u7ee7\u7eed\u7ec3\u4e60", "\u9000\u51fa", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancelled dialog re-applies the hidden-bar setup from initViews before it is
                // dismissed.
                statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.theme_back) {
            this.onBackPressed();
        }
    }

    /**
     * 延迟发送关闭页面的事件
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts event 11006 one second later on a Handler bound to the current thread.
        // InteractiveRoleSecondActivity finishes when it receives that event, so the role screen
        // closes once this screen has been showing for a second; a later resume posts the event
        // again.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11006));
            }
        }, 1000L);
    }


}
