package app.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.netease.nim.uikit.NIMInitManager;
import com.qy.viso.common.bean.http.login.LoginResponse;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.constant.UserSession;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.analytics.AnalyticsEvents;
import app.locale.LanguageManager;
import app.prefs.LoveClubPrefs;
import app.util.AppUtils;
import core.AppContext;
import lifecycle.ActivityStack;

/**
 * Signs the user in and out. The log-in and registration screens hand their input here as
 * LoginView; the reply's account is stored in UserLoginInfo and the screen is told where to go
 * next: the main screen for a finished account (clearing the log-in screens), skill selection
 * when only the tags are missing, else profile completion: the short form (Perfect2DataActivity,
 * sex only) after the one-step SMS log-in, the full form (PerfectDataActivity) after a password
 * log-in or a registration form. It also keeps the install's channel, version and device id that
 * requests and web pages carry, and the init config of /cfg/initCfg.
 */
public class LoginManager {
    private static final String MAIN_ACTIVITY = "com.qy.viso.main.activity.MainActivity";
    private static final String PERFECT_DATA_ACTIVITY = "com.qy.viso.login.activity.PerfectDataActivity";
    private static final String PERFECT2_DATA_ACTIVITY = "com.qy.viso.login.activity.Perfect2DataActivity";
    private static final String SKILL_SELECT_ACTIVITY = "com.qy.viso.login.activity.SkillSelectActivity";

    /** Login types of AnalyticsEvents (which has no name for email and reports it as phone). */
    private static final int LOGIN_TYPE_PHONE = 2;
    private static final int LOGIN_TYPE_EMAIL = 5;

    /** The profile check from MainActivity runs at most once in this interval. */
    private static final long USER_INFO_CHECK_INTERVAL = 10 * 60 * 1000L;

    private static final LoginManager INSTANCE = new LoginManager();

    private Context context;
    private String channel = "0";
    private LoginView listener;
    private long lastCheckTime;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called once at start with the channel id from the manifest meta-data.
     */
    public void init(Context context, String channel) {
        this.context = context.getApplicationContext();
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
    }

    private Context context() {
        return context != null ? context : AppContext.getContext();
    }

    public String getChannel() {
        return channel;
    }

    public int getVersionCode() {
        try {
            Context ctx = context();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The Android id, or a random id kept in preferences where the device gives none.
     */
    public String getDeviceId() {
        Context ctx = context();
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = ctx.getSharedPreferences("login_manager", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /**
     * The signed-in user's parameters as a URL-encoded query string, posted to or appended to the
     * app's own web pages.
     */
    public String getQueryParams() {
        UserLoginInfo info = UserLoginInfo.getInstance();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", String.valueOf(info.getUid()));
        params.put("token", info.getToken());
        params.put("lang", LanguageManager.getInstance().getLanguageCode());
        params.put("channel", channel);
        params.put("version_code", String.valueOf(getVersionCode()));
        params.put("device_id", getDeviceId());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }

    public void setListener(LoginView listener) {
        this.listener = listener;
    }

    /**
     * One step: the SMS code logs an existing phone in, or registers it.
     */
    public void loginOrRegisterByPhone(LoginView view, String phone, String code, String areaCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("area_code", areaCode);
        submit(view, "/passport/phone_code_login", params, LOGIN_TYPE_PHONE, true);
    }

    public void loginByPhone(LoginView view, String phone, String password, String areaCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("area_code", areaCode);
        submit(view, "/passport/phone_login", params, LOGIN_TYPE_PHONE, false);
    }

    public void loginByEmailPassword(LoginView view, String email, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        submit(view, "/passport/email_login", params, LOGIN_TYPE_EMAIL, false);
    }

    public void registerByEmail(LoginView view, String email, String code, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        params.put("password", password);
        submit(view, "/passport/email_reg", params, LOGIN_TYPE_EMAIL, false);
    }

    public void registerByPhone(LoginView view, String phone, String password, String areaCode, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("area_code", areaCode);
        params.put("code", code);
        submit(view, "/passport/phone_reg", params, LOGIN_TYPE_PHONE, false);
    }

    private void submit(LoginView view, String path, HashMap<String, String> params, final int loginType,
                        final boolean shortProfile) {
        listener = view;
        params.put("device_id", getDeviceId());
        params.put("channel", channel);
        params.put("version_code", String.valueOf(getVersionCode()));
        view.showLoading();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(path), new RequestParams(params), new BaseJsonHandler(LoginResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                LoginView current = listener;
                if (current != null) {
                    current.hideLoading();
                }
                LoginResponse.LoginData data = response instanceof LoginResponse ? ((LoginResponse) response).getData() : null;
                if (response.getResult() != 1 || data == null) {
                    AppUtils.showToast(response.getMsg());
                    return;
                }
                onLoggedIn(data, loginType, shortProfile);
            }

            @Override
            public void onFailure(Throwable error) {
                LoginView current = listener;
                if (current != null) {
                    current.hideLoading();
                }
                AppUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    /**
     * Stores the account and moves the current screen on. A screen closed meanwhile (listener
     * cleared) still gets the account stored.
     */
    private void onLoggedIn(LoginResponse.LoginData data, int loginType, boolean shortProfile) {
        UserLoginInfo info = UserLoginInfo.getInstance();
        info.saveLogin(data.getUid(), data.getToken(), data.getSex());
        info.setNickname(data.getNickname());
        info.setTalnevia(data.getTalnevia());
        info.setEmail(data.getEmail());
        info.setBindphone(data.getBindphone());
        info.setIsPhonePwd(data.getIsPhonePwd());
        info.setAppuser(data.getAppuser());
        info.setCancer_url(data.getCancer_url());
        info.setOpenid(data.getOpenid());
        info.save();
        LoveClubPrefs.setImAccount(data.getImAccount());
        LoveClubPrefs.setImToken(data.getImToken());
        NIMInitManager.getInstance().login();
        UserStore.getInstance().saveUser(info, data.getOpenid());
        // Requests from here on carry the new session.
        ApiClient.init();
        AnalyticsEvents.setUser(data.getUid(), data.getSex());
        if (data.isNew()) {
            AnalyticsEvents.logSignUp(loginType, getDeviceId());
        }
        AnalyticsEvents.logLogin(loginType, getDeviceId(), data.getSex());

        LoginView view = listener;
        if (view == null || view.getActivityRef() == null || view.getActivityRef().get() == null) {
            return;
        }
        Context from = (Context) view.getActivityRef().get();
        if (data.isNew() || data.getUnfinish() == 1) {
            // Sign-up goes on to the profile; the log-in screens stay below it until the profile
            // screen finishes them.
            Intent intent = new Intent().setClassName(from, shortProfile ? PERFECT2_DATA_ACTIVITY : PERFECT_DATA_ACTIVITY);
            intent.putExtra("talnevia", data.getTalnevia());
            intent.putExtra("nickname", data.getNickname());
            view.startActivity2(intent, false);
            view.onFirstLogin();
        } else if (data.getUnfinish() == 2) {
            view.startActivity2(new Intent().setClassName(from, SKILL_SELECT_ACTIVITY), true);
        } else {
            view.startActivity2(new Intent().setClassName(from, MAIN_ACTIVITY), true);
        }
    }

    /**
     * Keeps the values of a finished profile step in the login info.
     */
    public void updateProfile(int sex, String nickname, String birthday) {
        UserLoginInfo info = UserLoginInfo.getInstance();
        info.setSex(sex);
        if (nickname != null) {
            info.setNickname(nickname);
        }
        info.save();
        if (birthday != null) {
            info.setBirthday(birthday);
        }
    }

    /**
     * Keeps the init config of /cfg/initCfg for the session, and its VIP type in preferences.
     */
    public void saveConfig(PayProportionResponse.PayBean config) {
        if (config == null) {
            return;
        }
        UserSession.getInstance().setPayProportion(config);
        LoveClubPrefs.setVipType(String.valueOf(config.getVip_type()));
    }

    /**
     * Logs a page event the first time this install reaches it.
     */
    public void trackEventOnce(String event) {
        SharedPreferences prefs = context().getSharedPreferences("login_manager", Context.MODE_PRIVATE);
        String key = "event_once_" + event;
        if (prefs.getBoolean(key, false)) {
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
        AnalyticsEvents.logSimpleEvent(event);
    }

    public void setLastCheckTime(long time) {
        this.lastCheckTime = time;
    }

    public boolean shouldCheckUserInfo() {
        return System.currentTimeMillis() - lastCheckTime >= USER_INFO_CHECK_INTERVAL;
    }

    /**
     * Ends the session on this device: the login info, the IM account and the kept config.
     */
    public void logout() {
        NIMInitManager.getInstance().logout();
        UserLoginInfo.getInstance().logout();
        LoveClubPrefs.setImAccount(null);
        LoveClubPrefs.setImToken(null);
        UserSession.getInstance().setPayProportion(null);
        lastCheckTime = 0;
        ApiClient.init();
    }

    /**
     * Logs out and closes every screen (leaving a sign-up half done ends the app).
     */
    public void logoutAndExit() {
        logout();
        ActivityStack.finishAll(null);
    }

    /**
     * The log-in and registration screens: loading state and where to go after signing in.
     */
    public interface LoginView {
        /** A new account goes on to profile completion; the screen closes. */
        void onFirstLogin();

        void showLoading();

        void hideLoading();

        /** Starts the next screen; with isFinish the task is cleared and the screen closes. */
        void startActivity2(Intent intent, boolean isFinish);

        WeakReference getActivityRef();
    }
}
