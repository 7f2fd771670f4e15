// Stand-in for the NetEase IM SDK (NIM): MsgService, backed by the in-process IM store
// (com.netease.nimlib.local.LocalIm).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** Stores the message for sender and recipient and delivers it to the recipient's observers. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** The logged-in account's sessions, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** Up to limit messages of the logged-in account's session with account, oldest first, skipping the newest offset. */
    InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType, long offset, int limit);

    /** Deletes the logged-in account's messages with account (the other party keeps theirs). */
    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    /** Takes the session with account off the recent contacts until its next message; its messages stay. */
    void deleteRecentContact2(String account, SessionTypeEnum sessionType);

    /** The parser that makes the attachments of custom messages the server sends. */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /** Delivers the notification to the observers of its session's account; nothing is stored. */
    InvocationFuture<Void> sendCustomNotification(CustomNotification notification);
}
