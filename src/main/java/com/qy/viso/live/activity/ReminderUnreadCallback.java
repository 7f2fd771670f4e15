/*
 * Pushes reminder unread-count changes into the live room's bottom bar, switching to the UI thread
 * before touching the view.
 */
package com.qy.viso.live.activity;

import android.util.Log;

import com.qy.viso.msg.reminder.ReminderItem;
import com.qy.viso.msg.reminder.ReminderManager;

/**
 * Reminder item unread-count callback.
 */
class ReminderUnreadCallback implements ReminderManager.ReminderListener {
    final LiveRoomActivity liveRoom;

    ReminderUnreadCallback(LiveRoomActivity activity) {
        liveRoom = activity;
    }

    @Override
    public void onReminderChanged(ReminderItem item) {
        Log.d(LiveRoomActivity.TAG3, "xdf unread num " + item.getUnread());
        liveRoom.runOnUiThread(() -> {
            // bottomView may not exist when the change arrives; the count is then dropped, not
            // kept for later.
            if (liveRoom.bottomView != null) {
                liveRoom.bottomView.setUnreadMessageCount(item.getUnread());
            }
        });
    }
}
