/*
 * Runs account deletion as two passes through the same activity, chosen by the "phone" intent
 * extra. Without the extra, the screen asks for the password and verifyPassword posts it to the
 * password check; on success it opens a new instance of this activity carrying the phone value
 * returned by the server. With the extra, the screen asks for an SMS code, requests one on
 * creation, and submitLogout posts the code; on success the user is logged out, the activity stack
 * is cleared and the login screen opens. countDownTimer is shared by sendSmsCode and onDestroy.
 */
package com.qy.viso.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.login.activity.LoginActivity;

import java.util.HashMap;

import app.login.LoginManager;
import lifecycle.ActivityStack;
import app.util.AppUtils;

/**
 * 账号注销
 */

public class AccountLogoutActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitView;
    private TextView titleView;
    private TextView getCodeView;
    private EditText inputView;
    private CountDownTimer countDownTimer;
    /**
     * Phone number from the intent; null or empty selects the password stage, and any other value
     * selects the SMS-code stage.
     */
    private String phone;


    private void verifyPassword() {
        loading(false);
        HashMap<String, String> param = AppUtils.createBaseParams();
        param.put("password", inputView.getText().toString());
        RequestParams requestParams = new RequestParams(param);
        String url = ApiDomains.buildApiUrl("/passport/checkPwd");
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse t) {
                dismissProgressDialog();
                // Result 1 means the password matched. The response message is then used as the
                // phone number for the next stage, and this instance stays open beneath the new
                // one.
                if (t.getResult() == 1) {
                    Intent intent = new Intent(AccountLogoutActivity.this, AccountLogoutActivity.class);
                    intent.putExtra("phone", t.getMsg());
                    startActivity(intent);
                } else {
                    AppUtils.showToast(t.getMsg());
                }
            }
        });
    }

    private void sendSmsCode() {
        loading(false);
        HashMap<String, String> param = AppUtils.createBaseParams();
        param.put("code_type", "11");//注销
        RequestParams requestParams = new RequestParams(param);
        String url = ApiDomains.buildApiUrl("/passport/phone_code");

        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                AppUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse t) {
                dismissProgressDialog();
                if (t.getResult() == 1) {
                    // Cancels any running countdown before replacing it, so two timers never write
                    // to the label at once.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Three minutes, ticking every second.
                    countDownTimer = new CountDownTimer(180000, 1000) {
                        @Override
                        public void onTick(long arg0) {
                            // Adding half a second before dividing rounds to the nearest second;
                            // for example, 179600 ms becomes 180 and shows "180S".
                            long resultValue = (arg0 + 500) / 1000;
                            String waitValue = resultValue + "S";
                            getCodeView.setText(String.valueOf(waitValue));
                        }

                        @Override
                        public void onFinish() {
                            getCodeView.setText(R.string.retry_send);
                            getCodeView.setClickable(true);
                        }
                    };
                    // The button stays unclickable until onFinish restores it with the retry
                    // label.
                    getCodeView.setClickable(false);
                    countDownTimer.start();
                } else {
                    AppUtils.showToast(t.getMsg());
                }
            }
        });
    }

    private void initViews() {
        TextView top_title = (TextView) findViewById(R.id.top_title);
        RelativeLayout topBack = (RelativeLayout) findViewById(R.id.top_back);
        topBack.setOnClickListener(this);

        top_title.setText(R.string.user_logout);
        titleView = findViewById(R.id.activity_account_logout_title);
        inputView = (EditText) findViewById(R.id.activity_account_logout_input);
        getCodeView = findViewById(R.id.activity_account_logout_get_code);
        submitView = findViewById(R.id.activity_account_logout_btn);
        submitView.setOnClickListener(this);
    }

    /**
     * 提交注销请求
     */
    private void submitLogout() {
        loading(false);
        HashMap<String, String> param = AppUtils.createBaseParams();
        // In this stage the same input field holds the SMS code rather than the password.
        param.put("msg_code", inputView.getText().toString());
        RequestParams requestParams = new RequestParams(param);
        String url = ApiDomains.buildApiUrl("/passport/cancer_submit");

        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                AppUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse t) {
                dismissProgressDialog();
                if (t.getResult() == 1) {
                    // Clears the login state and has ActivityStack finish the activities before
                    // opening the login screen with a slide-up transition.
                    LoginManager.getInstance().logout();
                    ActivityStack.finishAll(AccountLogoutActivity.this);
                    Intent intent = new Intent(AccountLogoutActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
                    finish();
                } else {
                    AppUtils.showToast(t.getMsg());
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
            case R.id.activity_account_logout_get_code:
                // A second tap within DoubleUtils' fast-click window is ignored.
                if (DoubleUtils.isFastDoubleClick()) return;
                sendSmsCode();
                // falls through to the submit check
            case R.id.activity_account_logout_btn:
                if (DoubleUtils.isFastDoubleClick()) return;
                // Submit is routed by stage: with no phone, the entry is checked as a password;
                // otherwise it is submitted as the SMS code.
                if (TextUtils.isEmpty(phone)) {
                    verifyPassword();
                } else {
                    submitLogout();
                }
                break;
            case R.id.activity_account_logout_input:
                // Tapping the field brings the soft keyboard back.
                AppUtils.setSoftInputVisible(true, this, inputView);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_logout);
        initViews();
        phone = getIntent().getStringExtra("phone");
        // Password stage: masked text input, a next-step label and no code button.
        if (TextUtils.isEmpty(phone)) {
            titleView.setText(R.string.verification_your_pwd);
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            submitView.setText(R.string.next_step);
            getCodeView.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(R.string.please_input_bind_phone_code, phone));
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            submitView.setText(R.string.confirm_logout);
            getCodeView.setVisibility(View.VISIBLE);
            // The get-code listener is attached only in this stage, because the button is hidden
            // in the other one.
            getCodeView.setOnClickListener(this);
            sendSmsCode();
        }

        inputView.requestFocus();
        AppUtils.setSoftInputVisible(true, this, inputView);
        inputView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from updating the label after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
