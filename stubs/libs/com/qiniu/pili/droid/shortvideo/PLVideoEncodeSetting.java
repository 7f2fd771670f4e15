// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLVideoEncodeSetting {
    VIDEO_ENCODING_SIZE_LEVEL sizeLevel = VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_3;
    int bitrate = 1000 * 1000;
    int fps = 30;
    int iFrameInterval = 30;
    BitrateMode bitrateMode = BitrateMode.QUALITY_PRIORITY;
    boolean hwCodecEnabled = true;

    public PLVideoEncodeSetting(Context context) {
    }

    public PLVideoEncodeSetting setEncodingSizeLevel(VIDEO_ENCODING_SIZE_LEVEL level) {
        sizeLevel = level;
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public PLVideoEncodeSetting setEncodingFps(int fps) {
        this.fps = fps;
        return this;
    }

    public PLVideoEncodeSetting setIFrameInterval(int interval) {
        iFrameInterval = interval;
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrateMode(BitrateMode mode) {
        bitrateMode = mode;
        return this;
    }

    public PLVideoEncodeSetting setHWCodecEnabled(boolean enabled) {
        hwCodecEnabled = enabled;
        return this;
    }

    /**
     * Only two of the library's encoding size levels are defined in this stub, and the stub
     * recorder reads none of these settings.
     */
    public enum VIDEO_ENCODING_SIZE_LEVEL {
        VIDEO_ENCODING_SIZE_LEVEL_480P_3,
        VIDEO_ENCODING_SIZE_LEVEL_720P_1
    }

    public enum BitrateMode {
        QUALITY_PRIORITY,
        BITRATE_PRIORITY
    }
}
