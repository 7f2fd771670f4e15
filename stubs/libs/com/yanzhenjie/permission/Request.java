// Stand-in for AndPermission 1.x (com.yanzhenjie.permission.Request): one runtime permission request.
// start() reports success at once when everything is granted; otherwise (after the rationale, if one
// is set and the user refused before) it asks the system through a headless fragment of the
// FragmentActivity and reports the outcome to the callback. Without such an activity it can't ask,
// and reports the missing permissions as denied.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Request {

    private static final String FRAGMENT_TAG = "com.yanzhenjie.permission.request";

    private final Context context;
    private int requestCode;
    private String[] permissions = new String[0];
    private PermissionListener callback;
    private RationaleListener rationaleListener;

    Request(Context context) {
        this.context = context;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Request callback(PermissionListener callback) {
        this.callback = callback;
        return this;
    }

    public Request rationale(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public void start() {
        final List<String> denied = AndPermission.denied(context, permissions);
        if (denied.isEmpty()) {
            if (callback != null) {
                callback.onSucceed(requestCode, Arrays.asList(permissions));
            }
            return;
        }
        // If the context does not unwrap to a FragmentActivity (an application or service context,
        // or a plain Activity), this stub reports the missing permissions as denied at once,
        // unlike the library, which asks for them from its own permission activity.
        final FragmentActivity activity = fragmentActivity(context);
        if (activity == null) {
            fail(denied);
            return;
        }
        boolean explain = false;
        for (String p : denied) {
            explain |= activity.shouldShowRequestPermissionRationale(p);
        }
        if (explain && rationaleListener != null) {
            rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                @Override
                public void cancel() {
                    fail(denied);
                }

                @Override
                public void resume() {
                    ask(activity);
                }
            });
        } else {
            ask(activity);
        }
    }

    private void fail(List<String> denied) {
        if (callback != null) {
            callback.onFailed(requestCode, denied);
        }
    }

    private void ask(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.pending.add(this);
        fragment.requestPermissions(permissions, fragment.pending.size() - 1 & 0xff);
    }

    void onResult(String[] asked, int[] grantResults) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < asked.length; i++) {
            boolean ok = i < grantResults.length && grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(asked[i]);
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onSucceed(requestCode, granted);
        } else {
            callback.onFailed(requestCode, denied);
        }
    }

    private static FragmentActivity fragmentActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            if (context instanceof Activity) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Headless fragment that receives the system's answer and hands it to the waiting request. */
    public static class RequestFragment extends Fragment {
        final List<Request> pending = new ArrayList<Request>();

        @Override
        public void onRequestPermissionsResult(int code, String[] asked, int[] grantResults) {
            int index = code & 0xff;
            if (index < pending.size() && pending.get(index) != null) {
                Request request = pending.get(index);
                pending.set(index, null);
                request.onResult(asked, grantResults);
            }
        }
    }
}
