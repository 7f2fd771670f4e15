/*
 * Handles the server reply to a password change sent from UpdatePasswordActivity, and clears that
 * screen's progress dialog first in both outcomes. A result of 1 opens a dialog with the server
 * message, and its OK button logs the user out and closes the screen. Any other result, or a
 * network failure, only shows a toast.
 */
package com.qy.viso.login.activity;

import com.chat.moko.R;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import app.util.AppUtils;

class PasswordChangeCallback extends BaseJsonHandler {
    final UpdatePasswordActivity activity;

    PasswordChangeCallback(UpdatePasswordActivity activity, Class responseType) {
        super(responseType);
        this.activity = activity;
    }

    @Override
    public void onFailure(Throwable error) {
        activity.dismissProgressDialog();
        AppUtils.showToast(R.string.fail_to_net);
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        activity.dismissProgressDialog();
        if (response.getResult() == 1) {
            final DefaultDialog dialog = new DefaultDialog(activity);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage(response.getMsg());

            // Order matters here: the dialog is closed first, then onClickQuit logs out and opens
            // the login screen, and only then does this screen finish.
            dialog.setPositiveButton(AppUtils.getString(R.string.ok3), v -> {
                dialog.dismiss();
                activity.onClickQuit();
                activity.finish();
            });
            dialog.show();
        } else {
            AppUtils.showToast(response.getMsg());
        }
    }
}
