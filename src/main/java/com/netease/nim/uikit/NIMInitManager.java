package com.netease.nim.uikit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.qy.viso.common.bean.UserLoginInfo;

import java.lang.ref.WeakReference;

import app.login.LoginManager;
import app.prefs.LoveClubPrefs;

/**
 * Joins the app's session to the IM: logs the IM in for the signed-in account (at start-up for a
 * stored session, and after each sign-in) and out again, keeps the main screen's IM callbacks and
 * shows the kick-out dialog when the session is no longer valid.
 */
public class NIMInitManager {

    private static final String LOGIN_ACTIVITY = "com.qy.viso.login.activity.LoginActivity";
    private static final NIMInitManager INSTANCE = new NIMInitManager();

    private TodayCallBack chatCallBack;
    private ChatDialogNoticeCallBack chatDialogCallBack;

    public static NIMInitManager getInstance() {
        return INSTANCE;
    }

    /** At start-up: a stored session logs the IM in again. */
    public void init(Context context) {
        if (UserLoginInfo.getInstance().isLogin()) {
            login();
        }
    }

    /** Logs the IM in as the signed-in user, with the IM token of the last sign-in. */
    public void login() {
        String imToken = LoveClubPrefs.getImToken();
        NIMClient.getService(AuthService.class).login(
                new LoginInfo(String.valueOf(UserLoginInfo.getInstance().getUid()), imToken));
    }

    public void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    public void setChatCallBack(TodayCallBack callBack) {
        this.chatCallBack = callBack;
    }

    public TodayCallBack getChatCallBack() {
        return chatCallBack;
    }

    public void setChatDialogCallBack(ChatDialogNoticeCallBack callBack) {
        this.chatDialogCallBack = callBack;
    }

    public ChatDialogNoticeCallBack getChatDialogCallBack() {
        return chatDialogCallBack;
    }

    /**
     * Tells the user the session has ended; confirming signs out and opens the log-in screen on
     * a fresh task.
     */
    public void showKickOutDialog(String message, WeakReference<? extends Context> contextRef) {
        final Context context = contextRef == null ? null : contextRef.get();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(TextUtils.isEmpty(message) ? "" : message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    logout();
                    LoginManager.getInstance().logout();
                    Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                })
                .show();
    }
}
