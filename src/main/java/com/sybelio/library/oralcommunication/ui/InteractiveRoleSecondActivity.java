/*
 * Shows the roles of an interactive dialogue so the learner can pick one. initViews parses the
 * question_info extra into packageInfo and copies the two intent flags onto it. Only when
 * had_finished is false does it fill up to six prebuilt slots in pr_layout with each role's round
 * portrait and name, giving each portrait a click listener that carries the role's index. Back
 * presses and the back button both open a confirm dialog before leaving. The screen registers for
 * event 11006 in initViews, removes that registration in onDestroy, and finishes itself when the
 * event arrives.
 */
package com.sybelio.library.oralcommunication.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.sybelio.immersivebar.BarHide;
import com.sybelio.library.picturebook.RolePresenter;
import com.sybelio.library.mvp.view.RoleView;
import com.sybelio.library.imageloader.ImageLoader;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.InteractiveDialogueInfo;
import com.sybelio.library.oralcommunication.customview.ActionCallback;
import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.utils.GsonUtils;

public class InteractiveRoleSecondActivity extends OralMVPActivity<RolePresenter, RoleView> implements RoleView, View.OnClickListener, EventCenterManager.OnHandleEventListener {

    private ImageView backButton;
    private ViewGroup progressLayout;
    private TextView titleView;
    private TranslateAnimation translateAnimation;
    private AlphaAnimation alphaAnimation;
    private AnimationSet animationSet;
    /**
     * Comes from the had_finished extra, which defaults to true, so a missing extra leaves the
     * role slots unfilled.
     */
    private boolean hadFinished;
    private boolean needGoLoading;
    private Dialog exitDialog;
    InteractiveDialogueInfo.PackageInfoBean packageInfo;
    private Gson gson;
    private String questionInfo;


    @NonNull
    @Override
    protected RolePresenter createPresenter() {
        return new RolePresenter(this);
    }

    @NonNull
    @Override
    protected RoleView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_role_second;
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    protected void initViews() {
        statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
        // InteractiveThemeSecondActivity sends this event one second after each of its resumes,
        // which closes this screen through onHandleEvent.
        EventCenterManager.addEventListener(11006, this);
        backButton = findView(R.id.black);
        titleView = findView(R.id.tv_title);
        progressLayout = findView(R.id.pr_layout);
        // Slides up from 10% of its own height below its final place: a 300-pixel-tall layout
        // starts 30 pixels lower. In onStart it is combined with the 0 to 1 fade.
        translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        // false keeps each child animation's own interpolator rather than one shared by the set.
        animationSet = new AnimationSet(false);

        gson = GsonUtils.getGsson();
        Intent intent = getIntent();
        hadFinished = intent.getBooleanExtra("had_finished", true);
        questionInfo = intent.getStringExtra("question_info");
        needGoLoading = intent.getBooleanExtra("need_go_loading", true);
        packageInfo = gson.fromJson(questionInfo, InteractiveDialogueInfo.PackageInfoBean.class);
        // The intent flags are stored on the parsed bean, so code that reads packageInfo sees
        // them. Without question_info, or with JSON that does not parse, packageInfo is null and
        // the null checks below leave the slots as laid out.
        if (packageInfo != null) {
            packageInfo.INTENT_KEY_HAD_FINISHED = hadFinished;
            packageInfo.INTENT_KEY_NEED_GO_LOADING = needGoLoading;
        }
        // Roles are laid out only when the dialogue is not finished; otherwise the slots keep
        // their inflated state.
        if (!hadFinished) {
            if (packageInfo != null && packageInfo.question_content != null && packageInfo.question_content.tip_of_choosing_roles != null) {
                titleView.setText(packageInfo.question_content.tip_of_choosing_roles);
            }
            if (packageInfo != null && packageInfo.question_content != null && packageInfo.question_content.roles != null) {
                for (int i = 0; i < packageInfo.question_content.roles.size(); i++) {
                    // 最多显示6个角色
                    if (i >= 6) {
                        break;
                    }
                    // Slot i must be a ViewGroup whose child 0 is the portrait ImageView and child
                    // 1 the name TextView, and pr_layout must hold a slot for each role shown, up
                    // to six.
                    ViewGroup viewGroup = (ViewGroup) progressLayout.getChildAt(i);
                    viewGroup.setVisibility(View.VISIBLE);
                    for (int j = 0; j < viewGroup.getChildCount(); j++) {
                        if (j == 0) {
                            ImageView imageView = (ImageView) viewGroup.getChildAt(j);

                            // Without role_pic no portrait is loaded, but the click listener below
                            // is still attached.
                            if (packageInfo.question_content.roles.get(i).role_pic != null) {
                                ImageLoader.with(this)
                                        .url(packageInfo.question_content.roles.get(i).role_pic)
                                        .asCircle()
                                        .asBorder(2, Color.parseColor("#eeedee"))
                                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                        .placeHolder(R.drawable.load_head)
                                        .error(R.drawable.error_head)
                                        .into(imageView);
                            }


                            // The listener gets this activity and i, which is both the slot index
                            // and the role's index in roles.
                            imageView.setOnClickListener(new RoleClickListener(this, i));

                        } else if (j == 1) {
                            TextView nameView = (TextView) viewGroup.getChildAt(j);
                            if (packageInfo.question_content.roles.get(i).role_name != null) {
                                nameView.setText(packageInfo.question_content.roles.get(i).role_name);
                            }
                        }
                    }
                }
            }

        }
        backButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The first callback is the confirm action and only dismisses, keeping the learner here.
        // The second is the cancel action, which dismisses and then finishes. The cancel button is
        // shown, and the two texts label confirm and cancel in that order.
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
                    InteractiveRoleSecondActivity.this.finish();
                }
            }
        }, true, "\u7ee7\u7eed\u7ec3\u4e60", "\u9000\u51fa", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog re-applies the hidden-bar setup from initViews before
                // dismissing.
                statusBarUtil.hideBar(BarHide.FLAG_HIDE_BAR).init();
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.black) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in initViews so the event center no longer calls into a
        // destroyed activity.
        EventCenterManager.deleteEventListener(11006, this);
        super.onDestroy();
    }

    @Override
    public void onHandleEvent(EventCenterManager.EventMessage msg) {
        if (msg == null) {
            return;
        }
        // Only 11006 is registered here, but the check still keeps any other event from closing
        // the screen.
        if (msg.mEvent == 11006) {
            if (!isFinishing()) {
                this.finish();
            }
        }
    }

    /**
     * 添加动画
     */
    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again on each return to the screen; the two animations are added once.
        if (animationSet.getAnimations().isEmpty()) {
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
        }

        // Setting the duration on the set applies it to both child animations, 1000 ms each.
        animationSet.setDuration(1000L);

        // setAnimation attaches the set rather than starting it, so it plays when the layout is
        // next drawn.
        progressLayout.setAnimation(animationSet);
    }
}
