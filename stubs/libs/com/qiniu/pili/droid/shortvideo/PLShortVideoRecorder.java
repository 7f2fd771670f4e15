// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Records sections by time alone (there is no camera to give frames): it reports ready once
 * resumed, each section's start, stop and length, completion at the maximum duration, and
 * concatSections writes the output file.
 */
public class PLShortVideoRecorder {
    static final int ERROR_NO_VIDEO_TRACK = -4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Long> sections = new ArrayList<>();
    private PLRecordStateListener stateListener;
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

    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        PLFaceBeautySetting faceBeautySetting, PLRecordSetting recordSetting) {
        this.cameraSetting = cameraSetting;
        this.recordSetting = recordSetting;
        prepared = true;
    }

    public void setRecordStateListener(PLRecordStateListener listener) {
        stateListener = listener;
    }

    public void setCameraPreviewListener(PLCameraPreviewListener listener) {
    }

    public void setVideoFilterListener(PLVideoFilterListener listener) {
    }

    public void resume() {
        if (prepared && !ready) {
            ready = true;
            postState(PLRecordStateListener::onReady);
        }
    }

    public void pause() {
        endSection();
        ready = false;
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

    /** Writes the output file of the recorded sections and reports it to listener. */
    public void concatSections(PLVideoSaveListener listener) {
        if (sections.isEmpty()) {
            handler.post(() -> listener.onSaveVideoFailed(ERROR_NO_VIDEO_TRACK));
            return;
        }
        String path = recordSetting.videoFilepath;
        new Thread(() -> {
            File out = new File(path);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (FileOutputStream ignored = new FileOutputStream(out)) {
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
        sectionStart = -1L;
        ready = false;
        prepared = false;
        if (clearSections) {
            sections.clear();
        }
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
