// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.ImageFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Records sections by time alone (there is no camera): it reports ready once resumed, then hands
 * blank preview frames to the preview listener at 30 fps until paused, reports each section's
 * start, length so far (with each frame), stop and length, completion at the maximum duration,
 * and concatSections writes the output file with a few bytes for each section.
 */
public class PLShortVideoRecorder {
    static final int ERROR_NO_VIDEO_TRACK = -4;
    private static final long FRAME_INTERVAL_MS = 1000L / 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Long> sections = new ArrayList<>();
    private PLRecordStateListener stateListener;
    private PLCameraPreviewListener previewListener;
    private int previewWidth;
    private int previewHeight;
    private byte[] previewFrame;
    private PLCameraSetting cameraSetting;
    private PLRecordSetting recordSetting;
    private boolean prepared;
    private boolean ready;
    private long sectionStart = -1L;
    private final Runnable maxDurationReached = () -> {
        if (endSection()) {
            postState(PLRecordStateListener::onRecordCompleted);
        }
    };
    private final Runnable nextPreviewFrame = new Runnable() {
        @Override
        public void run() {
            if (!ready) {
                return;
            }
            if (previewListener != null) {
                // Each frame here is the same blank buffer with rotation 0, where the library
                // passes camera data.
                previewListener.onPreviewFrame(previewFrame, previewWidth, previewHeight, 0, ImageFormat.NV21,
                        SystemClock.uptimeMillis() * 1000000L);
            }
            reportSectionRecording();
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    /**
     * Only the camera and record settings are read here, and nothing is drawn to the preview view;
     * the library opens the camera, microphone and encoders with the other settings.
     */
    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        PLFaceBeautySetting faceBeautySetting, PLRecordSetting recordSetting) {
        this.cameraSetting = cameraSetting;
        this.recordSetting = recordSetting;
        // 4:3 frames of the preview level's height, NV21 (12 bits a pixel)
        previewHeight = cameraSetting.previewSizeLevel == PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1200P ? 1200 : 720;
        previewWidth = previewHeight * 4 / 3;
        previewFrame = new byte[previewWidth * previewHeight * 3 / 2];
        prepared = true;
    }

    public void setRecordStateListener(PLRecordStateListener listener) {
        stateListener = listener;
    }

    public void setCameraPreviewListener(PLCameraPreviewListener listener) {
        previewListener = listener;
    }

    /**
     * The listener is dropped in this stub, so onSurfaceCreated and onDrawFrame are never called;
     * the library calls it on its GL thread for each preview frame.
     */
    public void setVideoFilterListener(PLVideoFilterListener listener) {
    }

    public void resume() {
        if (prepared && !ready) {
            ready = true;
            postState(PLRecordStateListener::onReady);
            handler.post(nextPreviewFrame);
        }
    }

    public void pause() {
        endSection();
        ready = false;
        handler.removeCallbacks(nextPreviewFrame);
    }

    public void switchCamera() {
        if (cameraSetting != null) {
            cameraSetting.setCameraId(cameraSetting.cameraId == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT
                    ? PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK : PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
        }
    }

    public synchronized boolean beginSection() {
        long remaining = recordSetting.maxRecordDuration - totalDuration();
        if (!ready || sectionStart >= 0 || remaining <= 0) {
            return false;
        }
        sectionStart = SystemClock.uptimeMillis();
        handler.postDelayed(maxDurationReached, remaining);
        postState(PLRecordStateListener::onRecordStarted);
        return true;
    }

    public synchronized boolean endSection() {
        if (sectionStart < 0) {
            return false;
        }
        handler.removeCallbacks(maxDurationReached);
        long length = Math.min(SystemClock.uptimeMillis() - sectionStart, recordSetting.maxRecordDuration - totalDuration());
        sectionStart = -1L;
        sections.add(length);
        long total = totalDuration();
        int count = sections.size();
        postState(l -> {
            l.onRecordStopped();
            l.onSectionIncreased(length, total, count);
        });
        return true;
    }

    public synchronized boolean deleteLastSection() {
        if (sectionStart >= 0 || sections.isEmpty()) {
            return false;
        }
        long length = sections.remove(sections.size() - 1);
        long total = totalDuration();
        int count = sections.size();
        postState(l -> l.onSectionDecreased(length, total, count));
        return true;
    }

    public synchronized void deleteAllSections() {
        while (deleteLastSection()) {
            // each removal is reported like a single delete
        }
    }

    /** Writes the output file of the recorded sections (a line for each) and reports it to listener. */
    public synchronized void concatSections(PLVideoSaveListener listener) {
        if (sections.isEmpty()) {
            handler.post(() -> listener.onSaveVideoFailed(ERROR_NO_VIDEO_TRACK));
            return;
        }
        String path = recordSetting.videoFilepath;
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < sections.size(); i++) {
            content.append("section ").append(i + 1).append(": ").append(sections.get(i)).append(" ms\n");
        }
        new Thread(() -> {
            File out = new File(path);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (FileOutputStream os = new FileOutputStream(out)) {
                os.write(content.toString().getBytes(StandardCharsets.UTF_8));
                listener.onProgressUpdate(1f);
                listener.onSaveVideoSuccess(path);
            } catch (IOException e) {
                listener.onSaveVideoFailed(MediaFiles.ERROR_IO);
            }
        }, "short-video-concat").start();
    }

    public void destroy() {
        destroy(false);
    }

    public synchronized void destroy(boolean clearSections) {
        handler.removeCallbacks(maxDurationReached);
        handler.removeCallbacks(nextPreviewFrame);
        sectionStart = -1L;
        ready = false;
        prepared = false;
        if (clearSections) {
            sections.clear();
        }
    }

    /** While a section runs, each frame reports its length so far, as recording goes on. */
    private synchronized void reportSectionRecording() {
        if (sectionStart < 0) {
            return;
        }
        long length = SystemClock.uptimeMillis() - sectionStart;
        long total = totalDuration() + length;
        int count = sections.size() + 1;
        postState(l -> l.onSectionRecording(length, total, count));
    }

    private long totalDuration() {
        long total = 0L;
        for (long length : sections) {
            total += length;
        }
        return total;
    }

    /** State callbacks reach the listener set at the time they run, on the main thread. */
    private void postState(Consumer<PLRecordStateListener> callback) {
        handler.post(() -> {
            if (stateListener != null) {
                callback.accept(stateListener);
            }
        });
    }
}
