/*
 * Sends the installed version code to the update-check endpoint and, when the reply reports
 * success with a higher version code, shows the update dialog on the given activity. The reply
 * arrives asynchronously, so the activity is checked again before the dialog is shown. Failures
 * are only logged, with no retry and no message to the user.
 */
package upgrade;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.http.CheckUpdateResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;

import java.util.Map;

import app.dialog2.NewVersionDialog;
import app.util.AppUtils;

/**
 * Asks the server (/cfg/checkUpdate) whether a version newer than the installed one exists and,
 * if so, shows NewVersionDialog with its notes; a forced update cannot be dismissed.
 */
public class AppVersionChecker {

    private static final String TAG = "AppVersionChecker";

    public void check(final Activity activity) {
        final long installed = installedVersionCode(activity);
        Map<String, String> params = AppUtils.newParamMap();
        params.put("vc", String.valueOf(installed));
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/checkUpdate"), new RequestParams(params),
                new BaseJsonHandler<CheckUpdateResponse>(CheckUpdateResponse.class, false) {
                    @Override
                    public void onSuccess(CheckUpdateResponse response) {
                        CheckUpdateResponse.CheckUpdate data = response.getData();
                        // Stays silent unless the result code is 1, data is present and the
                        // server's version code is strictly greater than the installed one. An
                        // equal code shows nothing.
                        if (response.getResult() != 1 || data == null || data.getVc() <= installed) {
                            return;
                        }
                        // The reply can arrive after the user has left the screen, and a dialog
                        // needs a live activity window.
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        // Null tips are passed as an empty string. A force value of exactly 1
                        // makes it a forced update; any other value does not.
                        new NewVersionDialog(activity).showUpdate(data.getVersion(),
                                data.getTips() == null ? "" : data.getTips(), String.valueOf(data.getVc()),
                                data.getForce() == 1);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.d(TAG, "version check failed", error);
                    }
                });
    }

    private static long installedVersionCode(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // From Android P on, the long version code is read; older systems only have the int
            // versionCode.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, 0 is sent as the installed version, so any positive
            // server version code counts as newer.
            return 0;
        }
    }
}
