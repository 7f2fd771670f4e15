package com.netease.nim.uikit.business.session.helper;

/**
 * The unread count of the user's P2P chats (the main screen counts it from the recent contacts),
 * kept for the screens that show it.
 */
public final class SystemMessageUnreadManager {
    private static final SystemMessageUnreadManager INSTANCE = new SystemMessageUnreadManager();

    private int sysMsgUnreadCount;

    private SystemMessageUnreadManager() {
    }

    public static SystemMessageUnreadManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    public synchronized void setSysMsgUnreadCount(int count) {
        sysMsgUnreadCount = count;
    }
}
