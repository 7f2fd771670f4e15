// Stand-in for AndPermission 1.x (com.yanzhenjie.permission.AndPermission): checks runtime
// permissions (the overlay permission through Settings.canDrawOverlays), starts permission requests
// and builds the rationale and go-to-settings dialogs.
package com.yanzhenjie.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static boolean hasPermission(Context context, String... permissions) {
        return denied(context, permissions).isEmpty();
    }

    public static boolean hasPermission(Context context, List<String> permissions) {
        return hasPermission(context, permissions.toArray(new String[0]));
    }

    static List<String> denied(Context context, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String p : permissions) {
            boolean granted = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(p)
                    ? Settings.canDrawOverlays(context)
                    : ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(p);
            }
        }
        return denied;
    }

    public static Request with(Context context) {
        return new Request(context);
    }


    public static RationaleDialog rationaleDialog(Context context, Rationale rationale) {
        return new RationaleDialog(context, rationale);
    }

    public static SettingDialog defaultSettingDialog(Context context) {
        return new SettingDialog(context, -1);
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }
}
