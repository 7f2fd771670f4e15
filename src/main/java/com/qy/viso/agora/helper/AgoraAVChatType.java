package com.qy.viso.agora.helper;

/**
 * Kind of a 1:1 call; the value is what requests and call messages carry (1 audio, 2 video).
 */
public enum AgoraAVChatType {
    AUDIO(1),
    VIDEO(2);

    private final int value;

    AgoraAVChatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of a carried value; anything but 1 is video. */
    public static AgoraAVChatType typeOfValue(int value) {
        return value == AUDIO.value ? AUDIO : VIDEO;
    }
}
