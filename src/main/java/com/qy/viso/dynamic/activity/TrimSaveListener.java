/*
 * Receives the trimmer's callbacks for one trim and routes each one to the activity. Success,
 * failure and progress are wrapped in runnables posted to the UI thread, while cancellation closes
 * the dialog directly. It carries the activity and the final output path, which the success
 * runnable needs to set up the transcode that follows the trim.
 */
package com.qy.viso.dynamic.activity;

import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import logging.Logger2;

//保存裁剪完成的视频
class TrimSaveListener implements PLVideoSaveListener {
    final VideoTrimActivity activity;
    final String outputPath;

    TrimSaveListener(VideoTrimActivity activity, String outputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
    }

    @Override
    public void onSaveVideoSuccess(String path) {
        Logger2.getInstance().info("VideoTrimActivity", "trim：save success: " + path);
        activity.runOnUiThread(new SaveSuccessRunnable(this, path));
    }

    @Override
    public void onSaveVideoFailed(int errorCode) {
        activity.runOnUiThread(new SaveFailedRunnable(this, errorCode));
    }

    @Override
    public void onSaveVideoCanceled() {
        activity.progressDialog.dismiss();
    }

    @Override
    public void onProgressUpdate(float percentage) {
        activity.runOnUiThread(new ProgressRunnable(this, percentage));
    }
}
