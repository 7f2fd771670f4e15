/*
 * Runs on the UI thread for each trim progress callback and shows the fraction as a whole percent
 * on the activity's dialog, so 0.427 shows 42.
 */
package com.qy.viso.dynamic.activity;

//更新裁剪进度
class ProgressRunnable implements Runnable {
    final TrimSaveListener listener;
    final float percentage;

    ProgressRunnable(TrimSaveListener listener, float percentage) {
        this.listener = listener;
        this.percentage = percentage;
    }

    @Override
    public void run() {
        this.listener.activity.progressDialog.updateProgress((int) (percentage * 100.0F));
    }
}
