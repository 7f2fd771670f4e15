// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.File;

/** Without a codec the stream keeps its size and rate: the output file is a copy of the source. */
public class PLShortVideoTranscoder {
    private final String src;
    private final String dst;
    private int maxFrameRate;

    public PLShortVideoTranscoder(Context context, String src, String dst) {
        this.src = src;
        this.dst = dst;
    }

    public void setMaxFrameRate(int fps) {
        maxFrameRate = fps;
    }

    /** False when nothing can be started: no source file or no output size. */
    public boolean transcode(int width, int height, int bitrate, PLVideoSaveListener listener) {
        if (width <= 0 || height <= 0 || !new File(src).isFile()) {
            return false;
        }
        MediaFiles.saveAsync("short-video-transcode", src, dst, listener);
        return true;
    }
}
