// Stand-in for the Agora RTC SDK 3.x: IAudioFrameObserver. The in-process engine has no microphone or
// speaker, so it never has frames to pass to a registered observer.
package io.agora.rtc;

public interface IAudioFrameObserver {
    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);

    boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
