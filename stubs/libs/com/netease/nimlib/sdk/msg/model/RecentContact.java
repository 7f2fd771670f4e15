// Stand-in for the NetEase IM SDK (NIM): RecentContact, one session of the logged-in account, kept by
// the in-process IM store.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    /** The sender of the session's latest message. */
    String getFromAccount();

    SessionTypeEnum getSessionType();

    int getUnreadCount();

    String getRecentMessageId();

    String getContent();

    long getTime();
}
