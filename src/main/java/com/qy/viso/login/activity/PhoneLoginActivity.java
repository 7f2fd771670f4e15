/*
 * Password login screen: the login button passes the phone, password and area code to
 * LoginManager.loginByPhone, with this activity as the LoginView that receives loading and
 * navigation callbacks. Area-code handling matches the code login screen. The field is pre-filled
 * from AreaCodeStore, a choice returned from AreaCodeActivity under request code 100 is shown and
 * saved, and the allowed-code list is fetched at creation only while the repository is empty. The
 * phone field is pre-filled from the "phone" intent extra.
 */
package com.qy.viso.login.activity;

import android.content.Intent;
import android.os.Bundle;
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

import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import app.login.AreaCodeRepository;
import app.login.LoginManager;
import app.util.AppUtils;
import app.util.AreaCodeStore;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginView {
    private TextView areaCodeText;
    private EditText phoneInput;
    private EditText passwordInput;

    /**
     * Saves the allowed codes only when the result is 1, the response is an AreaCodeListResponse
     * and the array is non-empty. Failures are dropped silently, so nothing is stored and a later
     * onCreate requests the list again while the repository has none.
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
        // Only a successful return from the picker launched with request code 100 changes the
        // field; the chosen code is also saved for the other phone screens.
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
        // Same as the top-bar back button: the screen simply finishes.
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
            case com.chat.moko.R.id.login_forget_password:
                // Unlike the code login screen, the forgot-password link opens
                // ForgetPasswordActivity without passing the typed phone number.
                Intent forgetIntent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(forgetIntent);
                break;
            case com.chat.moko.R.id.login_btn:
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                String areaCode = areaCodeText.getText().toString();
                // Hides the keyboard, then logs in with password only through loginByPhone; this
                // screen has no register path.
                AppUtils.setKeyboardShown(false, this, phoneInput);
                LoginManager.getInstance().loginByPhone(this, phone, password, areaCode);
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
        setContentView(com.chat.moko.R.layout.activity_phone_login);
        initViews();
        if (!AreaCodeRepository.getInstance().hasAreaCodes()) {
            requestAreaCodeList();
        }
    }

    @Override
    protected void onDestroy() {
        // There is no countdown or RxBus registration here, so destroy only closes the dialog and
        // detaches LoginManager's listener.
        dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        super.onDestroy();
    }

    public void initViews() {
        findViewById(com.chat.moko.R.id.top_bar_back).setOnClickListener(this);
        findViewById(com.chat.moko.R.id.area_code_view).setOnClickListener(this);
        areaCodeText = findViewById(com.chat.moko.R.id.area_code_text);
        areaCodeText.setText(AreaCodeStore.getAreaCode());
        phoneInput = findViewById(com.chat.moko.R.id.login_phone_input);
        passwordInput = findViewById(com.chat.moko.R.id.login_password_input);
        // Copies the "phone" extra sent by the code login screen. When the extra is absent the
        // value is null and the field shows empty text.
        phoneInput.setText(getIntent().getStringExtra("phone"));
        findViewById(com.chat.moko.R.id.login_forget_password).setOnClickListener(this);
        findViewById(com.chat.moko.R.id.login_btn).setOnClickListener(this);
        findViewById(com.chat.moko.R.id.user_agreement).setOnClickListener(this);
        findViewById(com.chat.moko.R.id.privacy_policy).setOnClickListener(this);
    }
}
