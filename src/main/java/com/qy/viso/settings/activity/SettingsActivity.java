/*
 * Shows the settings screen: a list of entries that each open another settings screen, plus an
 * exit entry that asks for confirmation before logging out. onCreate inflates the layout and wires
 * every clickable view to this activity, and onClick dispatches on the clicked view's id.
 * Confirming the exit dialog runs onClickQuit, which logs out of the app session and, on a
 * background task, the Facebook SDK session. It then calls ActivityStack.finishAll, opens
 * LoginActivity and finishes itself.
 */
package com.qy.viso.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.login.activity.LoginActivity;
import com.qy.viso.me.activity.PrivacyActivity;
import com.qy.viso.me.view.MyItemLayout;

import app.util.AppUtils;

import app.login.LoginManager;

import task.TaskScheduler;

import app.chat.ActivityTransitions;

import lifecycle.ActivityStack;

import logging.Logger2;

import app.ui.ActivityHelper;

/**
 * Description:设置界面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private MyItemLayout accountSafetyItem,privacyItem,commonItem,massItem;
    private TextView exitView;
    /**
     * Set at the start of onClickQuit and never cleared, so a repeated confirm tap during teardown
     * returns at once instead of logging out and starting LoginActivity twice.
     */
    private boolean quitting;//是否正在退出
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because every findViewById in initViews looks up views in
        // the inflated layout.
        initViews();
        ActivityHelper.setup(this);
    }

    private void clearUserData() {
        // The SDK logout runs through TaskScheduler rather than inline; any exception is only
        // logged, so a failure here never stops the exit sequence in onClickQuit.
        TaskScheduler.execute(() -> {
            try {
                com.facebook.login.LoginManager.getInstance().logOut();
            } catch (Exception e) {
                Logger2.getInstance().e("SettingsActivity", e);
            }
        });
    }

    private void showExitDialog() {
        DefaultDialog dialog = new DefaultDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(AppUtils.getString(R.string.exit_tips));
        // The confirm handler quits first and dismisses afterwards; cancel or a touch outside only
        // closes the dialog.
        dialog.setPositiveButton(AppUtils.getString(R.string.ok3), view -> {
            onClickQuit();
            dialog.dismiss();
        });
        dialog.setNegativeButton(AppUtils.getString(R.string.cancel), view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.top_title)).setText(AppUtils.getString(R.string.setting));
        (findViewById(R.id.top_back)).setOnClickListener(this);
        accountSafetyItem = findViewById(R.id.settings_account_safety);
        privacyItem  = findViewById(R.id.settings_privacy);
        commonItem = findViewById(R.id.settings_common);
        massItem = findViewById(R.id.settings_mass);
        exitView = findViewById(R.id.settings_exit);
        accountSafetyItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        commonItem.setOnClickListener(this);
        massItem.setOnClickListener(this);
        exitView.setOnClickListener(this);
        // The disturb entry is not kept in a field because nothing else touches it after its
        // listener is set.
        findViewById(R.id.settings_disturb).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.settings_account_safety: // 账号安全
                startActivity(new Intent(this, AccountSafetyActivity.class));
                break;
            case R.id.settings_privacy: // 隐私设置
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.settings_common: // 通用设置
                startActivity(new Intent(this, ComSettingsActivity.class));
                break;
            case R.id.settings_exit: // 安全退出
                showExitDialog();
                break;
            case R.id.settings_mass:
                startActivity(new Intent(this, AddMassActivity.class));
                break;
            case R.id.settings_disturb: // 防打扰
                startActivity(new Intent(this, AntiDisturbActivity.class));
                break;
        }
    }

    @Override
    protected void onClickQuit() {
        // The guard makes the whole sequence run at most once per activity instance.
        if (quitting) {
            return;
        }
        quitting = true;
        LoginManager.getInstance().logout();
        clearUserData();
        // Runs after both logouts and before LoginActivity is started, then this activity finishes
        // and the bottom-entry transition is applied last.
        ActivityStack.finishAll(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        ActivityTransitions.enterFromBottom(this);
    }

}
