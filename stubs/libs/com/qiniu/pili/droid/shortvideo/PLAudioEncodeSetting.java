// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {
    boolean hwCodecEnabled;
    int channels = 1;

    public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
        hwCodecEnabled = enabled;
        return this;
    }

    public PLAudioEncodeSetting setChannels(int channels) {
        this.channels = channels;
        return this;
    }
}
