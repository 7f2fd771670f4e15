/*
 * Phone registration screen that also serves as a bind-phone screen when started with the "bind"
 * extra set to true. The user picks an area code and requests an SMS code with code_type "1". The
 * submit button either passes the phone, password, area code and code to
 * LoginManager.registerByPhone, with this activity as its LoginView, or, in bind mode, posts them
 * to /passport/bind_phone. A successful code request starts a 60-second countdown on the request
 * button, cancelled before restarting and on destroy. Analytics page start and end for "RegPage"
 * are paired in onResume and onPause.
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
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.analytics.AnalyticsEvents;
import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import app.login.LoginManager;
import app.util.AppUtils;
import app.util.AreaCodeStore;

public class RegisteredActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private TextView areaCodeText;
    private TextView phoneCodeButton;
    private EditText phoneInput;
    private EditText phoneCodeInput;
    private EditText passwordInput;
    /**
     * Holds the running countdown, or null when none is running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Read once in initViews from the "bind" extra, which defaults to false. It decides the title,
     * button text and agreement visibility, and which request the submit button makes.
     */
    private boolean isBindMode;

    /**
     * Posts the phone, area code, code_type "1" and a device_id to /passport/phone_code. The
     * device_id is AppUtils.sign over the phone with a fixed suffix appended. Both callbacks close
     * the dialog. Only result 1 starts the countdown; other results show the server message.
     */
    private void requestPhoneCode() {
        loading(false);
        String phone = phoneInput.getText().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code_type", "1");
        map.put("area_code", areaCodeText.getText().toString());
        map.put("device_id", AppUtils.sign(phone + "DEVICE_ID_SALT_PLACEHOLDER"));
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/passport/phone_code"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                dismissProgressDialog();
                if (httpBaseResponse.getResult() == 1) {
                    startCountDown();
                } else {
                    AppUtils.showToast(httpBaseResponse.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                AppUtils.showToast(com.chat.moko.R.string.fail_to_net);
            }

        });
    }

    /**
     * Cancels any earlier timer so two never drive the button. Ticks every second for 60 seconds,
     * showing whole seconds left: 42500 ms displays "42s". The button stays disabled until
     * onFinish enables it again with the "get again" text.
     */
    private void startCountDown() {
        // 取消定时器
        cancelCountDown();
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                phoneCodeButton.setText(String.valueOf(millisUntilFinished / 1000 + "s"));
            }

            @Override
            public void onFinish() {
                phoneCodeButton.setText(AppUtils.getString(R.string.phone_code_get_again));
                phoneCodeButton.setEnabled(true);
            }
        }.start();
        phoneCodeButton.setEnabled(false);
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * The server message is shown for every parsed response. On result 1 it returns RESULT_OK to
     * the caller, records bindphone as 1 in UserLoginInfo and finishes. Any other result leaves
     * the form open for correction. A transport failure closes the dialog and shows a
     * network-error toast.
     */
    private void bindPhone(String phone, String password, String areaCode, String code) {
        loading();
        HashMap<String, String> parmas = AppUtils.createParams();
        parmas.put("phone", phone);
        parmas.put("password", password);
        parmas.put("area_code", areaCode);
        parmas.put("code", code);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/passport/bind_phone"),
                new RequestParams(parmas), new BaseJsonHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        dismissProgressDialog();
                        AppUtils.showToast(httpBaseResponse.getMsg());
                        if (httpBaseResponse.getResult() == 1) {
                            setResult(RESULT_OK);
                            UserLoginInfo.getInstance().setBindphone(1);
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

    private void initViews() {
        this.isBindMode = getIntent().getBooleanExtra("bind", false);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        TextView regTV = findViewById(R.id.reg_btn);
        regTV.setOnClickListener(this);
        // In bind mode the title and button text change and the agreement block is hidden. For
        // that reason the agreement and privacy listeners are attached only in register mode.
        if (isBindMode) {
            TextView titleTV = findViewById(R.id.activity_reg_title);
            titleTV.setText(R.string.phone_phone);
            regTV.setText(AppUtils.getString(R.string.bind));
            findViewById(R.id.activity_reg_agreement).setVisibility(View.GONE);
        } else {
            findViewById(R.id.user_agreement).setOnClickListener(this);
            findViewById(R.id.privacy_policy).setOnClickListener(this);
        }
        findViewById(R.id.area_code_view).setOnClickListener(this);
        areaCodeText = findViewById(R.id.area_code_text);
        areaCodeText.setText(AreaCodeStore.getAreaCode());
        phoneInput = findViewById(R.id.login_phone_input);
        phoneCodeInput = findViewById(R.id.phone_code_input);
        passwordInput = findViewById(R.id.login_password_input);
        phoneCodeButton = findViewById(R.id.phone_code_get);
        phoneCodeButton.setOnClickListener(this);
    }

    @Override
    public void onFirstLogin() {
        finish();
    }

    @Override
    public void showLoading() {
        loading();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void startActivity2(Intent intent, boolean isFinish) {
        if (isFinish) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        ActivityTransitions.fadeTransition(this);
        if (isFinish) {
            finish();
        }
    }

    @Override
    public WeakReference getActivityRef() {
        return new WeakReference<>(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result with request code 100, the code used when opening
        // AreaCodeActivity, updates and saves the area code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                String areaCode = data.getStringExtra("area_code");
                areaCodeText.setText(areaCode);
                AreaCodeStore.saveAreaCode(areaCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.chat.moko.R.id.top_bar_back:
                finish();
                break;
            case R.id.area_code_view:
                Intent intent = new Intent(this, AreaCodeActivity.class);
                intent.putExtra("filterCode", true);
                startActivityForResult(intent, 100);
                break;
            case com.chat.moko.R.id.phone_code_get:
                requestPhoneCode();
                break;
            case R.id.reg_btn:
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                String phoneCode = phoneCodeInput.getText().toString();
                String areaCode = areaCodeText.getText().toString();
                // The same four inputs feed both paths. Bind mode posts them itself and handles
                // the reply. Register mode hands them to LoginManager, which reports back through
                // the LoginView callbacks.
                if (isBindMode) {
                    bindPhone(phone, password, areaCode, phoneCode);
                } else {
                    // 注册
                    LoginManager.getInstance().registerByPhone(this, phone, password, areaCode, phoneCode);
                }
                break;
            case com.chat.moko.R.id.user_agreement:
                JumpRouter.openWebPage(this, AppUtils.getString(R.string.user_agreement), ApiDomains.buildApiUrl("/h5/guide/license"));
                break;
            case com.chat.moko.R.id.privacy_policy:
                JumpRouter.openWebPage(this, AppUtils.getString(R.string.privacy_policy), ApiDomains.buildApiUrl("/h5/guide/privacy"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        initViews();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        // Stops the countdown so no tick updates views of a destroyed screen.
        cancelCountDown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the "RegPage" page event that onResume starts, so each visible period is reported
        // as one start and end pair.
        AnalyticsEvents.onPageEnd("RegPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.onPageStart("RegPage");
    }
}
