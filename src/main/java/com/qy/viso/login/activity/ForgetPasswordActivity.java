/*
 * Works like the email reset but keys on phone and area code. The area-code label starts from
 * AreaCodeStore. A tap opens AreaCodeActivity with request code 100, and a picked code updates the
 * label and is saved back. Both requests read the area code from the label text. A successful code
 * request starts a 60-second countdown that disables the code button, and onDestroy stops it and
 * the progress dialog.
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

import java.util.HashMap;

import app.util.AppUtils;
import app.util.AreaCodeStore;

/**
 * Resets the phone log-in password, opened from PhoneLoginActivity: an SMS code is requested for
 * the phone (code_type "2"), then phone, area code, code and the new password go to
 * /passport/forget_password. Success shows the server message and returns to the log-in screen.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its text is the area code sent with both requests, not just a display of it.
     */
    private TextView areaCodeText;
    private TextView phoneCodeButton;
    private EditText phoneInput;
    private EditText phoneCodeInput;
    private EditText passwordInput;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.area_code_view).setOnClickListener(this);
        areaCodeText = findViewById(R.id.area_code_text);
        // Starts from the last saved code, so a code picked earlier is reused.
        areaCodeText.setText(AreaCodeStore.getAreaCode());
        phoneInput = findViewById(R.id.login_phone_input);
        phoneCodeInput = findViewById(R.id.phone_code_input);
        passwordInput = findViewById(R.id.login_password_input);
        phoneCodeButton = findViewById(R.id.phone_code_get);
        phoneCodeButton.setOnClickListener(this);
        findViewById(R.id.forget_password_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back) {
            finish();
        } else if (id == R.id.area_code_view) {
            Intent intent = new Intent(this, AreaCodeActivity.class);
            intent.putExtra("filterCode", true);
            // Request code 100 is what onActivityResult matches to accept the picked code.
            startActivityForResult(intent, 100);
        } else if (id == R.id.phone_code_get) {
            requestPhoneCode();
        } else if (id == R.id.forget_password_submit) {
            submitPassword();
        }
    }

    private void requestPhoneCode() {
        loading(false);
        String phone = phoneInput.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code_type", "2");
        map.put("area_code", areaCodeText.getText().toString());
        // Signs the phone number joined with a fixed suffix, so the same phone always yields the
        // same device_id.
        map.put("device_id", AppUtils.sign(phone + "DEVICE_ID_SALT_PLACEHOLDER"));
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/passport/phone_code"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // Only result 1 starts the countdown. Otherwise the server message shows and the
                // button stays enabled.
                if (response.getResult() == 1) {
                    startCountDown();
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                AppUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    private void submitPassword() {
        loading();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phoneInput.getText().toString().trim());
        map.put("area_code", areaCodeText.getText().toString());
        map.put("code", phoneCodeInput.getText().toString().trim());
        // Unlike the other fields, the password is sent as typed, untrimmed, so leading or
        // trailing spaces become part of it.
        map.put("password", passwordInput.getText().toString());
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/passport/forget_password"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // Shown on both outcomes. Only result 1 returns to the log-in screen.
                AppUtils.showToast(response.getMsg());
                if (response.getResult() == 1) {
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                AppUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    private void startCountDown() {
        // Stops any earlier timer, so two countdowns never update the same button.
        cancelCountDown();
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds by truncation: 30,999 ms left shows "30s".
                phoneCodeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                phoneCodeButton.setText(AppUtils.getString(R.string.phone_code_get_again));
                phoneCodeButton.setEnabled(true);
            }
        }.start();
        // Disabled right after the timer starts, so the code cannot be requested again until
        // onFinish re-enables it.
        phoneCodeButton.setEnabled(false);
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or missing data leaves the current code
        // untouched.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            String areaCode = data.getStringExtra("area_code");
            areaCodeText.setText(areaCode);
            // Saved so later screens open with the same area code.
            AreaCodeStore.saveAreaCode(areaCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the timer cannot tick onto a finished screen.
        dismissProgressDialog();
        cancelCountDown();
        super.onDestroy();
    }
}
