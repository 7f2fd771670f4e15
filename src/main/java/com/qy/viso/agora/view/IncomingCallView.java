/*
 * Posts and cancels a high-priority, ongoing call notification whose tap and full-screen intent
 * open AgoraChatCallActivity. show builds the channel, intent and text and stores the application
 * context. hide uses that stored context to cancel the same notification id, so it can run without
 * a context of its own.
 */
package com.qy.viso.agora.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.chat.moko.R;
import com.qy.viso.agora.activity.AgoraChatCallActivity;

import app.util.AppUtils;

/**
 * The heads-up notice of a ringing incoming call: tapping it opens the call screen. It is taken
 * down when the call connects or ends.
 */
public final class IncomingCallView {
    private static final String CHANNEL_ID = "incoming_call";
    /**
     * Every show uses this one id, so a new incoming call replaces the earlier notice instead of
     * adding one.
     */
    private static final int NOTIFICATION_ID = 0x1c4;
    private static Context shownIn;

    private IncomingCallView() {
    }

    public static synchronized void show(Context context, String caller, boolean video) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; on older versions the builder's priority
            // stands in for the channel importance.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    AppUtils.getString(R.string.call_incoming_title), NotificationManager.IMPORTANCE_HIGH));
        }
        // NEW_TASK lets the activity start from a non-activity context, such as a service or the
        // application.
        Intent intent = new Intent(context, AgoraChatCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = String.format(AppUtils.getString(video ? R.string.call_incoming_video : R.string.call_incoming_audio), caller);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_chat_phone)
                .setContentTitle(AppUtils.getString(R.string.call_incoming_title))
                .setContentText(text)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(open)
                .setFullScreenIntent(open, true)
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        // The application context is kept instead of the caller's, so a short-lived screen is not
        // held and hide still works after it closes.
        shownIn = context.getApplicationContext();
    }

    public static synchronized void hide() {
        // A hide without an earlier show, or a second hide, does nothing.
        if (shownIn == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) shownIn.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        shownIn = null;
    }
}
