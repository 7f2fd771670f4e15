/*
 * Builds a two-button confirmation and, on confirm, posts the close-friend request. The outcome
 * reaches the caller only through the callback on success, or through a toast otherwise. The
 * dialog is dismissed before the request goes out, so the network answer never touches it.
 * addCloseFriend is static, so its response handler holds no reference to the dialog instance.
 */
package com.qy.viso.me.view;

import android.app.Activity;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.util.AppUtils;

/**
 * Shown when the server answers a message or comment check with "close friends only" (result
 * 12): offers to become close friends with uid. Confirming asks the server
 * (/social/friend/close_add, type says where the offer came from); on success the callback runs.
 */
public class CloseFriendDialog extends DefaultDialog {

    /**
     * Runs only on a server result of 1. A null callback is allowed and makes success silent.
     */
    public interface CloseFriendCallback {
        void onCloseFriendAdded();
    }

    public CloseFriendDialog(WeakReference<? extends Activity> activityRef, final String uid, final int type,
                             final CloseFriendCallback callback) {
        // The dialog is built on whatever activity the weak reference holds at construction time.
        // The reference itself is not kept by this class.
        super(activityRef.get());
        setCanceledOnTouchOutside(true);
        setMessage(AppUtils.getString(R.string.im_close_friend_tip));
        setNegativeButton(AppUtils.getString(R.string.cancel), v -> dismiss());
        setPositiveButton(AppUtils.getString(R.string.im_close_friend_add), v -> {
            // Dismissing first means the dialog is gone before the request starts, whatever its
            // outcome.
            dismiss();
            addCloseFriend(uid, type, callback);
        });
    }

    private static void addCloseFriend(String uid, int type, final CloseFriendCallback callback) {
        HashMap<String, String> params = AppUtils.createParamMap();
        params.put("tuid", uid);
        // type is sent as its decimal string, e.g. 3 becomes "3", next to the target uid in tuid.
        params.put("type", String.valueOf(type));
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/friend/close_add"), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Only result 1 counts as added. Any other result shows the server's msg
                        // as a toast and skips the callback.
                        if (response.getResult() == 1) {
                            if (callback != null) {
                                callback.onCloseFriendAdded();
                            }
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A transport failure shows a generic network-failure toast, and the
                        // callback is not run.
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }
}
