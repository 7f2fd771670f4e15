package com.qy.viso.msg.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Opens 1:1 chats. The chat screen is P2PDialogMessageActivity; its intent carries the extras its
 * start method writes (account, nickName and the optional anchor message).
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

    /** Deletes this account's messages with the contact. */
    public static void clearChatRecord(String account) {
        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
    }
}
