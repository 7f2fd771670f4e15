// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

public class PLFaceBeautySetting {
    final float beautyLevel;
    final float whiten;
    final float redden;
    boolean enabled = true;

    public PLFaceBeautySetting(float beautyLevel, float whiten, float redden) {
        this.beautyLevel = beautyLevel;
        this.whiten = whiten;
        this.redden = redden;
    }

    public PLFaceBeautySetting setEnable(boolean enable) {
        enabled = enable;
        return this;
    }
}
