/*
 * Phone sign-in screen that can either log in or register: the user picks an area code, requests
 * an SMS code, and the login button passes the phone, the password field's text and the area code
 * to LoginManager.loginOrRegisterByPhone. The activity acts as LoginManager's LoginView, so
 * progress display, navigation and finishing come back through the callback methods it implements.
 * A successful code request starts a 60-second countdown that keeps the request button disabled;
 * the timer is cancelled before a new one starts and on destroy. An area code chosen in
 * AreaCodeActivity comes back through onActivityResult and is saved in AreaCodeStore, which also
 * pre-fills the field at start.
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
import com.luck.picture.lib.rxbus2.RxBus;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import app.login.AreaCodeRepository;
import app.login.LoginManager;
import app.util.AppUtils;
import app.util.AreaCodeStore;

public class PhoneCodeLoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private TextView areaCodeText;
    private TextView phoneCodeButton;
    private EditText phoneInput;
    private EditText passwordInput;
    /**
     * Holds the running countdown, or null when none is running; startCountDown and
     * cancelCountDown keep this true.
     */
    private CountDownTimer countDownTimer;

    /**
     * Posts the phone, the area code, code_type "4" and a device_id to /passport/phone_code. The
     * device_id is AppUtils.sign over the phone number with a fixed suffix appended. Both
     * callbacks close the progress dialog opened here. Only result 1 starts the countdown; any
     * other result shows the server's message and leaves the button as it was.
     */
    private void requestPhoneCode() {
        loading(false);
        String phone = phoneInput.getText().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code_type", "4");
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
                // On a transport failure no countdown starts, so the user can tap the button again
                // right away.
                AppUtils.showToast(com.chat.moko.R.string.fail_to_net);
            }

        });
    }

    /**
     * Fetches the allowed area codes; onCreate calls this only when AreaCodeRepository reports
     * none. The instanceof check guards the cast. Codes are saved only for result 1 with a
     * non-null, non-empty array, so this method never stores an empty list. Failures are ignored
     * without a message.
     */
    private void requestAreaCodeList() {
        HashMap<String, String> map = new HashMap<>();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/passport/area_code_list"), new RequestParams(map), new BaseJsonHandler(AreaCodeActivity.AreaCodeListResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                if (httpBaseResponse.getResult() == 1 && httpBaseResponse instanceof AreaCodeActivity.AreaCodeListResponse) {
                    int[] areaCodes = ((AreaCodeActivity.AreaCodeListResponse) httpBaseResponse).data;
                    if (areaCodes != null && areaCodes.length != 0) {
                        AreaCodeRepository.getInstance().saveAllowedCodes(areaCodes);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * Cancels any earlier timer first so two timers never write to the same button. Counts 60
     * seconds in 1-second ticks, and each tick shows whole seconds by integer division: 42500 ms
     * remaining displays "42s". The button is disabled right after start, and only onFinish
     * enables it again with the "get again" text.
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
        // Request code 100 matches the AreaCodeActivity launch in onClick. A cancelled picker
        // leaves the current code. The chosen code is shown and saved, so the other phone screens
        // read it through AreaCodeStore.getAreaCode.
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
            case com.chat.moko.R.id.area_code_view:
                Intent intent = new Intent(this, AreaCodeActivity.class);
                intent.putExtra("filterCode", true);
                startActivityForResult(intent, 100);
                break;
            case com.chat.moko.R.id.phone_code_get:
                requestPhoneCode();
                break;
            case com.chat.moko.R.id.login_forget_password:
                // The forgot-password link opens the password login screen with the typed phone
                // number, which that screen copies into its own phone field.
                Intent intent1 = new Intent(this, PhoneLoginActivity.class);
                intent1.putExtra("phone", phoneInput.getText().toString());
                startActivity(intent1);
                break;
            case com.chat.moko.R.id.login_btn:
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                String areaCode = areaCodeText.getText().toString();
                // Hides the keyboard before the hand-off. This activity is passed as the
                // LoginView, so progress and navigation return through the callbacks above.
                AppUtils.setKeyboardShown(false, this, phoneInput);
                // 登录
                LoginManager.getInstance().loginOrRegisterByPhone(this, phone, password, areaCode);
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
        setContentView(com.chat.moko.R.layout.activity_phone_code_login);
        initViews();
        if (!AreaCodeRepository.getInstance().hasAreaCodes()) {
            requestAreaCodeList();
        }
        // The isRegistered check prevents a second registration if onCreate runs again for this
        // instance; onDestroy unregisters under the same check.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog, detaches LoginManager's listener, and stops the timer so no tick
        // updates views of a destroyed screen. It then leaves RxBus before super.onDestroy.
        dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        cancelCountDown();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void initViews() {
        findViewById(com.chat.moko.R.id.top_bar_back).setOnClickListener(this);
        findViewById(com.chat.moko.R.id.area_code_view).setOnClickListener(this);
        areaCodeText = findViewById(com.chat.moko.R.id.area_code_text);
        // Starts from the area code last saved by any of the phone screens.
        areaCodeText.setText(AreaCodeStore.getAreaCode());
        phoneCodeButton = findViewById(com.chat.moko.R.id.phone_code_get);
        phoneCodeButton.setOnClickListener(this);
        phoneInput = findViewById(com.chat.moko.R.id.login_phone_input);
        passwordInput = findViewById(com.chat.moko.R.id.login_password_input);
        findViewById(com.chat.moko.R.id.login_forget_password).setOnClickListener(this);
        findViewById(com.chat.moko.R.id.login_btn).setOnClickListener(this);
        findViewById(com.chat.moko.R.id.user_agreement).setOnClickListener(this);
        findViewById(com.chat.moko.R.id.privacy_policy).setOnClickListener(this);
    }
}
