/*
 * Runs a full-width, bottom-anchored window that lets the user send one first text, gift or call
 * to a stranger identified by the "receiverId" intent extra. onCreate sizes the window, builds a
 * P2P Container and an InputPanel that calls back into this activity as its ModuleProxy, then
 * starts fetchSweetLevel, which fills energyQMDBean from the server. Text sends, calls and gifts
 * all stop with an error toast until energyQMDBean is set. A text goes straight to the NIM SDK
 * when the cached coin, intimacy and private-message values allow it; otherwise imCheck runs on
 * the server first. A successful send or gift calls sendMsgSuccess, which returns RESULT_OK and
 * closes the window.
 */
package com.qy.viso.msg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.bean.http.RechargeSuccessResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.view.CloseFriendDialog;
import com.qy.viso.msg.constant.ClubMsgTypeEnum;
import com.qy.viso.msg.session.SessionHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gift.GiftDialog2;
import gift.GiftHelper;
import fa.DialogFactory;
import ui.LoadingDialog;
import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import app.util.AppUtils;
import app.util.ErrorMessages;

/**
 * 陌生人卡片私聊
 */
public class IMStrangerCardMsgActivity extends BaseActivity implements ModuleProxy {
    /**
     * P2P session context for receiverId, created in onCreate and handed to the InputPanel.
     */
    private Container container;
    private SessionCustomization sessionCustomization;
    private InputPanel inputPanel;
    /**
     * Stays null until the chat_room request returns result 1 with data; every send, call and gift
     * path checks it first.
     */
    private EnergyQMDBean energyQMDBean;
    /**
     * One helper is shared by the server check and the post-send report; sendMessage and
     * deliverMessage each set a fresh result listener on it immediately before their own request.
     */
    private RechargeHelper rechargeHelper;

    /**
     * Read from the intent and may be null or empty, in which case fetchSweetLevel never runs and
     * energyQMDBean stays null.
     */
    private String receiverId;
    private String nickname;

    @Override
    protected void initImmersionBar() {
    }

    @Override
    protected boolean isPortrait() {
        return false;
    }

    @Override
    public void coinOrBeanTips(int o_coin, int o_bean) {
    }

    @Override
    public void setAudioPlayMode() {
    }

    /**
     * Returns false only when energyQMDBean is missing; otherwise it returns true at once, even on
     * the check path, where the server's verdict arrives later through the listener.
     */
    @Override
    public boolean sendMessage(final IMMessage message, final File pic) {
        if(energyQMDBean == null) {
            AppUtils.showToast(ErrorMessages.getErrorMessage(4));
            return false;
        }
        // 金币、亲密度和私信权限都满足时直接发送，否则先向服务端校验
        if (energyQMDBean.getCoin() < 1000 || energyQMDBean.getSweetLevel() < 1 || energyQMDBean.getPrivateMsg() != 1) {
            // The loading dialog is handed to imCheck together with receiverId and the message.
            final LoadingDialog loadingDialog = DialogFactory.showLoading(this, getString(R.string.send_loading), true);
            rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse response) {
                    // A null response is treated as a network failure, and the typed text is
                    // cleared even though nothing was sent.
                    if (response == null) {
                        inputPanel.clearInputText();
                        AppUtils.showToast(R.string.network_unstable);
                        return;
                    }
                    // On result 1 the cached coin is replaced only by a non-negative _mycoin, so a
                    // value of -1 leaves it unchanged. The message then goes out the same way as
                    // on the direct path.
                    if (response.getResult() == 1) {
                        ImCheckResponse o = (ImCheckResponse) response;
                        if (o.getData() != null && o.getData().get_mycoin() >= 0) {
                            energyQMDBean.setCoin(o.getData().get_mycoin());
                        }

                        configMessageDelivery(message);
                        deliverMessage(message);
                    } else if (response.getResult() == -5) {
                        JumpRouter.showInsufficientCoinDialog();
                    } else if(response.getResult() == 12) {
                        new CloseFriendDialog(new WeakReference<>(IMStrangerCardMsgActivity.this), receiverId, 2, new CloseFriendDialog.CloseFriendCallback() {
                            @Override
                            public void onCloseFriendAdded() {
                                AppUtils.showToast(R.string.congrats_become_close_friend);
                            }
                        }).show();
                    } else if (response.getResult() == 20) {
                        final DefaultDialog dialog = new DefaultDialog(IMStrangerCardMsgActivity.this);
                        dialog.setMessage(AppUtils.getString(R.string.verify_required_before_chat));
                        dialog.setPositiveButton(AppUtils.getString(R.string.go_verify), view -> {
                            dialog.dismiss();
                        });
                        dialog.setNegativeButton(AppUtils.getString(R.string.cancel), view -> dialog.dismiss());
                        dialog.show();
                    } else if (response.getResult() == -10013) {
                        final DefaultDialog dialog = new DefaultDialog(IMStrangerCardMsgActivity.this);
                        dialog.setMessage(response.getMsg());
                        dialog.setPositiveButton(AppUtils.getString(R.string.iknow), view -> {
                            dialog.dismiss();
                        });
                        dialog.show();
                    } else {
                        AppUtils.showToast(response.getMsg());
                    }
                }
            });
            // The listener must be set before this call so the response reaches the handler above
            // rather than an older one.
            rechargeHelper.imCheck(loadingDialog,
                    receiverId,
                    null,
                    message,
                    null);
        } else {
            // Direct path with no server round trip; push and roaming are switched off before
            // delivery, as on the checked path.
            configMessageDelivery(message);
            deliverMessage(message);
        }
        return true;
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks are refused while the input panel is recording audio.
        return !inputPanel.isRecording();
    }


    @Override
    public void onInputPanelExpand() {

    }

    /**
     * The back key and the finish_view tap both go through finish, so they also get the
     * slide-to-bottom exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityTransitions.exitToBottom(this);
    }

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Without a window the method returns before any field is set, so container, inputPanel
        // and rechargeHelper stay null.
        if(window == null) return;
        window.setContentView(R.layout.im_stranger_card_msg_layout);

        // Full width, content height and bottom gravity make the window sit as a sheet at the
        // bottom of the screen; touching outside it closes it.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height =  WindowManager.LayoutParams.WRAP_CONTENT;

        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        setFinishOnTouchOutside(true);

        findViewById(R.id.finish_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rechargeHelper = new RechargeHelper();

        receiverId = getIntent().getStringExtra("receiverId");
        nickname = getIntent().getStringExtra("nickname");

        // The customization must be loaded before the InputPanel is built, because buildActions
        // reads its actions during construction.
        sessionCustomization = SessionHelper.getCustomization();
        container =  new Container(this, receiverId, SessionTypeEnum.P2P, this);
        View rootView = findViewById(R.id.im_stranger_card_msg_layout);
        // The background is removed from the editTextMessage view, while the view with id
        // messageActivityBottomLayout is painted white.
        View messageActivityBottomLayout = rootView.findViewById(R.id.editTextMessage);
        messageActivityBottomLayout.setBackground(null);
        rootView.findViewById(R.id.messageActivityBottomLayout).setBackgroundColor( ContextCompat.getColor(this, R.color.white));
        inputPanel = new InputPanel( container, rootView, buildActions(), this);
        inputPanel.setCustomization(null);
        // The request is asynchronous, so the panel is usable before energyQMDBean arrives; sends
        // made in that gap get the error-4 toast.
        fetchSweetLevel();
        inputPanel.switchToTextLayout(true);
    }

    /**
     * 获取亲密度等信息
     */
    private void fetchSweetLevel() {
        // The uid is compared as a string by appending an empty string. Chatting with oneself, or
        // having no receiver, leaves energyQMDBean null, which blocks all sends.
        if (TextUtils.isEmpty(receiverId) || receiverId.equals(UserLoginInfo.getInstance().getUid() + "")) {
            // 自己不能与自己聊天
            return;
        }
        Map<String, String> map = AppUtils.createParams();
        map.put("tuid", receiverId);
        RequestParams params = new RequestParams(map);
        // Posts tuid to /social/im/chat_room. Only result 1 with non-null data is stored, and the
        // gift area is refreshed with the returned intimacy level; other results leave the state
        // as it was.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/im/chat_room"), params, new BaseJsonHandler(EnergyQMDResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult() == 1) {
                    EnergyQMDResponse o = (EnergyQMDResponse) response;
                    if (o.getData() != null) {
                        energyQMDBean = o.getData();
                        // 更新礼物区域
                        inputPanel.updateSweetGifts( energyQMDBean.getSweetLevel() );
                    }
                }

            }
        });
    }


    /**
     * Returns a new list holding the customization's actions, or an empty list when there is no
     * customization or it has no actions.
     */
    protected List buildActions() {
        List actions = new ArrayList<>();

        if (sessionCustomization != null && sessionCustomization.actions != null) {
            actions.addAll(sessionCustomization.actions);
        }

        return actions;
    }

    /**
     * Called just before deliverMessage on both send paths, so every message from this window is
     * sent with push and roaming disabled.
     */
    public void configMessageDelivery(IMMessage message) {
        /*
         * 配置发送陌生人消息是否推送
         */
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false; // 是否推送
        config.enableRoaming = false; // 是否漫游
        message.setConfig(config);
    }
    public void deliverMessage(IMMessage message) {
        // The input is cleared before the SDK call, so a failed send does not restore the text.
        inputPanel.clearInputText();
        // The bubble is added using the cached energyQMDBean, which the send paths have already
        // checked for null.
        MessageContentHelper.addBubble(energyQMDBean, message);
        // The second argument is the SDK's resend flag; false sends this as a new message.
        NIMClient.getService(MsgService.class).sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // After the SDK accepts the message, the server is told about it through
                        // sendMessageKF. The category is derived from the message's club type, and
                        // the message uuid is passed along.
                        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                            @Override
                            public void result(HttpBaseResponse response) {
                                if (response == null) {
                                    AppUtils.showToast(getString(R.string.fail_to_net));
                                    return;
                                }
                                if (energyQMDBean == null) {
                                    AppUtils.showToast(ErrorMessages.getErrorMessage(4));
                                    return;
                                }
                                RechargeSuccessResponse rsp = (RechargeSuccessResponse) response;
                                // The result code is only checked when data is present, so a
                                // response with null data shows nothing.
                                if (rsp.getData() != null) {
                                    updateEnergyQMDBeanCoin(rsp.getData().get_mycoin());
                                    if (rsp.getResult() != 1) {
                                        AppUtils.showToast(response.getMsg());
                                        return;
                                    }
                                }

                            }
                        });
                        rechargeHelper.sendMessageKF(receiverId, rechargeHelper.getCategory(ClubMsgTypeEnum.getClubMsgTypeEnum(message).getValue()),  message.getUuid(), message, null);
                        // The window closes as soon as the report is issued; it does not wait for
                        // the listener above.
                        sendMsgSuccess(true);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 7101 means the receiver has blocked the sender; every other failure
                        // code, and any exception, shows the generic network message.
                        if (code == 7101) {
                            AppUtils.showToast(R.string.blocked_cannot_chat);
                        } else {
                            AppUtils.showToast(R.string.network_unstable);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        AppUtils.showToast(R.string.network_unstable);
                    }
                });
    }

    /**
     * Left empty, so coin values from the send and gift responses are not written back into
     * energyQMDBean.
     */
    @Override
    public void updateEnergyQMDBeanCoin(int coin) {

    }

    /**
     * Lets the input panel read the cached intimacy data; returns null before fetchSweetLevel
     * succeeds.
     */
    @Override
    public EnergyQMDBean getIMEnergyQMDBean() {
        return energyQMDBean;
    }

    /**
     * Sets RESULT_OK with an empty intent and closes; the success toast appears only when the flag
     * is true.
     */
    @Override
    public void sendMsgSuccess(boolean isShowSuccessTIP) {
        if(isShowSuccessTIP) AppUtils.showToast(R.string.sent_successfully);

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void startAudioVideoCall(AgoraAVChatType chatType) {
        if(energyQMDBean == null) {
            AppUtils.showToast(ErrorMessages.getErrorMessage(4));
            return;
        }
        // Starts the call with the nickname from the intent, then closes this window without a
        // toast.
        SessionHelper.startCall(this, receiverId, null, nickname, chatType);
        sendMsgSuccess(false);
    }

    /**
     * Posts touid, giftId and giftNum to /social/gift/send and adds from=bag only for backpack
     * gifts.
     */
    private void sendGift(String giftId, int giftNum, int coins, String giftName, boolean isPackage) {
        Map<String, String> params = AppUtils.createParams();
        params.put("touid", receiverId);
        params.put("giftId", giftId);
        params.put("giftNum", "" + giftNum);
        if (isPackage) {
            params.put("from", "bag");
        }
        final LoadingDialog loadingDialog = DialogFactory.showLoading(this, getString(R.string.send_loading), false);

        ApiClient.post(ApiDomains.buildApiUrl("/social/gift/send"), new RequestParams(params), new BaseJsonHandler(IMSendGiftNewResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The loading dialog is dismissed first on both success and failure, before any
                // result branch runs.
                DialogFactory.dismissLoading(loadingDialog);
                if (response.getResult() == 1) {
                    IMSendGiftNewResponse rsp = (IMSendGiftNewResponse) response;
                    if(energyQMDBean == null) {
                        AppUtils.showToast(ErrorMessages.getErrorMessage(4));
                        return;
                    }
                    // For a backpack gift, isim == 1 switches to a video call and closes the
                    // window without the gift toast. Otherwise the backpack entry is updated with
                    // the returned id and remaining count.
                    if (isPackage) {
                        if(rsp.getData().getIsim() == 1) {
                            startAudioVideoCall(AgoraAVChatType.VIDEO);
                            return;
                        }
                        if(inputPanel != null)
                            inputPanel.updateBackpack(rsp.getData().getId(), rsp.getData().get_num());
                    }

                    // A normal gift ends with the success toast and a RESULT_OK close.
                    updateEnergyQMDBeanCoin(rsp.getData().get_mycoin());
                    sendMsgSuccess(true);

                } else if (response.getResult() == -5) {
                    JumpRouter.showInsufficientCoinDialog();
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
            @Override
            public void onFailure(Throwable exception) {
                DialogFactory.dismissLoading(loadingDialog);
                AppUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }

    @Override
    public void sendGiftMessage(String giftId, int giftNum, int coins, String giftName, boolean isPackage) {
        if(energyQMDBean == null) {
            AppUtils.showToast(ErrorMessages.getErrorMessage(4));
            return;
        }
        // Kept so the anonymous listener below can pass the activity itself, since this inside the
        // listener refers to the listener.
        final IMStrangerCardMsgActivity activity = this;
        GiftHelper.GiftCheckResult result = GiftHelper.check(this, true, giftNum * coins);
        if (result.needsConfirm()) {
            new GiftDialog2(this, result.getContent(), giftName, giftNum, new GiftDialog2.GiftOkListener() {
                @Override
                public void GiftOkClick(boolean toggle) {
                    // When the dialog's toggle is set, the confirmation preference is saved as
                    // true before the gift is sent.
                    if (toggle) {
                        GiftHelper.saveConfirmPreference(activity, true);
                    }
                    sendGift(giftId, giftNum, coins, giftName, isPackage);
                }
            }).show();
        } else {
            sendGift(giftId, giftNum, coins, giftName, isPackage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the input panel so that actions it launched can handle their
        // replies.
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate returned early and the input panel was
        // never built.
        if(inputPanel!=null) inputPanel.hideInputKeyBord();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
