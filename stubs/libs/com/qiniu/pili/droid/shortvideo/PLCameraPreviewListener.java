// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

public interface PLCameraPreviewListener {
    boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int format, long timestampNs);
}
