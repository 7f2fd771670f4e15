/*
 * Uploads the device's coordinates to the server for the logged-in user, throttled by a refresh
 * interval and gated on location permission. The public entry points funnel into
 * checkAndRequestLocation, which decides whether to upload zeros, ask for coarse and fine location
 * permission, or take a one-shot fix. The fix arrives in locationListener, which uploads it and
 * stops the client. The upload response can trigger a once-a-day permission prompt, post
 * LocationUploadedEvent or end the session. latitude, longitude, lastRequestTime, needNotify and
 * permissionDenied are instance state shared across these calls.
 */
package app.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.base.view.dialog.PositionPermissionDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.LocationUpdateResponse;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.login.activity.LoginActivity;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import app.event.LocationUploadedEvent;
import app.location.LocationClient;
import logging.Logger2;
import app.login.LoginManager;
import lifecycle.ActivityStack;
import app.util.AppUtils;
import core.AppContext;

public class UpdateLocationHelper {
    /**
     * Last fix from locationListener. It stays 0 until a fix arrives, and a null result uploads
     * these values again.
     */
    private double latitude;
    private double longitude;
    /**
     * Created on first show with that call's context and reused afterwards.
     */
    private PositionPermissionDialog locationDialog;
    /**
     * Set by the nearby prompts. After a successful upload with non-zero coordinates it is cleared
     * and LocationUploadedEvent is posted once.
     */
    private boolean needNotify;
    /**
     * Set when both location permissions are refused. For the life of this instance it blocks the
     * automatic prompt and the daily prompt.
     */
    private boolean permissionDenied;
    // 刷新间隔时间（毫秒）
    private long refreshIntervalMillis = 60 * 60 * 1000; // 默认60分钟，可调整
    
    // 上次请求时间
    private long lastRequestTime = 0;
    
    // 上次请求次数
    private int requestCount = 0;
    
    // 位置监听器
    private LocationClient.LocationListener locationListener = new LocationClient.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // 不处理持续监听的位置更新
        }
        
        @Override
        public void onLocationResult(Location location) {
            // A fix is uploaded only while logged in. A null result uploads the previous
            // coordinates, zeros if there are none yet, and offers the permission dialog on the
            // top activity.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                if (UserLoginInfo.getInstance().isLogin()) {
                    uploadLocation(latitude, longitude);
                }

            } else {
                uploadLocation(latitude, longitude);
                showLocationPermissionDialog(null);
            }
            // The client is stopped after the first result; continuous updates are ignored in
            // onLocationChanged.
            stopLocation();
        }
    };
    
    /**
     * 申请定位一次
     */
    private void requestLocation() {
        Logger2.getInstance().info("UpdateLocationHelper","toGDGetLocation");
        startLocationListening();
    }
    
    private void uploadLocation(double latitude, double longitude) {
        HashMap<String, String> params = AppUtils.createParamMap();
        // Exact zero is sent as "0"; any other value uses Java's double text, so 31.25 becomes
        // "31.25".
        params.put("lat", latitude == 0 ? "0" : latitude + "");
        params.put("lng", longitude == 0 ? "0" : longitude + "");
        
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/passport/location"), new RequestParams(params), new BaseJsonHandler(LocationUpdateResponse.class) {

            // Network failures are dropped and nothing is retried.
            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // latitude and longitude in this handler are the uploaded parameters, not the
                // fields. When the server reports needGps 1 for a zero upload, the daily prompt
                // may run.
                if (response instanceof LocationUpdateResponse) {
                    LocationUpdateResponse locationResponse = (LocationUpdateResponse) response;
                    if (locationResponse.getData() != null && locationResponse.getData().needGps == 1
                            && latitude == 0.0 && longitude == 0.0) {
                        promptLocationOncePerDay();
                    }
                }
                
                if(response.getResult() == 1){
                    // needNotify is cleared before posting, so a second success does not post
                    // again. The event goes out 2.5 s later on the main thread.
                    if(needNotify && latitude != 0.0 && longitude != 0.0){
                        needNotify = false;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> EventBus.getDefault().post(new LocationUploadedEvent()),2500);
                    }

                }

                // 退出登录并跳转登录页
                if (response.getResult() == -16011) {
                    // Server code -16011 ends the session. The top activity, if any, is replaced by
                    // the login page, which receives the server message as "msg_tips".
                    LoginManager.getInstance().logout();
                    Activity currentActivity = ActivityStack.getTopActivity();
                    if (currentActivity != null) {
                        ActivityStack.removeActivity(currentActivity);
                        Intent intent = new Intent(currentActivity, LoginActivity.class);
                        intent.putExtra("msg_tips", response.getMsg());
                        currentActivity.startActivity(intent);
                        currentActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.page_alpha_out);
                        currentActivity.finish();
                    }
                }
            }
        });
    }
    
    /**
     * 停止定位
     */
    private void stopLocation() {
        LocationClient.getInstance(AppContext.get()).stop();
    }

    /**
     * force skips the interval check. silent skips the male no-permission shortcut and the
     * once-per-user prompt gate, and makes a denial show the permission dialog. notifyOnSuccess
     * arms needNotify before the permission request.
     */
    private void checkAndRequestLocation(boolean force, Context context, boolean silent, boolean notifyOnSuccess) {
        if (!UserLoginInfo.getInstance().isLogin()) {
            return;
        }
        // Sex 1 takes a separate path. Without permission it uploads zeros at most once per
        // interval and is never prompted here; with permission and not silent it locates directly.
        boolean isMale = UserLoginInfo.getInstance().getSex() == 1;
        if (!silent && isMale && !checkLocationPermission(context)) {
            // With the default interval of 3,600,000 ms, a call 20 minutes after the last request
            // uploads nothing unless force is set.
            if (force || TimeUtil.currentTimeMillis() - lastRequestTime >= refreshIntervalMillis) {
                lastRequestTime = TimeUtil.currentTimeMillis();
                uploadLocation(0, 0);
            }
            return;
        }

        // lastRequestTime starts at 0, so the first call passes this check.
        if (!force && TimeUtil.currentTimeMillis() - lastRequestTime < refreshIntervalMillis) {
            return;
        }

        boolean hasPermission = checkLocationPermission(context);
        if (!silent && !hasPermission && context != null) {
            // The flag lives in persisted preferences per uid, so this automatic prompt is reached
            // once per user. Later calls, or any call after a denial, upload zeros instead.
            SharedPreferences gdPref = context.getApplicationContext().getSharedPreferences("gps_country", Context.MODE_PRIVATE);
            String askKey = "auto_asked_" + UserLoginInfo.getInstance().getUid();
            boolean askedThisSession = gdPref.getBoolean(askKey, false);
            if (askedThisSession || permissionDenied) {
                lastRequestTime = TimeUtil.currentTimeMillis();
                uploadLocation(0, 0);
                return;
            }
            gdPref.edit().putBoolean(askKey, true).apply();
        }

        // Captured for the callbacks: after a denial the dialog is shown only for silent callers.
        boolean notify = !silent;

        requestCount = 0;
        // The timestamp is set before locating, so the interval counts from the attempt, not from
        // a successful upload.
        lastRequestTime = TimeUtil.currentTimeMillis();
        if (!silent && isMale && hasPermission) {
            requestLocation();
            return;
        }
        if (notifyOnSuccess) {
            needNotify = true;
        }
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                Logger2.getInstance().info("UpdateLocationHelper", "AndPermissionCheck onSucceed");
                requestLocation();
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                Logger2.getInstance().error("UpdateLocationHelper", "AndPermissionCheck onFailed");
                // Coarse permission alone is enough to locate, for example when only fine location
                // is refused.
                if (hasCoarseLocationPermission(context)) {
                    requestLocation();
                    return;
                }
                // On full denial, the denial is remembered, the pending event is dropped, and
                // zeros are still uploaded.
                permissionDenied = true;
                needNotify = false;
                uploadLocation(0, 0);
                if (!notify) {
                    showLocationPermissionDialog(context);
                }
            }

        }).checkPermission(context, 100, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean hasCoarseLocationPermission(Context context) {
        // Falls back to the application context when none is given.
        Context ctx = context != null ? context : AppContext.get();
        return ctx != null && ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Context context) {
        return checkLocationPermission(context);
    }

    private static boolean checkLocationPermission(Context context) {
        Context ctx = context;
        if (ctx == null) {
            ctx = AppContext.get();
        }
        if (ctx == null) {
            return false;
        }
        boolean fine = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either permission counts as granted.
        return fine || coarse;
    }

    /**
     * Exceptions from starting the client are logged and swallowed.
     */
    private void startLocationListening() {
        try {
            LocationClient.getInstance(AppContext.get()).start(locationListener);
        } catch (Exception e) {
            Logger2.getInstance().error("UpdateLocationHelper","-------------------Exception------------------" + e);
        }
    }

    private void promptLocationOncePerDay() {
        Activity activity = ActivityStack.getTopActivity();
        // Skips when there is no live top activity, when permission is already granted, or when
        // this instance recorded a denial.
        if (activity == null || activity.isFinishing() || checkLocationPermission(activity) || permissionDenied) {
            return;
        }
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("gps_country", Context.MODE_PRIVATE);
        String key = "last_ask_" + UserLoginInfo.getInstance().getUid();
        // Uses the system clock rather than TimeUtil. The timestamp is stored before asking, so
        // even a refused prompt waits a full day (86,400,000 ms).
        long now = System.currentTimeMillis();
        long last = preferences.getLong(key, 0);
        if (now - last < 24 * 60 * 60 * 1000) {
            return;
        }
        preferences.edit().putLong(key, now).apply();
        // Forced and silent, so neither the interval nor the once-per-user gate applies, and no
        // event is armed.
        checkAndRequestLocation(true, activity, true, false);
    }
    
    private void showLocationPermissionDialog(Context context) {
        // Always passes true, so only the "position_permission" flag is consulted.
        showLocationDialog(true, context == null ? ActivityStack.getTopActivity() : context);
    }

    private void showLocationDialog(boolean isMaleAnchor, Context context) {
        // Each flag defaults to true and is set false once the dialog shows, so the dialog appears
        // at most once per flag.
        if (isMaleAnchor ? (boolean) UserLoginInfo.getInstance().getSpUtils().get("position_permission", true) : (boolean) UserLoginInfo.getInstance().getSpUtils().get("position_permission_live_nearby", true)) {
            if (locationDialog == null) {
                locationDialog = new PositionPermissionDialog(context);
            }
            if (!locationDialog.isShowing()) {
                locationDialog.show();
                if (isMaleAnchor) {
                    UserLoginInfo.getInstance().getSpUtils().put("position_permission", false);
                } else {
                    UserLoginInfo.getInstance().getSpUtils().put("position_permission_live_nearby", false);
                }
            }
        }
    }

    /**
     * 更新位置信息（受刷新间隔限制）
     * @param force 是否强制更新，无论上次请求时间
     * @param context 上下文
     */
    public void updateLocation(boolean force, Context context) {
        checkAndRequestLocation(force, context, false, false);
    }

    public void promptNearbyLocation(Context context) {
        Context ctx = context != null ? context : AppContext.get();
        if (ctx == null || checkLocationPermission(ctx)) {
            return;
        }
        // A separate "gps_nearby" store, keyed per uid, limits this prompt to once per 24 hours.
        // The request is forced and silent, and it arms the event for a successful non-zero
        // upload.
        SharedPreferences preferences = ctx.getApplicationContext().getSharedPreferences("gps_nearby", Context.MODE_PRIVATE);
        String key = "ask_" + UserLoginInfo.getInstance().getUid();
        long now = System.currentTimeMillis();
        long last = preferences.getLong(key, 0);
        if (now - last < 24 * 60 * 60 * 1000) {
            return;
        }
        preferences.edit().putLong(key, now).apply();
        checkAndRequestLocation(true, context, true, true);
    }

    public void requestLocationIfNeeded(Context context) {
        Context ctx = context != null ? context : AppContext.get();
        if (ctx == null || checkLocationPermission(ctx)) {
            return;
        }
        // The same request as promptNearbyLocation, but with no daily limit.
        checkAndRequestLocation(true, context, true, true);
    }
    
    /**
     * 设置刷新间隔（单位：秒）
     * @param intervalSeconds 间隔时间（秒）
     */
    public void setRefreshInterval(long intervalSeconds) {
        // Non-positive values are ignored; 300 seconds becomes 300,000 ms.
        if (intervalSeconds > 0) {
            this.refreshIntervalMillis = intervalSeconds * 1000;
        }
    }
}
