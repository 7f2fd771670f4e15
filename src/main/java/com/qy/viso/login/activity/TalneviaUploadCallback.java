/*
 * Receives FileUploader results for PerfectDataActivity and drives the rest of its sign-up flow
 * through the activity's methods and package-private fields. It holds the activity that started
 * the upload, and each callback works on that instance.
 */
package com.qy.viso.login.activity;

import com.chat.moko.R;
import com.qy.viso.base.view.dialog.DefaultDialog;

import app.talnevia.UploadListenerAdapter;
import app.util.AppUtils;

/**
 * Continues sign-up after the avatar upload. A key is forwarded to submitTalneviaKey. On failure, a
 * dialog's button skips the avatar and still loads the config.
 */
class TalneviaUploadCallback extends UploadListenerAdapter {
    final PerfectDataActivity activity;

    TalneviaUploadCallback(PerfectDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleSuccess(String key) {
        activity.submitTalneviaKey(key);
    }

    @Override
    public void onFailure() {
        TalneviaUploadCallback self = this;
        // The progress dialog opened by submitProfile is still up at this point, so it is closed
        // before the failure dialog appears.
        activity.dismissProgressDialog();

        activity.talneviaFailDialog = new DefaultDialog(activity);
        activity.talneviaFailDialog.setCanceledOnTouchOutside(true);
        activity.talneviaFailDialog.setMessage(AppUtils.getString(R.string.reg_talnevia_fail_tips));
        activity.talneviaFailDialog.setPositiveButton(AppUtils.getString(R.string.ok3), v -> {
            // Checked again at click time, since the dialog can outlive the activity, so nothing
            // runs on a destroyed screen.
            if (!self.activity.destroyed) {
                self.activity.talneviaFailDialog.dismiss();
                self.activity.loadConfigAndEnter();
            }
        });

        if (!activity.destroyed) {
            activity.talneviaFailDialog.show();
        }
    }
}
