/*
 * Drives the call screen's bottom bar of cancel and accept buttons while a call is ringing.
 * updateForState picks the layout and price tips by state, then requests the chat room info. That
 * request fills roomInfo asynchronously, so roomInfo stays null until a request succeeds, and
 * checkBalanceAndCall depends on it. In charge mode 100 the cancel button closes the screen, and
 * the accept button switches to mode 0, resets, and starts a paid video call through the balance
 * check. In any other mode the two buttons reject, cancel or accept a real call.
 * CallBottomRechargeListener reads and writes roomInfo, dialog and cancelReceiveLayout directly.
 */
package com.qy.viso.agora.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.rxbus2.RxBus;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.agora.helper.AVChatFromType;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatState;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.Map;

import fa.DialogFactory;
import ui.LoadingDialog;
import app.util.AppUtils;
import app.util.ErrorMessages;
import app.util.StoragePaths;
import call.CallInvitationSender;
import call.CallManager;
import app.analytics.AnalyticsEvents;

public class CallBottomView implements View.OnClickListener {

    /**
     * Left package-private because CallBottomRechargeListener uses its context to build dialogs.
     */
    ViewGroup cancelReceiveLayout;

    private View receiveLayout;
    private View cancelButton;
    private TextView cancelText;
    private View receiveButton;
    private TextView cancelTips;
    private TextView receiveTips;
    private TextView couponDesc;

    private RechargeHelper rechargeHelper = new RechargeHelper();
    /**
     * Set when this view is built, not when the call connects; onClick compares it against
     * StoragePaths.maxDuration in seconds.
     */
    private long callStartTime;
    /**
     * Filled by requestChatRoom on a result of 1, and its coin is updated by
     * CallBottomRechargeListener.
     */
    EnergyQMDBean roomInfo;
    /**
     * Created lazily and kept by CallBottomRechargeListener so that repeated -10008 results reuse
     * one dialog.
     */
    DefaultDialog dialog;

    public CallBottomView(View rootView) {
        cancelReceiveLayout = rootView.findViewById(R.id.agora_avchat_bottom_receive_cancel);
        receiveLayout = rootView.findViewById(R.id.agora_avchat_bottom_receive);
        cancelButton = rootView.findViewById(R.id.agora_avchat_bottom_cancel_btn);
        cancelText = rootView.findViewById(R.id.agora_avchat_bottom_cancel_text);
        receiveButton = rootView.findViewById(R.id.agora_avchat_bottom_receive_btn);

        cancelTips = rootView.findViewById(R.id.agora_avchat_bottom_cancel_tips);
        receiveTips = rootView.findViewById(R.id.agora_avchat_bottom_receive_tips);

        couponDesc = rootView.findViewById(R.id.call_coupon_desc);

        cancelButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
        callStartTime = System.currentTimeMillis();
    }

    private void requestChatRoom() {
        Map params = AppUtils.createParamMap();
        params.put("tuid", AgoraAVChatManager.getInstance().getExtraInfo());
        // A failure or a result other than 1 leaves roomInfo at its previous value, which may
        // still be null.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/im/chat_room"), new RequestParams(params), new BaseJsonHandler(EnergyQMDResponse.class) {
            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    EnergyQMDResponse data = (EnergyQMDResponse) response;
                    roomInfo = data.getData();
                }
            }
        });
    }

    private void logLiveEvent(String event) {
        try {
            Map params = AppUtils.createParamMap();
            params.put("tuid", AgoraAVChatManager.getInstance().getExtraInfo());
            params.put("event", event);
            ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/im/live_event_log"), new RequestParams(params), new BaseJsonHandler(IMGiftBeanResponse.class) {
                @Override
                public void onFailure(Throwable e) {
                    Log.e("getLiveEventLog", "getLiveEventLog onFailure");
                }

                @Override
                public void onSuccess(HttpBaseResponse response) {
                    Log.e("getLiveEventLog", "getLiveEventLog onSuccess");
                    // A successful log ends the hosting activity, and the cast assumes the
                    // layout's context is an Activity. A failure only logs and leaves the screen
                    // open.
                    if (receiveLayout != null) {
                        Activity activity = (Activity) receiveLayout.getContext();
                        activity.finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBottomVisibility(int visible) {
        cancelReceiveLayout.setVisibility(visible);
    }

    /**
     * The price text goes under the cancel button for outgoing calls and under the accept button
     * for incoming ones. A null or empty price hides it, and the unused side is set INVISIBLE
     * rather than GONE so the layout keeps its spacing.
     */
    private void updateTips(boolean isOuting) {

        String chargeCoupons = AgoraAVChatManager.getInstance().getPriceText();
        if (isOuting) {
            receiveTips.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(chargeCoupons)) {
                cancelTips.setText(chargeCoupons);
                cancelTips.setVisibility(View.VISIBLE);
            } else {
                cancelTips.setVisibility(View.INVISIBLE);
            }
        } else {
            cancelTips.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(chargeCoupons)) {
                receiveTips.setText(chargeCoupons);
                receiveTips.setVisibility(View.VISIBLE);
            } else {
                receiveTips.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateForState(AgoraAVChatState state) {
        if (state == AgoraAVChatState.OUTGOING_AUDIO_CALLING || state == AgoraAVChatState.OUTGOING_VIDEO_CALLING) {
            AVChatFromType fromType = CallInvitationSender.getFromType(AgoraAVChatManager.getInstance().getRoomKey());
            if (fromType == AVChatFromType.Mission) {
                setBottomVisibility(View.GONE);
            } else {
                setBottomVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.GONE);
                updateTips(true);
            }
        } else if (state == AgoraAVChatState.INCOMING_AUDIO_CALLING || state == AgoraAVChatState.INCOMING_VIDEO_CALLING) {
            AVChatFromType fromType = CallInvitationSender.getFromType(AgoraAVChatManager.getInstance().getRoomKey());
            if (fromType == AVChatFromType.Mission) {
                setBottomVisibility(View.GONE);
                // A Mission-sourced incoming call is accepted automatically by passing the accept
                // button to onClick, without the bar ever being shown.
                onClick(receiveButton);
            } else {
                setBottomVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.VISIBLE);
                updateTips(false);
                cancelText.setText(AppUtils.getString(R.string.hangup));
            }
        } else {
            setBottomVisibility(View.GONE);
        }
        // Runs for every state, including those that hide the bar, so roomInfo is re-requested on
        // each state change.
        requestChatRoom();
    }
    public void checkBalanceAndCall(final AgoraAVChatType avType) {
        if (NetworkUtil.isNetAvailable(cancelReceiveLayout.getContext())) {
            // A null roomInfo means requestChatRoom has not yet succeeded, so error message 2 is
            // shown and no balance check starts.
            if (roomInfo == null) {
                AppUtils.showToast(ErrorMessages.getErrorMessage(2));
                return;
            }
            // Each call replaces the previous listener with one that carries the requested chat
            // type, and the price passed is the video price whatever avType is.
            rechargeHelper.setRechargeResultListener(new CallBottomRechargeListener(this,avType));
            final LoadingDialog loadingDialog = DialogFactory.createLoading(cancelReceiveLayout.getContext(), AppUtils.getString(R.string.loading1), false);
            rechargeHelper.avChatCheck(cancelReceiveLayout.getContext(), loadingDialog,
                    AgoraAVChatManager.getInstance().getExtraInfo(), avType, roomInfo.getPrice_video(), null);
        } else {
            AppUtils.showToast(R.string.fail_to_net);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.agora_avchat_bottom_cancel_btn) {
            // In charge mode 100, inside AgoraChatCallActivity the activity's hangUpCall runs;
            // elsewhere logLiveEvent("2") is sent, and the activity closes once it succeeds.
            if (AgoraAVChatManager.getInstance().getChargeModeValue() == 100) {
                if (receiveLayout != null && receiveLayout.getContext() instanceof AgoraChatCallActivity) {
                    AgoraChatCallActivity callActivity = (AgoraChatCallActivity) receiveLayout.getContext();
                    callActivity.hangUpCall();
                } else {
                    logLiveEvent("2");
                }
            } else {
                // Reject versus cancel is decided by the accept layout being visible. Outgoing
                // calls hide it, incoming calls show it.
                if (receiveLayout.getVisibility() == View.VISIBLE) { // 拒绝
                    // A getSex() of 1 selects its reason string and code 22, and any other value
                    // selects the other string and code 21.
                    AgoraAVChatManager.getInstance()
                            .hangupUnknown(true,
                                    UserLoginInfo.getInstance().getSex() == 1 ? " 男拒绝接听" : "女拒绝接听",
                                    UserLoginInfo.getInstance().getSex() == 1 ? 22 : 21);
                } else {
                    // Same pattern as the reject branch: sex 1 gives code 27, and any other value
                    // gives 28.
                    AgoraAVChatManager.getInstance()
                            .hangupUnknown(true,
                                    UserLoginInfo.getInstance().getSex() == 1 ? " 男取消去电" : "女取消去电",
                                    UserLoginInfo.getInstance().getSex() == 1 ? 27 : 28);
                    // The event fires only for sex 1 and only when more than maxDuration seconds
                    // have passed since construction. For example, with maxDuration 30 a cancel 31
                    // s after the view was built posts event 102, while one at 30 s does not.
                    if (UserLoginInfo.getInstance().getSex() == 1 && (System.currentTimeMillis() - callStartTime) > StoragePaths.maxDuration * 1000L) {
                        RxBus.getDefault().post(new EventEntity(102));
                    }
                }
            }
            // Logged for every cancel-button path, including both charge-mode-100 branches.
            AnalyticsEvents.logLabelEvent("analy_chart_hungup_type", "refuse_cancel");
        } else if (id == R.id.agora_avchat_bottom_receive_btn) {
            // 接听
            if (AgoraAVChatManager.getInstance().getChargeModeValue() == 100) {
                Log.e(" CallType ", " CallType 模拟通话 接听 去拨打 ");
                // The order is fixed: the mode is set to 0, then the call is reset, then the
                // balance check starts a VIDEO call whatever the incoming type was.
                AgoraAVChatManager.getInstance().setChargeMode(0);
                Log.e("AgoraAVChatManager","模拟通话 接听 去拨打");
                AgoraAVChatManager.getInstance().resetCall();
                this.checkBalanceAndCall(AgoraAVChatType.VIDEO);
            } else {
                // The CallManager is marked busy before the manager accepts the call.
                CallManager.getInstance().setBusy(true);
                AgoraAVChatManager.getInstance().receiveAVChat();
            }
        }
    }
}
