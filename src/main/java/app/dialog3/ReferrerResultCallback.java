/*
 * Handles the server response to the install referrer post, marking the user's report as done so
 * InstallReferrerReporter schedules no more attempts for that uid.
 */
package app.dialog3;

import android.content.Context;

import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.net.BaseJsonHandler;

class ReferrerResultCallback extends BaseJsonHandler<HttpBaseResponse> {
    final Context context;
    final int uid;

    ReferrerResultCallback(Class<HttpBaseResponse> responseClass, boolean reloginOnAuthFailure, Context context, int uid) {
        super(responseClass, reloginOnAuthFailure);
        this.context = context;
        this.uid = uid;
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        // Only a result of 1 counts; a null response or any other result leaves the flag unset, so
        // a later process retries while attempts remain.
        if (response == null || response.getResult() != 1) {
            return;
        }
        context.getSharedPreferences("install_referrer", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("done_" + uid, true)
                .apply();
    }
}
