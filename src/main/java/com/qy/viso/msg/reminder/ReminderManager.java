package com.qy.viso.msg.reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the unread message count and tells the registered screens (main tab badge, live room bar)
 * each time it is set.
 */
public final class ReminderManager {
    private static final ReminderManager INSTANCE = new ReminderManager();

    private final List<ReminderListener> listeners = new ArrayList<>();
    private int unreadCount;

    /** Told of every new unread count. */
    public interface ReminderListener {
        void onReminderChanged(ReminderItem item);
    }

    private ReminderManager() {
    }

    public static ReminderManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        List<ReminderListener> copy;
        synchronized (this) {
            unreadCount = count;
            copy = new ArrayList<>(listeners);
        }
        ReminderItem item = new ReminderItem(count);
        for (ReminderListener listener : copy) {
            listener.onReminderChanged(item);
        }
    }

    public synchronized void registerListener(ReminderListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(ReminderListener listener) {
        listeners.remove(listener);
    }
}
