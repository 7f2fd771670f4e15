/*
 * Tells whether the user allows this app's notifications and opens the system screen to change
 * that; the three checks give the same answer.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/** Whether the user allows this app's notifications, and the system screen to change it. */
public final class NotificationPermissionUtils {

    private NotificationPermissionUtils() {
    }

    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Same result as isEnabled.
     */
    public static boolean areNotificationsEnabled(Context context) {
        return isEnabled(context);
    }

    /**
     * Same result as isEnabled.
     */
    public static boolean isNotificationEnabled(Context context) {
        return isEnabled(context);
    }

    /** Opens the app's notification settings (the app details screen on older systems). */
    public static void openNotificationSettings(Context context) {
        Intent intent;
        // From Android O the app's own notification settings page exists; before that only the app
        // details screen does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        // Starting an activity from a context that is not an Activity needs a new task, so
        // services and the application context add the flag.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
