/*
 * Shows the general settings screen with rows for language, password and app settings, each
 * opening its own screen. The password row appears only for a user with a bound phone. Its title
 * reads as update or set depending on whether a phone password already exists, and the same check
 * decides which password screen a tap opens. When the set-password screen returns OK, the title is
 * recomputed from the login info.
 */
package com.qy.viso.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.login.activity.SetPasswordActivity;
import com.qy.viso.login.activity.UpdatePasswordActivity;
import com.qy.viso.me.view.MyItemLayout;

import app.util.AppUtils;

public class ComSettingsActivity extends BaseActivity implements View.OnClickListener {

    private MyItemLayout languageItem;
    private MyItemLayout passwordItem;
    private MyItemLayout appItem;
    private View passwordLayout;

    public void initViews() {
        TextView titleView = findViewById(R.id.top_title);
        titleView.setText(AppUtils.getResString(R.string.general));
        findViewById(R.id.top_back).setOnClickListener(this);
        languageItem = findViewById(R.id.settings_language);
        passwordLayout = findViewById(R.id.settings_modify_password_layout);
        passwordItem = findViewById(R.id.settings_modify_password);
        appItem = findViewById(R.id.settings_app);
        languageItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        appItem.setOnClickListener(this);
        // A bindphone value of 1 means a phone is bound; any other value hides the whole password
        // row.
        if (UserLoginInfo.getInstance().getBindphone() == 1) {
            passwordLayout.setVisibility(View.VISIBLE);
            // The flag is compared as the text "1"; null or any other value counts as no password
            // yet.
            if (TextUtils.equals(UserLoginInfo.getInstance().getIsPhonePwd(), "1")) {
                passwordItem.setTextTitle(getString(R.string.update_pwd));
            } else {
                passwordItem.setTextTitle(getString(R.string.set_pwd));
            }
        } else {
            passwordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one used when opening SetPasswordActivity. A cancelled
        // return leaves the title unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (TextUtils.equals(UserLoginInfo.getInstance().getIsPhonePwd(), "1")) {
                passwordItem.setTextTitle(getString(R.string.update_pwd));
            } else {
                passwordItem.setTextTitle(getString(R.string.set_pwd));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.settings_language:
                startActivity(new Intent(this, LanguageSettingsActivity.class));
                break;
            case R.id.settings_modify_password:
                if (TextUtils.equals(UserLoginInfo.getInstance().getIsPhonePwd(), "1")) {
                    // Opened without asking for a result, because the title already reads as
                    // update and has nothing to refresh.
                    startActivity(new Intent(this, UpdatePasswordActivity.class));
                } else {
                    this.startActivityForResult(new Intent(this, SetPasswordActivity.class), 100);
                }
                break;
            case R.id.settings_app:
                startActivity(new Intent(this, AppSettingsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_settings);
        initViews();
    }
}
