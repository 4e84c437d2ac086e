/*
 * Each avatar gets its own listener carrying its role index. A click writes that role into the
 * activity's packageInfo, serializes the whole package with Gson and starts
 * InteractiveThemeSecondActivity with it as question_info.
 */
package com.sybelio.library.oralcommunication.ui;

import android.content.Intent;
import android.view.View;

import com.sybelio.utils.GsonUtils;

/** A role's avatar: opens the topic screen for that role with the stone's content. */
public class RoleClickListener implements View.OnClickListener {

    private final InteractiveRoleSecondActivity activity;
    private final int roleIndex;

    public RoleClickListener(InteractiveRoleSecondActivity activity, int roleIndex) {
        this.activity = activity;
        this.roleIndex = roleIndex;
    }

    @Override
    public void onClick(View v) {
        // packageInfo is changed in place, so the choice also stays on the activity's package
        // after the click.
        activity.packageInfo.interactive_theme_index = roleIndex;
        activity.packageInfo.isFromActivity = "InteractiveRoleSecondActivity";
        // roleIndex must be a valid index into question_content.roles; that role's picture becomes
        // locality_img_url.
        activity.packageInfo.locality_img_url = activity.packageInfo.question_content.roles.get(roleIndex).role_pic;
        Intent intent = new Intent(activity, InteractiveThemeSecondActivity.class);
        intent.putExtra("question_info", GsonUtils.getGsson().toJson(activity.packageInfo));
        activity.startActivity(intent);
    }
}
