/*
 * Entry point for incoming notices and dispatcher for their actions. handleNotice validates the
 * code, builds a NoticePayload and, for main codes 1, 2 and 4, refreshes game config and may call
 * into an open live room before handing the payload to NoticeQueue. dispatchNotice maps the notice
 * type and action string to a dialog or screen, chosen by the class of the current activity. It
 * logs and swallows any exception.
 */
package app.dialog3;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.nim.uikit.NIMInitManager;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.me.fragment.BaseMyFragment;

import java.lang.ref.WeakReference;

import app.chat.JumpRouter;
import app.util.GameUtil;

import dialog.LinkDialog;

import logging.Logger2;

public abstract class NoticeRouter {
    /**
     * Returns false only for a null activity or an out-of-range code; true means the notice was
     * queued, not that it was shown.
     */
    public static boolean handleNotice(Activity activity, int type, String title, String action, String subtitle, String icon, String link, int code) {
        if (activity == null || !NoticePayload.isValidCode(code)) {
            return false;
        }

        NoticePayload noticePayload = new NoticePayload(type, title, action, subtitle, icon, link, code);
        if (noticePayload.isUrgent() || noticePayload.mainCode == 2) {
            GameUtil.initConfig(conversation -> BaseMyFragment.refreshCurrent());
            if (type == 555) {
                exitLiveRoomIfNeeded(activity);
            }
        }
        NoticeQueue.getInstance().enqueue(noticePayload);
        return true;
    }

    /**
     * Acts only on a LiveRoomActivity that is not finishing, asking it to load playable games; an
     * exception there is logged and not rethrown.
     */
    public static void exitLiveRoomIfNeeded(Activity activity) {
        if (activity instanceof LiveRoomActivity && !activity.isFinishing()) {
            try {
                ((LiveRoomActivity) activity).loadCanPlayGames();
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        }
    }

    static void dispatchNotice(Activity activity, NoticePayload noticePayload) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        try {
            // Computed once because both the type 515 branch and the "cyroLia" action do nothing
            // in the game lobby.
            boolean inGameLobby = LobbyTipsFilter.isInGameLobby(activity);
            // Type 515 ignores the action string and picks a game prompt by activity class.
            if (noticePayload.type == 515) {
                if (inGameLobby) {
                    return;
                }
                if (activity instanceof LiveRoomActivity) {
                    ((LiveRoomActivity) activity).showGameDialog(false);
                } else if (activity instanceof P2PMessageActivity) {
                    ((P2PMessageActivity) activity).showGameTop(false);
                } else {
                    NIMInitManager.getInstance().getPartyGuideParty(activity, false);
                }
                return;
            }

            String action = noticePayload.action;
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // Any action containing "http" is treated as a link. Call and live room screens show
            // it in a LinkDialog, other FragmentActivity screens open it in a webview, and any
            // other activity does nothing.
            if (action.contains("http")) {
                if ((activity instanceof AgoraChatCallActivity) || (activity instanceof LiveRoomActivity)) {
                    new LinkDialog(activity, action).show();
                } else if (activity instanceof FragmentActivity) {
                    JumpRouter.jumpByAction(new WeakReference<>(activity), "webview", action);
                }
                return;
            }

            // "startLive" with main code 2 takes this party path, in mode 1 after config loads, so
            // this check must stay ahead of the plain "startLive" branch below.
            if ("startParty".equals(action) || ("startLive".equals(action) && noticePayload.mainCode == 2)) {
                // The callback may run after the activity is gone, so it holds a weak reference
                // and checks again for null and finishing before use.
                WeakReference<Activity> activityRef = new WeakReference<>(activity);
                GameUtil.initConfig(conversation -> {
                    Activity weakActivity = activityRef.get();
                    if (weakActivity != null && !weakActivity.isFinishing()) {
                        NIMInitManager.getInstance().startPrepareFromSystemNotification(weakActivity, 1);
                    }
                });
                return;
            }

            if ("startLive".equals(action)) {
                NIMInitManager.getInstance().startPrepareFromSystemNotification(activity, 2);
                return;
            }

            // An action that matches no branch has no effect.
            if ("cyroLia".equals(action) && !inGameLobby) {
                NIMInitManager.getInstance().getPartyGuideParty(activity);
            }
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }
}
