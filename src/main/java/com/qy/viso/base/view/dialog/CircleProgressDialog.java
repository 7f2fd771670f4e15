/*
 * Shows a non-cancelable circular progress bar with a caption. Callers set the caption and show
 * the dialog through showMessage, then push values with updateProgress. The bar only moves
 * forward, and every show resets it to 0. When progress reaches 100 and the caption still matches
 * the uploading string, the caption switches to the publishing string.
 */
package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.AppUtils;

import com.chat.moko.R;
import com.qy.viso.base.view.CustomCircleProgressBar;

import logging.Logger2;

public class CircleProgressDialog extends Dialog {

    private Context context;

    private TextView progressText;

    private CustomCircleProgressBar progressBar;

    public CircleProgressDialog(Context context) {
        super(context, R.style.msDialogTheme);

        this.context = context;
        // Neither back nor an outside touch closes the dialog, so its owner must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        window.setContentView(R.layout.dialog_circle_progress);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        progressBar = (CustomCircleProgressBar) findViewById(R.id.dialog_circle_progressbar);
        progressText = (TextView) findViewById(R.id.dialog_circle_progressbar_text);
        progressBar.setProgress(0);
    }

    public void showMessage(String message) {
        progressText.setText(message);
        try {
            this.show();
        } catch (Exception e) {
            // A failure in show is logged instead of propagating to the caller, and the dialog
            // simply stays hidden.
            Logger2.getInstance().logException(e);
        }
    }

    public void updateProgress(int progress) {
        // Values not above the current progress are ignored, so 40 after 60 leaves the bar at 60.
        // Because 100 must be strictly greater, the caption check runs at most once per show.
        if (progress > progressBar.getProgress()) {
            progressBar.setProgress(progress);
            if (progress == 100) {
                // Posted to the text view, so the caption change runs on the UI thread after this
                // progress update.
                progressText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressText.getText().equals(AppUtils.getString(R.string.uploading))) {
                            progressText.setText(AppUtils.getString(R.string.publishing));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The reset comes after showing, so a reused dialog starts from 0 each time.
        progressBar.setProgress(0);
    }
}
