package com.qy.viso.msg.reminder;

/** The unread-message reminder handed to the listeners: its count. */
public class ReminderItem {
    private final int unread;

    public ReminderItem(int unread) {
        this.unread = unread;
    }

    public int getUnread() {
        return unread;
    }
}
