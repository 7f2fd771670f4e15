package com.netease.nim.uikit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.main.activity.LiveAndPartyPrepareActivity;
import com.qy.viso.main.bean.PartyGuidePartyResponseBean;
import com.qy.viso.msg.session.SessionHelper;

import java.lang.ref.WeakReference;

import app.login.LoginManager;
import app.prefs.LoveClubPrefs;
import app.util.AppUtils;
import ui.LoadingDialog;

/**
 * Joins the app's session to the IM: logs the IM in for the signed-in account (at start-up for a
 * stored session, and after each sign-in) and out again, hands the IM's notices on to their
 * handlers (ImNoticeHandler), keeps the main screen's IM callbacks and shows the kick-out dialog
 * when the session is no longer valid.
 */
public class NIMInitManager {

    private static final String LOGIN_ACTIVITY = "com.qy.viso.login.activity.LoginActivity";
    private static final NIMInitManager INSTANCE = new NIMInitManager();

    private TodayCallBack chatCallBack;
    private ChatDialogNoticeCallBack chatDialogCallBack;
    private final ImNoticeHandler noticeHandler = new ImNoticeHandler();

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
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(noticeHandler, true);
    }

    public void logout() {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(noticeHandler, false);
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

    public void getPartyGuideParty(Activity activity) {
        getPartyGuideParty(activity, true);
    }

    /**
     * Asks the server for the party the user is guided to and opens it: a party room (type 1) or
     * a 1:1 chat (type 2). With showLoading a loading dialog covers the request.
     */
    public void getPartyGuideParty(Activity activity, boolean showLoading) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final LoadingDialog loading = showLoading ? new LoadingDialog(activity) : null;
        if (loading != null) {
            loading.show();
        }
        String url = ApiDomains.buildApiUrl("/live/party/guideParty");
        ApiClient.postWithBuvid(url, new RequestParams(AppUtils.newParamMap()),
                new BaseJsonHandler(PartyGuidePartyResponseBean.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismiss();
                        Activity current = activityRef.get();
                        if (current == null || current.isFinishing() || response.getResult() != 1) {
                            return;
                        }
                        PartyGuidePartyResponseBean.PartyGuide guide = ((PartyGuidePartyResponseBean) response).getData();
                        if (guide == null) {
                            return;
                        }
                        if (guide.getType() == 1) {
                            Intent intent = new Intent(current, LiveRoomActivity.class);
                            intent.putExtra("is-room-owner", false);
                            intent.putExtra("room-name", guide.getName());
                            intent.putExtra("room-id", guide.getId());
                            current.startActivity(intent);
                        } else if (guide.getType() == 2) {
                            SessionHelper.startP2PSession(current, guide.getId(), null, guide.getName());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismiss();
                    }

                    private void dismiss() {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                });
    }

    /** Opens the go-live screen from a system notice: type 1 on the party page, 2 on the live page. */
    public void startPrepareFromSystemNotification(Activity activity, int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LiveAndPartyPrepareActivity.startWithTab(activity, type);
    }
}
