package com.netease.nim.uikit.business.session.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.bean.http.RechargeSuccessResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.dialog.PriceTipsDialog;
import app.util.AppUtils;
import ui.LoadingDialog;
import com.qy.viso.msg.constant.ClubMsgTypeEnum;

/**
 * Balance and permission checks the server runs before and during paid calls. Each check posts
 * to the backend and hands the parsed reply (an ImCheckResponse, or null when the request
 * failed) to the listener: result 1 allows the call, -5 / -10008 mean too few coins, -10013 a
 * blocked call, -10011 an expired invitation. Paid chat messages are checked the same way before
 * they are sent (imCheck: 1 allows, -5 too few coins, 12 close friends only) and charged once
 * the IM has taken them (sendMessageKF, answered with a RechargeSuccessResponse).
 */
public class RechargeHelper {

    public interface RechargeResultListener {
        void result(HttpBaseResponse response);
    }

    private RechargeResultListener listener;

    public void setRechargeResultListener(RechargeResultListener listener) {
        this.listener = listener;
    }

    /**
     * Checks that the caller may start a call to uid. A price tip, when given and not turned off
     * by the user ("avchat_price_tips"), is confirmed first; closing it starts no check.
     */
    public void avChatCheck(Context context, final LoadingDialog loading, final String uid,
                            final AgoraAVChatType type, String pricePopup, final String fromType) {
        boolean showTips = (Boolean) UserLoginInfo.getInstance().getSpUtils().get("avchat_price_tips", true);
        if (!TextUtils.isEmpty(pricePopup) && showTips && context instanceof Activity) {
            PriceTipsDialog tips = new PriceTipsDialog(context, pricePopup);
            tips.setOnConfirm(() -> runAvChatCheck(loading, uid, type, fromType));
            tips.show();
            return;
        }
        runAvChatCheck(loading, uid, type, fromType);
    }

    private void runAvChatCheck(LoadingDialog loading, String uid, AgoraAVChatType type, String fromType) {
        HashMap<String, String> params = AppUtils.createParamMap();
        params.put("tuid", uid);
        params.put("type", String.valueOf(type.getValue()));
        if (fromType != null) {
            params.put("from_type", fromType);
        }
        post("/social/im/avchat_check", params, loading);
    }

    /** Checks, from an invitation's rt_id, that the callee may still answer it. */
    public void agoraAVChatReceiveCheck(LoadingDialog loading, String rtId) {
        HashMap<String, String> params = AppUtils.createParamMap();
        params.put("rt_id", rtId);
        post("/social/im/avchat_receive_check", params, loading);
    }

    /** Accepts the ringing call rtId from peerId; the server answers with the callee's balance. */
    public void receiveAVChat(String peerId, AgoraAVChatType type, String roomKey, String rtId) {
        HashMap<String, String> params = AppUtils.createParamMap();
        params.put("tuid", peerId);
        params.put("type", String.valueOf(type.getValue()));
        params.put("rt_id", rtId);
        if (roomKey != null) {
            params.put("from_type", roomKey);
        }
        post("/social/im/avchat_receive", params, null);
    }

    /** Asks whether hanging up now would break a mission; result 1 lets the hangup go on. */
    public void checkMissionBeforeHangup(String rtId) {
        HashMap<String, String> params = AppUtils.createParamMap();
        params.put("rt_id", rtId);
        post("/social/im/hangup_check", params, null);
    }

    /**
     * Settles a connected call: type 3 audio or 4 video, side 1 when this user hung up.
     */
    public void getSessionCost(String peerId, int type, int side, String roomKey, String rtId,
                               String error, int code, int reason) {
        HashMap<String, String> params = AppUtils.createParamMap();
        params.put("tuid", peerId);
        params.put("type", String.valueOf(type));
        params.put("side", String.valueOf(side));
        params.put("rt_id", rtId);
        params.put("reason", error);
        params.put("code", String.valueOf(code));
        params.put("end_event", String.valueOf(reason));
        if (roomKey != null) {
            params.put("from_type", roomKey);
        }
        post("/social/im/session_cost", params, null);
    }

    /** Reports a call that ended before it was answered (refused, cancelled or timed out). */
    public void refuseFastIM(String peerId, AgoraAVChatType type, String roomKey, int duration,
                             String rtId, String error, int code) {
        HashMap<String, String> params = AppUtils.createParamMap();
        params.put("tuid", peerId);
        params.put("type", String.valueOf(type.getValue()));
        params.put("rt_id", rtId);
        params.put("duration", String.valueOf(duration));
        params.put("reason", error);
        params.put("code", String.valueOf(code));
        if (roomKey != null) {
            params.put("from_type", roomKey);
        }
        post("/social/im/avchat_refuse", params, null);
    }

    /**
     * Checks that this user may send message to uid. category is the charge category
     * (getCategory); null takes it from the message. fromType names the screen ("feed" for a post
     * comment).
     */
    public void imCheck(LoadingDialog loading, String uid, String category, IMMessage message, String fromType) {
        HashMap<String, String> params = AppUtils.createParamMap();
        params.put("tuid", uid);
        params.put("category", category != null ? category
                : String.valueOf(getCategory(ClubMsgTypeEnum.getClubMsgTypeEnum(message).getValue())));
        if (fromType != null) {
            params.put("from_type", fromType);
        }
        post("/social/im/im_check", params, loading);
    }

    /** Charges the sent message uuid to uid; the reply carries the sender's coins and levels. */
    public void sendMessageKF(String uid, int category, String uuid, IMMessage message, String fromType) {
        sendMessageKF(uid, category, uuid, message, fromType, null);
    }

    /** As above, for a comment on the post dynamicId. */
    public void sendMessageKF(String uid, int category, String uuid, IMMessage message, String fromType,
                              String dynamicId) {
        HashMap<String, String> params = AppUtils.createParamMap();
        params.put("tuid", uid);
        params.put("category", String.valueOf(category));
        params.put("msgid", uuid);
        if (message != null && message.getContent() != null) {
            params.put("content", message.getContent());
        }
        if (fromType != null) {
            params.put("from_type", fromType);
        }
        if (dynamicId != null) {
            params.put("dynamic_id", dynamicId);
        }
        post("/social/im/im_kf", params, null, RechargeSuccessResponse.class);
    }

    /**
     * The charge category of a message kind (ClubMsgTypeEnum value): 1 text, 2 picture, 3 voice,
     * 4 video, 5 post comment; anything else is charged as text.
     */
    public int getCategory(int clubMsgType) {
        if (clubMsgType == ClubMsgTypeEnum.image.getValue()) {
            return 2;
        }
        if (clubMsgType == ClubMsgTypeEnum.audio.getValue() || clubMsgType == ClubMsgTypeEnum.custom_bar_audio.getValue()) {
            return 3;
        }
        if (clubMsgType == ClubMsgTypeEnum.video.getValue()) {
            return 4;
        }
        if (clubMsgType == ClubMsgTypeEnum.dynamic_comment.getValue()) {
            return 5;
        }
        return 1;
    }

    private void post(String path, HashMap<String, String> params, final LoadingDialog loading) {
        post(path, params, loading, ImCheckResponse.class);
    }

    private <T extends HttpBaseResponse> void post(String path, HashMap<String, String> params,
                                                   final LoadingDialog loading, Class<T> type) {
        if (loading != null) {
            loading.show();
        }
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(path), new RequestParams(params),
                new BaseJsonHandler<T>(type) {
                    @Override
                    public void onSuccess(T response) {
                        dismiss(loading);
                        if (listener != null) {
                            listener.result(response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismiss(loading);
                        if (listener != null) {
                            listener.result(null);
                        }
                    }
                });
    }

    private static void dismiss(LoadingDialog loading) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
