/*
 * Splash screen that decides where the app starts. A logged-in user triggers a config request
 * whose callback shows an ad and later calls goNext. Any other user is sent to the login screen at
 * once. The handler, jumpRunnable and splashDelayMs are shared with InitConfigCallback and the
 * click listeners, which post or cancel the same runnable. The code keeps an FCM push message and
 * passes it to the main screen.
 */
package com.qy.viso.welcome;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.qy.viso.MOKOApplication;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.login.activity.LoginActivity;
import com.qy.viso.main.activity.MainActivity;

import java.util.HashMap;

import prefs.SpUtils;
import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import app.util.AppUtils;
import app.util.ClipboardUtil;

public class WelcomeActivity extends BaseActivity {
    ImageView splashImage;
    TextView skipView;
    private String pushMsg = "";
    /**
     * Delay in milliseconds before the automatic jump, used on success with an ad, on failure and
     * on a non-1 result.
     */
    int splashDelayMs = 2000;
    Handler handler = new Handler();
    /**
     * One shared instance, because removeCallbacks in the listeners only cancels this exact
     * runnable.
     */
    Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            goNext(null, null);
        }
    };

    /**
     * Always returns false, so intoApp never stops before opening the login screen.
     */
    private boolean isIntoAppBlocked() {
        return false;
    }

    @Override
    protected void initImmersionBar() {

    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        Log.d("SplashActivity","xdf welcome onCreate start");
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // A launcher tap while the app already runs must not start a second splash
        if (!isTaskRoot()) {
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_start);
        splashImage = ((ImageView) findViewById(R.id.startimg));
        skipView = ((TextView) findViewById(R.id.jump_start));
        intoApp();
        // The FCM payload is parsed after intoApp; pushMsg is only read later, when goNext builds
        // the default intent.
        if (NIMClient.getService(MixPushService.class).isFCMIntent(intent)) {
            parseFcmPayload(NIMClient.getService(MixPushService.class).parseFCMPayload(intent));
        }
        Log.d("SplashActivity","xdf welcome onCreate end");
    }

    private void requestInitConfig() {
        final HashMap hashMap = AppUtils.getCommonParams();
        // The response is parsed as PayProportionResponse and handled by InitConfigCallback.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/initCfg"), new RequestParams(hashMap), new InitConfigCallback(this, PayProportionResponse.class));
    }

    private void intoApp() {
        Log.d("SplashActivity","xdf welcome intoApp start");
        saveInviteCode();
        // The invite code is saved and the buvid initialised before the login check, so both
        // happen for logged-in users and logged-out users alike.
        ApiClient.initBuvid();
        if (UserLoginInfo.getInstance().isLogin()) {
            requestInitConfig();
        } else {
            if (isIntoAppBlocked()) return;
            Log.d("SplashActivity","xdf welcome intoApp start login");
            startActivity(new Intent(this, LoginActivity.class));
            Log.d("SplashActivity","xdf welcome intoApp finishing");
            finish();
            ActivityTransitions.fadeTransition(this);
        }
        Log.d("SplashActivity","xdf welcome intoApp end");
    }

    /**
     * With an ad link type, it opens MainActivity and passes the type and parameter as jump
     * extras. Without one, it uses the router's main intent and forwards the notification bundle,
     * if any, along with pushMsg. It then finishes the splash with a fade.
     */
    final void goNext(String uri_type, String uri_param) {
        Intent intent;
        if (!TextUtils.isEmpty(uri_type)) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("jump_key", uri_type);
            intent.putExtra("jump_value", uri_param);
        } else {
            intent = JumpRouter.getMainIntent(this);
            if (getIntent().getBundleExtra("notification_extra_bundle") != null)
                intent.putExtra("notification_extra_bundle", getIntent().getBundleExtra("notification_extra_bundle"));
            intent.putExtra("pushMsg", pushMsg);
        }
        startActivity(intent);
        finish();
        ActivityTransitions.fadeTransition(this);
    }

    private void parseFcmPayload(final String payload) {
        if (!TextUtils.isEmpty(payload)) {
            // fastjson returns null for a missing msgPush key, so pushMsg can become null here.
            pushMsg = JSON.parseObject(payload).getString("msgPush");
        }
    }

    private void saveInviteCode() {
        // The value taken from the clipboard is stored under msg_invite_code in the file_settings
        // preferences.
        SpUtils.getInstance(MOKOApplication.getInstance().getApplicationContext(), "file_settings").put("msg_invite_code", ClipboardUtil.getFromUidFromClipboard(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, not a repeat, ends the whole process, so no pending jump runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
