/*
 * Runs on the UI thread once the trim is saved and starts the second stage: it closes the dialog,
 * builds a transcoder from the trimmed file to the listener's output path, and starts transcoding.
 */
package com.qy.viso.dynamic.activity;

import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;

import logging.Logger2;

//视频保存成功
class SaveSuccessRunnable implements Runnable {
    final TrimSaveListener listener;
    final String path;

    SaveSuccessRunnable(TrimSaveListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void run() {
        // A failure while closing the dialog is only logged, so the transcode below still starts.
        try {
            this.listener.activity.progressDialog.dismiss();
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }

        this.listener.activity.transcoder = new PLShortVideoTranscoder(this.listener.activity, this.path, this.listener.outputPath);
        this.listener.activity.startTranscode();
    }
}
