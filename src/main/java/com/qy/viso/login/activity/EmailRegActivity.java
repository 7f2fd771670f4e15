/*
 * Registers an account by email. "Get code" posts the email to /passport/email_code and, on result
 * 1, starts a 60-second countdown that disables the button. Submit passes email, code and trimmed
 * password to LoginManager.registerByEmail, which reports back through the LoginView callbacks.
 * The email is sent as typed, with no local checks, so empty fields still reach the server or
 * manager. onDestroy dismisses the dialog, clears the manager's listener and cancels the timer.
 */
package com.qy.viso.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.util.AppUtils;
import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import app.login.LoginManager;
import app.analytics.AnalyticsEvents;

public class EmailRegActivity
extends BaseActivity
implements View.OnClickListener,
LoginManager.LoginView {
    private String email;
    /**
     * Null when no countdown is running. It is set only after a successful code request and
     * cancelled on destroy.
     */
    private CountDownTimer countDownTimer;
    private EditText emailInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView getCodeButton;

    /**
     * The request body holds only the email, in a plain map. Both callbacks dismiss the progress
     * dialog first. A result other than 1 shows the server's message and leaves the button
     * enabled.
     */
    private void requestEmailCode() {
        this.loading(false);
        String emailText = this.emailInput.getText().toString().trim();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("email", emailText);
        ApiClient.request(ApiDomains.buildApiUrl("/passport/email_code"), new RequestParams(hashMap), new BaseJsonHandler(HttpBaseResponse.class){

            @Override
            public void onFailure(Throwable throwable) {
                EmailRegActivity.this.dismissProgressDialog();
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                EmailRegActivity.this.dismissProgressDialog();
                if (httpBaseResponse.getResult() == 1) {
                    EmailRegActivity.this.startCountDown();
                    return;
                }
                AppUtils.showToast(httpBaseResponse.getMsg());
            }
        });
    }

    private void initViews() {
        this.getCodeButton = (TextView)this.findViewById(R.id.email_code_get);
        this.getCodeButton.setOnClickListener(this);
        this.emailInput = (EditText)this.findViewById(R.id.login_email_input);
        this.codeInput = (EditText)this.findViewById(R.id.email_code_input);
        this.passwordInput = (EditText)this.findViewById(R.id.login_password_input);
        this.findViewById(R.id.top_bar_back).setOnClickListener(this);
        this.findViewById(R.id.user_agreement).setOnClickListener(this);
        this.findViewById(R.id.privacy_policy).setOnClickListener(this);
        this.findViewById(R.id.reg_btn).setOnClickListener(this);
    }

    private void startCountDown() {
        // Cancelling first means a second successful request restarts the countdown instead of
        // running two timers on one button.
        this.cancelCountDown();
        this.countDownTimer = new CountDownTimer(60000L, 1000L){

            @Override
            public void onFinish() {
                EmailRegActivity.this.getCodeButton.setText(AppUtils.getString(R.string.phone_code_get_again));
                EmailRegActivity.this.getCodeButton.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds remaining, rounded down by integer division; for example, 12900 ms shows
                // "12s".
                EmailRegActivity.this.getCodeButton.setText(String.valueOf(millisUntilFinished / 1000L) + "s");
            }
        };
        this.countDownTimer.start();
        // The button stays disabled until onFinish restores it with the "get again" text.
        this.getCodeButton.setEnabled(false);
    }

    /**
     * Null-safe, so onDestroy can call it whether or not a countdown was ever started.
     */
    private void cancelCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.countDownTimer = null;
    }

    @Override
    public void hideLoading() {
        this.dismissProgressDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.email_code_get: {
                // Unlike submit, this path does not check for an empty email before requesting a
                // code.
                this.email = this.emailInput.getText().toString().trim();
                this.requestEmailCode();
                return;
            }
            case R.id.privacy_policy: {
                JumpRouter.openWebPage(this, AppUtils.getString(R.string.privacy_policy), ApiDomains.buildApiUrl("/h5/guide/privacy"));
                return;
            }
            case R.id.reg_btn: {
                this.email = this.emailInput.getText().toString().trim();
                String code = this.codeInput.getText().toString().trim();
                String password = this.passwordInput.getText().toString().trim();
                // All validation and the request itself happen inside registerByEmail; this screen
                // only collects the trimmed values.
                LoginManager.getInstance().registerByEmail(this, this.email, code, password);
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
        this.setContentView(R.layout.activity_email_reg);
        this.initViews();
        LoginManager.getInstance().trackEventOnce("api_page_first_reg");
    }

    @Override
    protected void onDestroy() {
        this.dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        this.cancelCountDown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsEvents.onPageEnd("RegPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.onPageStart("RegPage");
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
