/*
 * Builds its layout in code: a padded vertical column holding one TextView that serves as a
 * press-and-hold button. The touch listener drives recording: a press calls start, which writes
 * AAC audio in MPEG-4 to a new cache file through a fresh MediaRecorder. A release, a cancel or
 * the recorder's max-duration event calls finish. The recorder field doubles as the recording
 * flag: finish returns early when it is null, so a failed start or a repeated finish does nothing.
 * Subclasses get each kept take through onRecordComplete.
 */
package com.qy.viso.base.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;

import java.io.File;
import java.io.IOException;

import app.util.AppUtils;

/**
 * Voice introduction recorder: hold the button to record (up to MAX_SECONDS), release to finish.
 * A take shorter than MIN_SECONDS is thrown away; a kept one goes to onRecordComplete with its
 * length in whole seconds, and the dialog closes.
 */
public abstract class UploadDialog extends Dialog {
    /**
     * Takes below this many whole seconds are deleted; a 1.9 s hold truncates to 1 and is dropped.
     */
    static final int MIN_SECONDS = 2;
    /**
     * Given to setMaxDuration as 60000 ms and also used to cap the reported length.
     */
    static final int MAX_SECONDS = 60;

    private final TextView holdButton;
    private MediaRecorder recorder;
    private File file;
    private long startedAt;

    public UploadDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 24 dp in pixels; at density 2.0 this is 48 px, and the button gets half of that above
        // and below.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        holdButton = new TextView(context);
        holdButton.setText(R.string.me_voice_hold);
        holdButton.setGravity(Gravity.CENTER);
        holdButton.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(holdButton);
        setContentView(root);
        bindHold();
    }

    /** Called with the recorded file and its length in seconds. */
    public abstract void onRecordComplete(File file, String duration);

    @SuppressLint("ClickableViewAccessibility")
    private void bindHold() {
        // Returning true for the press is what keeps the release events coming to this view; other
        // actions return false.
        holdButton.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    start();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finish();
                    return true;
                default:
                    return false;
            }
        });
    }

    private void start() {
        // The timestamp in the name gives each take its own file.
        file = new File(getContext().getCacheDir(), "voice_intro_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(MAX_SECONDS * 1000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    finish();
                }
            });
            recorder.prepare();
            recorder.start();
            startedAt = SystemClock.elapsedRealtime();
            holdButton.setText(R.string.me_voice_release);
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            AppUtils.showToast(R.string.me_voice_failed);
        }
    }

    private void finish() {
        if (recorder == null) {
            return;
        }
        // Whole seconds by truncation from elapsedRealtime: a 3.7 s hold becomes 3.
        long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio was written: the take is unusable.
            seconds = 0;
        }
        recorder.release();
        recorder = null;
        holdButton.setText(R.string.me_voice_hold);
        if (seconds < MIN_SECONDS) {
            file.delete();
            AppUtils.showToast(R.string.me_voice_too_short);
            return;
        }
        dismiss();
        // Dismisses before the callback; the length is capped, so a stop measured as 61 s reports
        // 60.
        onRecordComplete(file, String.valueOf(Math.min(seconds, MAX_SECONDS)));
    }
}
