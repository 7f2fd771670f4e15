/*
 * Shows three push-notification switches. Each switch is stored under its own preference key and
 * sent to the server with a type of 1, 2 or 3. A tap flips the field and the icon at once and
 * posts the change, and the preference is written only when the server returns result 1. On every
 * resume, a row that opens the system notification settings appears only while notifications are
 * turned off. onCreate must find the views before it binds listeners and loads the saved values.
 */
package com.qy.viso.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.view.MyItemLayout;

import java.util.HashMap;

import app.util.AppUtils;
import app.util.NotificationPermissionUtils;

public class PnSettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTopTitle;
    private RelativeLayout mTopBack;

    /**
     * Visible only while notifications are disabled; its click listener is attached in onResume.
     */
    private View mNotificationPermission;

    private MyItemLayout mBlack;
    private MyItemLayout mStrangerMsg;
    private MyItemLayout mCloseFriendMsg;

    /**
     * In-memory copies of the three preferences, each false when the key is missing; the success
     * handler writes them back.
     */
    private boolean mBlackPush;
    private boolean mStrangerPush;
    private boolean mCLosePush;

    private void bindListeners() {
        mTopBack.setOnClickListener(this);
        // Flips the value and the icon before the request returns; the preference is written only
        // in the success handler.
        mBlack.setRightImgClick(view -> {
            mBlackPush = !mBlackPush;
            savePushSetting(1, mBlackPush);
            updateItemIcon(mBlack, mBlackPush);
        });

        mStrangerMsg.setRightImgClick(view -> {
            mStrangerPush = !mStrangerPush;
            savePushSetting(2, mStrangerPush);
            updateItemIcon(mStrangerMsg, mStrangerPush);
        });

        mCloseFriendMsg.setRightImgClick(view -> {
            mCLosePush = !mCLosePush;
            savePushSetting(3, mCLosePush);
            updateItemIcon(mCloseFriendMsg, mCLosePush);
        });
    }

    /**
     * Reads the three preferences, defaulting to false, and syncs the icons to them.
     */
    private void loadSettings() {
        mBlackPush = (Boolean) UserLoginInfo.getInstance().getSpUtils()
                .get("setting_preview", Boolean.FALSE);
        mStrangerPush = (Boolean) UserLoginInfo.getInstance().getSpUtils()
                .get("setting_stranger", Boolean.FALSE);
        mCLosePush = (Boolean) UserLoginInfo.getInstance().getSpUtils()
                .get("setting_sweet", Boolean.FALSE);

        updateItemIcon(mBlack, mBlackPush);
        updateItemIcon(mStrangerMsg, mStrangerPush);
        updateItemIcon(mCloseFriendMsg, mCLosePush);
    }

    private void updateItemIcon(MyItemLayout itemLayout, boolean push) {
        if (push) {
            itemLayout.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            itemLayout.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    private void initViews() {
        mTopTitle = findViewById(R.id.top_title);
        mTopBack = findViewById(R.id.top_back);

        mTopTitle.setText(AppUtils.getResString(R.string.msg_notify));

        mNotificationPermission = findViewById(R.id.chat_settings_notification);
        mBlack = findViewById(R.id.chat_settings_black);
        mStrangerMsg = findViewById(R.id.chat_settings_stranger_msg);
        mCloseFriendMsg = findViewById(R.id.chat_settings_close_friend_msg);
    }

    /**
     * The status is inverted: push on sends "0" and off sends "1". Types map to keys as 1 to
     * setting_preview, 2 to setting_stranger and 3 to setting_sweet.
     */
    public void savePushSetting(final int type, final boolean push) {
        HashMap params = AppUtils.getBaseParams();
        params.put("type", type + "");
        if (push) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/pushsetting/set"), new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Stores the field's value when the response arrives, not the push argument, so
                // after two quick taps the later state is what gets saved.
                if (response.getResult() == 1) {
                    if (type == 1) {
                        UserLoginInfo.getInstance().getSpUtils().put("setting_preview", mBlackPush);
                    } else if (type == 2) {
                        UserLoginInfo.getInstance().getSpUtils().put("setting_stranger", mStrangerPush);
                    } else if (type == 3) {
                        UserLoginInfo.getInstance().getSpUtils().put("setting_sweet", mCLosePush);
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            // Reached only when onResume has found notifications off and attached this listener.
            case R.id.chat_settings_notification: {
                NotificationPermissionUtils.openNotificationSettings(this);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pn_settings_layout);
        initViews();
        bindListeners();

        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the system settings shows or hides the row.
        if (!NotificationPermissionUtils.areNotificationsEnabled(this)) {
            mNotificationPermission.setVisibility(View.VISIBLE);
            mNotificationPermission.setOnClickListener(this);
        } else {
            mNotificationPermission.setVisibility(View.GONE);
        }
    }
}
