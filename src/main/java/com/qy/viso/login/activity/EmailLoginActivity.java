/*
 * Signs in with email and password by passing both fields to LoginManager.loginByEmailPassword
 * with this activity as its view. Progress, navigation and finishing come back through the
 * LoginView callbacks. The other buttons open password reset, registration or the policy web
 * pages. Opening the screen reports "api_page_first_login" through trackEventOnce, and onDestroy
 * clears the manager's listener.
 */
package com.qy.viso.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.constant.ApiDomains;

import java.lang.ref.WeakReference;

import app.util.AppUtils;
import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import app.login.LoginManager;

public class EmailLoginActivity
extends BaseActivity
implements View.OnClickListener,
LoginManager.LoginView {
    private EditText emailInput;
    private EditText passwordInput;

    private void initViews() {
        // The email is read from the field with id login_phone_input.
        this.emailInput = (EditText)this.findViewById(R.id.login_phone_input);
        this.passwordInput = (EditText)this.findViewById(R.id.login_password_input);
        this.findViewById(R.id.top_bar_back).setOnClickListener(this);
        this.findViewById(R.id.user_agreement).setOnClickListener(this);
        this.findViewById(R.id.privacy_policy).setOnClickListener(this);
        this.findViewById(R.id.login_to_reg_btn).setOnClickListener(this);
        this.findViewById(R.id.login_btn).setOnClickListener(this);
        this.findViewById(R.id.login_to_findpwd_btn).setOnClickListener(this);
    }

    @Override
    public void hideLoading() {
        this.dismissProgressDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn: {
                // The email is trimmed, as sign-up and binding send it; the password goes as
                // typed. Neither is checked here.
                String email = this.emailInput.getText().toString().trim();
                String password = this.passwordInput.getText().toString();
                // The keyboard is hidden for both fields before the request, so it does not cover
                // the progress or error feedback.
                AppUtils.setKeyboardVisible(false, this, this.emailInput);
                AppUtils.setKeyboardVisible(false, this, this.passwordInput);
                LoginManager.getInstance().loginByEmailPassword(this, email, password);
                return;
            }
            case R.id.login_to_findpwd_btn: {
                this.startActivity(new Intent(this, ForgetEmailPasswordActivity.class));
                return;
            }
            case R.id.login_to_reg_btn: {
                this.startActivity(new Intent(this, EmailRegActivity.class));
                return;
            }
            case R.id.privacy_policy: {
                JumpRouter.openWebPage(this, AppUtils.getString(R.string.privacy_policy), ApiDomains.buildApiUrl("/h5/guide/privacy"));
                return;
            }
            case R.id.top_bar_back: {
                this.finish();
                return;
            }
            case R.id.user_agreement: {
                JumpRouter.openWebPage(this, AppUtils.getString(R.string.user_agreement), ApiDomains.buildApiUrl("/h5/guide/license"));
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_email_login);
        this.initViews();
        // Sent through trackEventOnce on every onCreate; whether it repeats is decided by
        // LoginManager.
        LoginManager.getInstance().trackEventOnce("api_page_first_login");
    }

    @Override
    protected void onDestroy() {
        this.dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onFirstLogin() {
        this.finish();
    }

    @Override
    public void startActivity2(Intent intent, boolean clearTask) {
        if (clearTask) {
            intent.addFlags(268468224);
        }
        this.startActivity(intent);
        ActivityTransitions.fadeTransition(this);
        if (clearTask) {
            this.finish();
        }
    }

    @Override
    public WeakReference getActivityRef() {
        return new WeakReference<>(this);
    }

    @Override
    public void showLoading() {
        this.loading();
    }

}
