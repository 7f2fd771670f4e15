/*
 * Runs two requests in order on the same email field. requestEmailCode mails a code and, on
 * success, starts a 60-second countdown that disables the code button. submitPassword sends the
 * email, the code and the new password, and finishes on success. Both hide the progress dialog on
 * every reply. onDestroy stops the timer and the dialog so neither outlives the screen.
 */
package com.qy.viso.login.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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

import java.util.HashMap;

import app.util.AppUtils;

/**
 * Resets the email log-in password, opened from EmailLoginActivity: a code is mailed to the
 * address (/passport/email_code with code_type "2"), then email, code and the new password go to
 * /passport/forget_email_password. Success shows the server message and returns to log-in.
 */
public class ForgetEmailPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView getCodeButton;
    /**
     * Null whenever no countdown is running. cancelCountDown always resets it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_email_password);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        emailInput = findViewById(R.id.login_email_input);
        codeInput = findViewById(R.id.email_code_input);
        passwordInput = findViewById(R.id.login_password_input);
        getCodeButton = findViewById(R.id.email_code_get);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.forget_password_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back) {
            finish();
        } else if (id == R.id.email_code_get) {
            // A blank email sends no request and shows no message.
            if (!TextUtils.isEmpty(emailInput.getText().toString().trim())) {
                requestEmailCode();
            }
        } else if (id == R.id.forget_password_submit) {
            submitPassword();
        }
    }

    private void requestEmailCode() {
        loading(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("email", emailInput.getText().toString().trim());
        map.put("code_type", "2");
        ApiClient.request(ApiDomains.buildApiUrl("/passport/email_code"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // Only result 1 starts the countdown. Otherwise the server message shows and the
                // button stays enabled for another try.
                if (response.getResult() == 1) {
                    startCountDown();
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                AppUtils.showToastRes(R.string.fail_to_net);
            }
        });
    }

    /**
     * Fields go out trimmed and unchecked, and the server's message reports any problem with them.
     */
    private void submitPassword() {
        loading();
        HashMap<String, String> map = new HashMap<>();
        map.put("email", emailInput.getText().toString().trim());
        map.put("code", codeInput.getText().toString().trim());
        map.put("password", passwordInput.getText().toString().trim());
        ApiClient.request(ApiDomains.buildApiUrl("/passport/forget_email_password"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // The message shows on both outcomes. Only result 1 closes the screen back to
                // log-in.
                AppUtils.showToast(response.getMsg());
                if (response.getResult() == 1) {
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                AppUtils.showToastRes(R.string.fail_to_net);
            }
        });
    }

    private void startCountDown() {
        // Stops any earlier timer first, so two countdowns never write to the same button.
        cancelCountDown();
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left shows "59s".
                getCodeButton.setText(millisUntilFinished / 1000L + "s");
            }

            @Override
            public void onFinish() {
                // After 60 seconds the button offers to send again and accepts taps.
                getCodeButton.setText(AppUtils.getString(R.string.phone_code_get_again));
                getCodeButton.setEnabled(true);
            }
        }.start();
        // Disabled as soon as the countdown starts, so no second code request goes out until it
        // finishes.
        getCodeButton.setEnabled(false);
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the timer cannot tick onto a finished screen.
        dismissProgressDialog();
        cancelCountDown();
        super.onDestroy();
    }
}
