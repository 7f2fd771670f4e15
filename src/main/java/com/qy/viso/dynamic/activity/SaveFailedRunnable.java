/*
 * Runs on the UI thread after a failed trim: it closes the activity's progress dialog, then toasts
 * the failure text with the error code filled in.
 */
package com.qy.viso.dynamic.activity;

import com.chat.moko.R;

import app.util.AppUtils;

//视频保存失败
class SaveFailedRunnable implements Runnable {
    final TrimSaveListener listener;
    final int errorCode;

    SaveFailedRunnable(TrimSaveListener listener, int errorCode) {
        this.listener = listener;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        this.listener.activity.progressDialog.dismiss();
        AppUtils.toast(String.format(AppUtils.getString(R.string.video_clip_fail), errorCode));
    }
}
