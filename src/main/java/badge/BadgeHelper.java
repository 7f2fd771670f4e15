package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count on the app's launcher icon through the badge broadcast that launchers
 * supporting icon badges listen for (launchers without badge support ignore it).
 */
public final class BadgeHelper {

    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private BadgeHelper() {
    }

    public static void setCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public static void clearCount(Context context) {
        setCount(context, 0);
    }
}
