/*
 * Wraps AndPermission runtime permission requests and reports the outcome through the listener
 * given at construction. checkPermission goes straight to onSucceed when all permissions are
 * already held. Otherwise it starts a request whose callbacks both re-check the actual grant
 * state, then call onSucceed or onFailed whichever library callback fired. The overlay permission
 * is judged either through AppOpsManager by reflection or through PermissionChecker. When the
 * listener's onFailed throws, a message asks the user to grant the permission by hand.
 */
package com.netease.nim.uikit.support.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import com.chat.moko.R;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import com.yanzhenjie.permission.PermissionListener;

import checker.PermissionChecker;

public class AndPermissionCheck {
    /**
     * Called without a null check, so the constructor must receive a non-null listener.
     */
    private AndPermissionCheckListener listener;

    public AndPermissionCheck(AndPermissionCheckListener listener){
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // getDeclaredMethod searches only the class resolved from the instance's runtime name,
            // not its superclasses.
            Class clazz = Class.forName(manager.getClass().getName());
            Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            Object ret = method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            //调用checkOp方法
            int property =(Integer) ret;
            Log.e("399", " property: " + property);
            if (AppOpsManager.MODE_ALLOWED == (Integer) ret) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测悬浮窗权限判断
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isFloatWindowOpAllowed(Context context) {
        // Passes the fixed op code 24 to checkOp.
        return checkOp(context, 24);
    }

    /**
     * A weak reference, so this object does not keep the Context alive; only
     * checkSystemAlertWindowPermission sets it.
     */
    private WeakReference<Context> context;

    /**
     * 跳转到悬浮窗弹窗权限界面
     */
    private void toAndPermissionCheckSystemAlertWindow(Context context,int requestCode) {
        try {
            final Context appContext = context;
            final int code = requestCode;
            final  List<String> handlerPermissions = new ArrayList<>();
            handlerPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);

            if(AndPermission.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)){   //先判断有没有悬浮窗权限
                listener.onSucceed(requestCode,handlerPermissions);
                return;
            }

            AndPermission.with(context)
                    .requestCode(requestCode)
                    .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                    .callback(new PermissionListener() {
                        @Override
                        public void onFailed(int requestCode, List<String> deniedPermissions) {
                            // The library's denied list is ignored; the listener always gets the
                            // single-entry SYSTEM_ALERT_WINDOW list.
                            if (isFloatWindowOpAllowed(appContext)) {
                                listener.onSucceed(requestCode, handlerPermissions);
                            }else{
                                try {
                                    listener.onFailed(requestCode, handlerPermissions);
                                }catch(Exception e){
                                    AppUtils.showMessage(R.string.permission_open_by_hand);
                                }
                            }
                        }

                        @Override
                        public void onSucceed(int requestCode, List<String> deniedPermissions) {
                                    if (isFloatWindowOpAllowed(appContext)) {
                                        listener.onSucceed(requestCode, handlerPermissions);
                                    }else{
                                        try {
                                            listener.onFailed(requestCode, handlerPermissions);
                                        }catch(Exception e){
                                            AppUtils.showMessage(R.string.permission_open_by_hand);
                                        }
                                    }
                        }
                    })
                    .rationale((requestCode1, rationale) -> {
                            if (isFloatWindowOpAllowed(appContext)) {
                                listener.onSucceed(code, handlerPermissions);
                            }else{
                                AndPermission.rationaleDialog(context, rationale)
                                        .show();
                            }
                    })
                    .start();
        }catch(Exception e){
            //如果权限权限不能跳转到详情，就弹窗提示
            AndPermission.defaultSettingDialog(context)
                    .setTitle(AppUtils.getString(R.string.friendly_reminder))
                    .setMessage(AppUtils.getString(R.string.float_window_permission))
                    .setPositiveButton(AppUtils.getString(R.string.go_to_setting))
                    .show();
        }

    }

    /**
     * Copies the varargs into the list that the listener receives on both outcomes, so it always
     * gets the full requested set, not the library's granted or denied subset.
     */
    public void checkPermission(Context context, int requestCode, String... permissions) {

        final  List<String> handlerPermissions = new ArrayList<>();
        for (String p:permissions) {
            handlerPermissions.add(p);
        }

        if(AndPermission.hasPermission(context, permissions)){   //先判断有没有权限
            listener.onSucceed(requestCode,handlerPermissions);
            return;
        }

        // Both callbacks check the whole set again with hasPermission; e.g. if camera and
        // microphone are requested and hasPermission reports false, onFailed receives both names.
        AndPermission.with(context).requestCode(requestCode).permission(permissions).callback(new PermissionListener() {
            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                if(AndPermission.hasPermission(context, permissions)){   //先判断有没有权限
                    listener.onSucceed(requestCode,handlerPermissions);
                }else{
                    try {
                        listener.onFailed(requestCode,handlerPermissions);
                    }catch(Exception e){
                        AppUtils.showMessage(R.string.permission_open_by_hand);
                    }
                }
            }

            @Override
            public void onSucceed(int requestCode, List<String> deniedPermissions) {
                if(AndPermission.hasPermission(context, permissions)){   //先判断有没有权限
                    listener.onSucceed(requestCode,handlerPermissions);
                }else{
                    try {
                        listener.onFailed(requestCode,handlerPermissions);
                    }catch(Exception e){
                        AppUtils.showMessage(R.string.permission_open_by_hand);
                    }
                }
            }
        }).rationale((requestCode1, rationale) -> AndPermission.rationaleDialog(context, rationale).show()).start();
    }

    /**
     * Stores a weak reference and asks PermissionChecker; the listener is called only when that
     * check passes, with a one-item SYSTEM_ALERT_WINDOW list.
     */
    public void checkSystemAlertWindowPermission(Context context, int requestCode){
        List<String> list = new ArrayList<String>();
        this.context = new WeakReference<Context>(context);
        list.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        PermissionChecker checker = PermissionChecker.getInstance();
        if(checker.checkFloatWindowPermission(this.context.get())){
            listener.onSucceed(requestCode, list);
        }
    }

    public interface AndPermissionCheckListener {
        void onSucceed(int requestCode, List<String> grantedPermissions);
        /**
         * May throw; each caller in this class catches the exception and shows the
         * manual-permission message.
         */
        void onFailed(int requestCode, List<String> deniedPermissions) throws Exception;
    }
}
