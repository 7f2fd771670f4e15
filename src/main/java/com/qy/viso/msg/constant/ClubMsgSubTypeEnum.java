package com.qy.viso.msg.constant;

/**
 * Sub-kinds of the in-call chat rows (AgoraVideoChatAdapter): a plain chat line, or the notice
 * that the call was switched from audio to video.
 */
public enum ClubMsgSubTypeEnum {
    normal(0),
    video_im_update(1);

    private final int value;

    ClubMsgSubTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
