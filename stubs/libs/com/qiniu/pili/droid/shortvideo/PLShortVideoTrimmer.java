// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/** Without a codec the whole source is kept: the output file is a copy of the source. */
public class PLShortVideoTrimmer {
    private final String src;
    private final String dst;

    public PLShortVideoTrimmer(Context context, String src, String dst) {
        this.src = src;
        this.dst = dst;
    }

    public void trim(long beginMs, long endMs, TRIM_MODE mode, PLVideoSaveListener listener) {
        if (endMs <= beginMs) {
            listener.onSaveVideoFailed(MediaFiles.ERROR_IO);
            return;
        }
        MediaFiles.saveAsync("short-video-trim", src, dst, listener);
    }

    public void destroy() {
    }

    public enum TRIM_MODE {
        FAST,
        ACCURATE
    }
}
