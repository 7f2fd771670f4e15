package com.qy.viso.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.constant.ApiDomains;

import app.chat.ActivityTransitions;
import app.chat.JumpRouter;

/**
 * Log-in choice screen: opened by the splash and the main screen while logged out, and after a
 * log-out or account deletion. It leads to phone (SMS code) log-in and to email log-in. A
 * "msg_tips" extra (the server's reason for ending the session) is shown above the choices.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_choice);
        findViewById(R.id.login_choice_phone).setOnClickListener(this);
        findViewById(R.id.login_choice_email).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
        showTips(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showTips(intent);
    }

    private void showTips(Intent intent) {
        TextView tipsView = findViewById(R.id.login_choice_tips);
        String tips = intent.getStringExtra("msg_tips");
        if (TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_choice_phone) {
            startActivity(new Intent(this, PhoneCodeLoginActivity.class));
            ActivityTransitions.fadeTransition(this);
        } else if (id == R.id.login_choice_email) {
            startActivity(new Intent(this, EmailLoginActivity.class));
            ActivityTransitions.fadeTransition(this);
        } else if (id == R.id.user_agreement) {
            JumpRouter.openWebPage(this, getString(R.string.user_agreement), ApiDomains.buildApiUrl("/h5/guide/license"));
        } else if (id == R.id.privacy_policy) {
            JumpRouter.openWebPage(this, getString(R.string.privacy_policy), ApiDomains.buildApiUrl("/h5/guide/privacy"));
        }
    }

    /**
     * Nothing lies under this screen once the session has ended, so back leaves the app.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
