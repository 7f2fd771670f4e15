package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.qy.viso.utils.protocols.protoConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system screen where the user grants this app's permissions (such as showing pop-ups
 * from the background): the vendor's permission editor on Xiaomi, Huawei and Meizu, else the
 * app's details page in Settings.
 */
public class ActivityLauncher {

    private final Activity activity;

    public ActivityLauncher(Activity activity) {
        this.activity = activity;
    }

    /** Starts the first of the candidate screens that exists, for a result with the given code. */
    public void launch(int requestCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        for (Intent intent : candidates(activity.getPackageName())) {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, requestCode);
                return;
            }
        }
    }

    private static List<Intent> candidates(String packageName) {
        List<Intent> intents = new ArrayList<>();
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("xiaomi")) {
            for (String editor : new String[]{protoConstants.MIMU_89_CLASS, protoConstants.MIMU_567_CLASS}) {
                intents.add(new Intent(protoConstants.MIMU_ACTION)
                        .setClassName(protoConstants.MIMU_PACKAGE, editor)
                        .putExtra(protoConstants.MIMU_EXTRA, packageName));
            }
        } else if (maker.contains("huawei")) {
            intents.add(new Intent().setComponent(
                    new ComponentName(protoConstants.HUAWEI_PACKAGE, protoConstants.HUAWEI_CLASS)));
        } else if (maker.contains("meizu")) {
            intents.add(new Intent(protoConstants.MEIZU_ACTION).putExtra("packageName", packageName));
        }
        intents.add(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse(protoConstants.PACKAGE_COLON + packageName)));
        return intents;
    }
}
