package com.qy.viso.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qy.viso.msg.reminder.ReminderManager;

/**
 * Marks a chat as read outside the chat screen (e.g. the post-likes session once its screen was
 * seen): the IM's unread count of the session is cleared and the app's unread badge drops by the
 * count the session had.
 */
public final class SessionUnreadHelper {

    private SessionUnreadHelper() {
    }

    public static void clearSessionUnread(String account, SessionTypeEnum type, int unreadCount) {
        NIMClient.getService(MsgService.class).clearUnreadCount(account, type);
        if (unreadCount > 0) {
            ReminderManager manager = ReminderManager.getInstance();
            manager.setUnreadCount(Math.max(manager.getUnreadCount() - unreadCount, 0));
        }
    }
}
