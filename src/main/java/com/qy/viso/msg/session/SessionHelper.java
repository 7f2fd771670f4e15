package com.qy.viso.msg.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chat.moko.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.AVChatAction;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.qy.viso.msg.session.extension.AVChatCustomAttachment;
import com.qy.viso.msg.session.extension.BQMMDongTuAttachment;
import com.qy.viso.msg.session.extension.DynamicCommentAttachment;
import com.qy.viso.msg.session.extension.DynamicGiftAttachment;
import com.qy.viso.msg.session.extension.GiftAttachment;
import com.qy.viso.msg.session.viewholder.MsgViewHolderAVChatCustom;
import com.qy.viso.msg.session.viewholder.MsgViewHolderBQMMDongTu;
import com.qy.viso.msg.session.viewholder.MsgViewHolderDynamicComment;
import com.qy.viso.msg.session.viewholder.MsgViewHolderDynamicGift;
import com.qy.viso.msg.session.viewholder.MsgViewHolderGift;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.ImCheckResponse;

import app.chat.JumpRouter;
import app.prefs.LoveClubPrefs;
import app.util.AppUtils;
import call.CallInvitationSender;
import ui.LoadingDialog;

/**
 * Opens 1:1 chats. The chat screen is P2PDialogMessageActivity; its intent carries the extras its
 * start method writes (account, nickName and the optional anchor message). The call members
 * (startCall, startAVCall, startAVChat, startSession with a type) run the server's balance check
 * for a 1:1 call and, when it passes, send the invitation and open the call screen.
 */
public class SessionHelper {

    private static final String P2P_ACTIVITY =
            "com.netease.nim.uikit.business.session.activity.P2PDialogMessageActivity";

    /** The intent that opens the chat with account; name is the title until the profile loads. */
    public static Intent getSessionIntent(Context context, String account, IMMessage anchor, String name) {
        Intent intent = new Intent().setClassName(context, P2P_ACTIVITY);
        intent.putExtra("account", account);
        intent.putExtra("nickName", name);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent createSessionIntent(Context context, String account, IMMessage anchor, String name) {
        return getSessionIntent(context, account, anchor, name);
    }

    public static void startP2PSession(Context context, String account, IMMessage anchor, String name) {
        context.startActivity(getSessionIntent(context, account, anchor, name));
    }

    public static void startSession(Context context, String account, IMMessage anchor, String name) {
        startP2PSession(context, account, anchor, name);
    }

    public static void startChat(Context context, String account, IMMessage anchor, String name) {
        startP2PSession(context, account, anchor, name);
    }

    /** The set-up of a 1:1 chat: its input bar offers a voice call and a video call. */
    public static SessionCustomization getCustomization() {
        SessionCustomization customization = new SessionCustomization();
        customization.actions = new java.util.ArrayList<>();
        customization.actions.add(new AVChatAction(AgoraAVChatType.AUDIO));
        customization.actions.add(new AVChatAction(AgoraAVChatType.VIDEO));
        return customization;
    }

    /** Tells the chat list which view holder shows each of the app's custom messages. */
    public static void registerViewHolders() {
        MsgAdapter.register(AVChatCustomAttachment.class, MsgViewHolderAVChatCustom.class);
        MsgAdapter.register(BQMMDongTuAttachment.class, MsgViewHolderBQMMDongTu.class);
        MsgAdapter.register(DynamicCommentAttachment.class, MsgViewHolderDynamicComment.class);
        // The post gift before the plain gift, whose class it extends.
        MsgAdapter.register(DynamicGiftAttachment.class, MsgViewHolderDynamicGift.class);
        MsgAdapter.register(GiftAttachment.class, MsgViewHolderGift.class);
    }

    /** Deletes this account's messages with the contact. */
    public static void clearChatRecord(String account) {
        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
    }

    /**
     * Calls account. The type follows the peer's last known setting: audio when the peer only
     * takes voice calls (LoveClubPrefs.isOtherUserVideoAuth), video otherwise.
     */
    public static void startCall(Context context, String account, IMMessage anchor, String name) {
        startCall(context, account, anchor, name,
                LoveClubPrefs.isOtherUserVideoAuth() ? AgoraAVChatType.AUDIO : AgoraAVChatType.VIDEO);
    }

    /**
     * Checks with the server that this user may call account (coins, blocks); result 1 sends the
     * invitation and opens the call screen, -5 / -10008 lead to the recharge offer, -10013 shows
     * the server's notice, any other result its message.
     */
    public static void startCall(Context context, final String account, IMMessage anchor, String name,
                                 final AgoraAVChatType type) {
        if (context == null || account == null || type == null) {
            return;
        }
        AgoraAVChatManager manager = AgoraAVChatManager.getInstance();
        manager.setTargetUid(account);
        manager.setNickname(name);
        final Context ctx = context;
        final LoadingDialog loading = context instanceof Activity ? new LoadingDialog(context) : null;
        RechargeHelper helper = new RechargeHelper();
        helper.setRechargeResultListener(response -> onCallCheck(ctx, account, type, response));
        helper.avChatCheck(context, loading, account, type, null, null);
    }

    public static void startAVCall(Context context, String account, IMMessage anchor, String name,
                                   AgoraAVChatType type) {
        startCall(context, account, anchor, name, type);
    }

    public static void startAVChat(Context context, String account, IMMessage anchor, String name,
                                   AgoraAVChatType type) {
        startCall(context, account, anchor, name, type);
    }

    public static void startSession(Context context, String account, IMMessage anchor, String name,
                                    AgoraAVChatType type) {
        startCall(context, account, anchor, name, type);
    }

    private static void onCallCheck(Context context, String account, AgoraAVChatType type,
                                    com.qy.viso.common.net.HttpBaseResponse response) {
        if (response == null) {
            AppUtils.showToastRes(R.string.fail_to_net);
            return;
        }
        int result = response.getResult();
        if (result == 1) {
            ImCheckResponse check = (ImCheckResponse) response;
            if (check.getData() != null) {
                CallInvitationSender.send(account, type.getValue(), CallInvitationSender.MODE_OUTGOING,
                        check.getData(), null);
            }
        } else if (result == -5) {
            JumpRouter.showInsufficientCoinDialog();
        } else if ((result == -10008 || result == -10013) && context instanceof Activity) {
            final DefaultDialog dialog = new DefaultDialog(context);
            dialog.setMessage(response.getMsg());
            if (result == -10008) {
                dialog.setPositiveButton(AppUtils.getString(R.string.pay), v -> {
                    dialog.dismiss();
                    JumpRouter.showInsufficientCoinDialog();
                });
                dialog.setNegativeButton(AppUtils.getString(R.string.cancel), v -> dialog.dismiss());
            } else {
                dialog.setPositiveButton(AppUtils.getString(R.string.iknow), v -> dialog.dismiss());
            }
            dialog.show();
        } else {
            AppUtils.showToast(response.getMsg());
        }
    }
}
