package com.qy.viso.main.activity;

import android.app.Activity;

import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.common.bean.IMPushBean;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.mission.activity.MissionApplyActivity;
import com.qy.viso.msg.session.SessionHelper;

import call.CallInvitationSender;
import core.AppContext;
import task.TaskScheduler;
import lifecycle.ActivityStack;
import logging.Logger2;
import app.util.AppUtils;

/**
 * Acts on the result of the receive check. A null response is ignored; otherwise the call target
 * and the caller's name (for the call screen) are set before the result is examined, so they are
 * set on failures too.
 */
class RechargeResultHandler implements RechargeHelper.RechargeResultListener {

    final MainActivity mainActivity;

    final String channelId;

    final String fromType;

    final String uid;

    final int type;

    final String rtId;

    final IMPushBean.PushBean pushBean;

    @Override
    public void result(HttpBaseResponse response1) {
        if (response1 == null) {
            return;
        }
        AgoraAVChatManager.getInstance().setTargetUid(channelId);
        AgoraAVChatManager.getInstance().setNickname(pushBean.getNickname());
        ImCheckResponse response = (ImCheckResponse) response1;
        if (response.getResult() != 1) {
            // -5 sends the invitation with false in place of true. -10011 opens a plain chat with
            // the sender. Other failures show the server message.
            if (response.getResult() == -5) {
                CallInvitationSender.send(uid, type, 0, response.getData(), false, fromType, rtId);
            } else {
                if (response.getResult() == -10011) {
                    SessionHelper.startP2PSession(mainActivity, "" + pushBean.getUid(), null, pushBean.getNickname());
                    return;
                }
                AppUtils.showToast(response1.getMsg());
                return;
            }
        } else {
            // A successful result with no data does nothing.
            if (response.getData() != null) {
                // Calls from "yueliao" vibrate for 500 ms first. A vibration failure is only
                // logged.
                if (fromType != null && fromType.equals("yueliao")) {
                    try {
                        AppUtils.vibrate(AppContext.get(), 500L);
                    } catch (Exception e) {
                        Logger2.getInstance().logException(e);
                    }
                }
                Activity activity = ActivityStack.getTopActivity();

                // Classes are compared by name. On the mission apply screen, the match with the
                // caller is shown there and the invitation waits 1000 ms in CheckResultRunnable.
                if (activity != null && activity.getClass().toString().equals(MissionApplyActivity.class.toString())) {
                    ((MissionApplyActivity) activity).showSuccess(pushBean.getNickname(), pushBean.getTappface());
                    TaskScheduler.postDelayed(new CheckResultRunnable(this, response, activity), 1000);
                } else {
                    CallInvitationSender.send(uid, type, 0, response.getData(), true, fromType, rtId);
                }
                return;
            }
        }
    }

    RechargeResultHandler(MainActivity activity, String targetChannelId, String from, String userId, int callType, String roomTokenId, IMPushBean.PushBean bean) {
        mainActivity = activity;
        channelId = targetChannelId;
        fromType = from;
        uid = userId;
        type = callType;
        rtId = roomTokenId;
        pushBean = bean;
    }
}
