// Stand-in for the permission checker that ships with AndPermission 1.x (checker.PermissionChecker):
// tells whether the app may draw over other apps.
package checker;

import android.content.Context;
import android.provider.Settings;

public final class PermissionChecker {
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    private PermissionChecker() {
    }

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    /** True when the overlay (float window) permission is granted. */
    public boolean checkFloatWindowPermission(Context context) {
        return context != null && Settings.canDrawOverlays(context);
    }
}
