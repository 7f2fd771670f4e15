// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/** Reads a video's size, rotation, length and frames through the platform's metadata retriever. */
public class PLMediaFile {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private boolean opened;

    public PLMediaFile(String path) {
        try {
            retriever.setDataSource(path);
            opened = true;
        } catch (RuntimeException e) {
            opened = false;
        }
    }

    public int getVideoWidth() {
        return (int) metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public int getVideoHeight() {
        return (int) metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public int getVideoRotation() {
        return (int) metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    public long getDurationMs() {
        return metadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    /**
     * In this stub keyFrame is ignored, so the count is always the retriever's total frame count,
     * whereas the SDK can count key frames only.
     */
    public int getVideoFrameCount(boolean keyFrame) {
        return (int) metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
    }

    public PLVideoFrame getVideoFrameByTime(long timeMs, boolean keyFrame) {
        if (!opened) {
            return null;
        }
        Bitmap bitmap = retriever.getFrameAtTime(timeMs * 1000L,
                keyFrame ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST);
        return bitmap == null ? null : new PLVideoFrame(bitmap, getVideoRotation());
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
        opened = false;
    }

    private long metadata(int key) {
        if (!opened) {
            return 0L;
        }
        String value = retriever.extractMetadata(key);
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
