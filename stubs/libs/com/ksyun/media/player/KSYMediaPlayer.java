// Stand-in for the KSYun player (com.ksyun.media.player): no native decoder here, so playback runs on the clock
// over the length the platform reads from the file, with the player callbacks the app listens to.
package com.ksyun.media.player;

public class KSYMediaPlayer {
    public enum KSYDecodeMode {
        KSY_DECODE_MODE_SOFTWARE
    }
}
