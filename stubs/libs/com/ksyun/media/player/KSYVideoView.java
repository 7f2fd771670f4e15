// Stand-in for the KSYun player (com.ksyun.media.player): no native decoder here, so playback runs on the clock
// over the length the platform reads from the file, with the player callbacks the app listens to.
package com.ksyun.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.HashMap;

public class KSYVideoView extends FrameLayout implements IMediaPlayer {
    static final int MEDIA_ERROR_IO = -1004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private long durationMs;
    private int videoWidth;
    private int videoHeight;
    /** Position when playback last started or was moved, and the clock at that moment. */
    private long basePositionMs;
    private long baseClockMs;
    private final Runnable completion = this::onReachedEnd;

    public KSYVideoView(Context context) {
        super(context);
    }

    public KSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("empty data source");
        }
        dataSource = path;
    }

    /**
     * Ignored in this stub; the KSYun player decodes in the mode set here.
     */
    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
    }

    /**
     * Ignored in this stub, which draws no frames; the KSYun player scales its video by this mode.
     */
    public void setVideoScalingMode(int mode) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        setKeepScreenOn(screenOn);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Ignored in this stub, which plays no sound; the KSYun player sets its output volume.
     */
    public void setVolume(float left, float right) {
    }

    /** Reads the source's length and size, then reports prepared (or an error) on the main thread. */
    public void prepareAsync() {
        if (dataSource == null) {
            handler.post(() -> error(MEDIA_ERROR_IO));
            return;
        }
        String source = dataSource;
        // Only the length and size are read on this thread; no decoder opens, and a source the
        // retriever rejects with a runtime exception is reported as MEDIA_ERROR_IO.
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (source.startsWith("http://") || source.startsWith("https://")) {
                    retriever.setDataSource(source, new HashMap<>());
                } else {
                    retriever.setDataSource(source);
                }
                long duration = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int width = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                handler.post(() -> onPrepared(source, duration, width, height));
            } catch (RuntimeException e) {
                handler.post(() -> error(MEDIA_ERROR_IO));
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }, "ksy-prepare").start();
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        baseClockMs = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    public void pause() {
        if (playing) {
            basePositionMs = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void stop() {
        pause();
        basePositionMs = 0L;
    }

    public void reset() {
        stop();
        prepared = false;
        dataSource = null;
        durationMs = 0L;
    }

    public void release() {
        reset();
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return durationMs;
    }

    /**
     * Read off the clock, not a decoder: after a start at 2000 ms, 1500 ms later gives 3500,
     * capped at the duration when it is known.
     */
    public long getCurrentPosition() {
        if (!playing) {
            return basePositionMs;
        }
        long position = basePositionMs + SystemClock.uptimeMillis() - baseClockMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public void seekTo(long positionMs) {
        basePositionMs = Math.max(0L, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        baseClockMs = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    public void seekTo(long positionMs, boolean accurate) {
        seekTo(positionMs);
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    private void onPrepared(String source, long duration, int width, int height) {
        if (!source.equals(dataSource)) {
            return;
        }
        prepared = true;
        durationMs = duration;
        videoWidth = width;
        videoHeight = height;
        if (onVideoSizeChangedListener != null && width > 0 && height > 0) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (durationMs > 0) {
            handler.postDelayed(completion, Math.max(0L, durationMs - getCurrentPosition()));
        }
    }

    private void onReachedEnd() {
        if (looping) {
            seekTo(0L);
            return;
        }
        basePositionMs = durationMs;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private void error(int what) {
        if (onErrorListener != null) {
            onErrorListener.onError(this, what, 0);
        }
    }

    private static long number(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
