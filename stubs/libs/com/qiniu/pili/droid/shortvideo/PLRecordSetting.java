// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

public class PLRecordSetting {
    long maxRecordDuration = 10000L;
    String videoCacheDir;
    String videoFilepath;

    public PLRecordSetting setMaxRecordDuration(long durationMs) {
        maxRecordDuration = durationMs;
        return this;
    }

    public PLRecordSetting setVideoCacheDir(String dir) {
        videoCacheDir = dir;
        return this;
    }

    public PLRecordSetting setVideoFilepath(String path) {
        videoFilepath = path;
        return this;
    }
}
