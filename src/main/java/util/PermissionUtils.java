package util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Permission checks the framework has no public call for. "Start in background" (pop-up
 * activities from the background) is a MIUI app op (10021); other systems have no such switch,
 * so there it counts as granted.
 */
public final class PermissionUtils {

    public static final PermissionUtils INSTANCE = new PermissionUtils();

    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    private PermissionUtils() {
    }

    public boolean canPopBackground(Context context) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) check.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Binder.getCallingUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // No such op on this build: nothing blocks background pop-ups.
            return true;
        }
    }
}
