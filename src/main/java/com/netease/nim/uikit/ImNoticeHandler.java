package com.netease.nim.uikit;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.common.bean.IMPushBean;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.exposure.LobbyInviteBanner;
import com.qy.viso.find.view.RoomInviteDialog;
import com.qy.viso.game.activity.FullScreenGameListActivity;
import com.qy.viso.game.view.GameIncomingCallView;
import com.qy.viso.live.fragment.WheelLotteryLoader;
import com.qy.viso.main.activity.MainActivity;
import com.qy.viso.msg.session.extension.SystemTipsAttachment;

import app.dialog3.LobbyTipsFilter;
import app.dialog3.NoticePayload;
import app.dialog3.NoticeRouter;
import call.CallInvitationSender;
import lifecycle.ActivityStack;
import logging.Logger2;
import overlay.FxOverlayManager;

/**
 * Hands the IM notices the server sends to the handlers the app holds for them. A notice is
 * {"id": n} (as the chat's typing notice), the push of a call invitation {"type": 234, "data":
 * {...}}, or a system tip {"type": tipsType, "data": {...}} read by SystemTipsAttachment. Tips the
 * game lobby keeps quiet (LobbyTipsFilter) are dropped; a type with no handler in the app shows
 * nothing here.
 */
class ImNoticeHandler implements Observer<CustomNotification> {

    /** Notice ids: a match partner is offered (the app's own event 102), the day's greeting. */
    static final int MATCH_NOTICE = 102;
    static final int DAILY_GREETING = 103;
    /** Tips types: a room invitation, an effect overlay, a mission invite, the lottery wheel. */
    static final int TIPS_ROOM_INVITE = 223;
    static final int TIPS_FX = 560;
    static final int TIPS_MISSION_INVITE = 218;
    static final int TIPS_LOTTERY = 514;

    @Override
    public void onEvent(CustomNotification notification) {
        JSONObject json;
        try {
            json = JSON.parseObject(notification.getContent());
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
            return;
        }
        if (json == null) {
            return;
        }
        NIMInitManager manager = NIMInitManager.getInstance();
        if (json.containsKey("id")) {
            int id = json.getIntValue("id");
            if (id == MATCH_NOTICE && manager.getChatDialogCallBack() != null) {
                manager.getChatDialogCallBack().chatDialogCallBack();
            } else if (id == DAILY_GREETING && manager.getChatCallBack() != null) {
                manager.getChatCallBack().todayCallBack();
            }
            return;
        }
        int type = json.getIntValue("type");
        Activity top = ActivityStack.getTopActivity();
        if (type == CallInvitationSender.PUSH_TYPE_CALL) {
            if (LobbyTipsFilter.isInGameLobby(top)) {
                showLobbyCall((FullScreenGameListActivity) top, JSON.parseObject(notification.getContent(), IMPushBean.class).getData());
            } else if (manager.getChatCallBack() instanceof MainActivity) {
                // The main screen answers it as it does a tapped push.
                ((MainActivity) manager.getChatCallBack()).handlePushMessage(notification.getContent());
            }
            return;
        }
        SystemTipsAttachment tips = new SystemTipsAttachment(type);
        tips.fromJson(json.getJSONObject("data"));
        if (top == null || LobbyTipsFilter.shouldDropTips(top, tips)) {
            return;
        }
        if (type == TIPS_ROOM_INVITE && top instanceof FragmentActivity) {
            RoomInviteDialog.Factory.newInstance(text(tips.getMsg()), text(tips.getNickname()), text(tips.getRoomid()), text(tips.getTalnevia()))
                    .show(((FragmentActivity) top).getSupportFragmentManager(), "room_invite");
        } else if (type == TIPS_FX) {
            FxOverlayManager.getInstance().enqueuePage(tips.getFxId(), tips.getUrl(), tips.getFxExpireAt(), tips.getFxPriority());
        } else if (type == 515 || type == 555 || NoticePayload.isValidCode(type)) {
            // A level notice is typed by its code; the others carry theirs as the router type.
            int code = NoticePayload.isValidCode(type) ? type : parseInt(tips.getRouterType());
            NoticeRouter.handleNotice(top, type, tips.getMsg(), tips.getUrl(), tips.getBtn2(), tips.getBtn1(), tips.getTitle(), code);
        } else if (type == TIPS_LOTTERY) {
            WheelLotteryLoader.loadLotteryPrizes(tips.getMsg());
        } else if (type == TIPS_MISSION_INVITE) {
            LobbyInviteBanner.showIfPossible(top, tips.getId());
        }
    }

    /** A call over the game lobby rings on the lobby's card once the receive check lets it. */
    private static void showLobbyCall(FullScreenGameListActivity lobby, IMPushBean.PushBean push) {
        if (push == null) {
            return;
        }
        // The card and the call screen an accepted card opens name the caller, as the main
        // screen's call screen does.
        AgoraAVChatManager.getInstance().setNickname(push.getNickname());
        UserInfoHelper.putNickname(push.getUid(), push.getNickname());
        RechargeHelper helper = new RechargeHelper();
        helper.setRechargeResultListener(response -> {
            if (response == null || response.getResult() != 1 || lobby.isFinishing()) {
                return;
            }
            ImCheckResponse.ImCheck check = ((ImCheckResponse) response).getData();
            ViewGroup content = lobby.findViewById(android.R.id.content);
            // The push's type is the call type plus 2 (see MainActivity.checkImTimeExpired).
            new GameIncomingCallView(lobby).showIncomingCall(content, push.getUid(), push.getTappface(),
                    push.getType() - 2, 0, check, false, push.getFrom_type(), push.getRt_id());
        });
        helper.agoraAVChatReceiveCheck(null, push.getRt_id());
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static int parseInt(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
