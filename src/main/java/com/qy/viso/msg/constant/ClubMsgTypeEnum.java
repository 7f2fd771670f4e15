package com.qy.viso.msg.constant;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.msg.session.extension.DynamicCommentAttachment;

/**
 * The app's kinds of chat message, as the long-press menu and the message charge
 * (RechargeHelper.getCategory) tell them apart; the value is what they compare and send.
 */
public enum ClubMsgTypeEnum {
    unknown(0),
    text(1),
    image(2),
    audio(3),
    video(4),
    /** A voice message recorded from the chat bar. */
    custom_bar_audio(5),
    /** A comment on (or like of) a post, sent to the post's owner. */
    dynamic_comment(6);

    private final int value;

    ClubMsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The kind of message: plain text, or a custom message by its attachment. */
    public static ClubMsgTypeEnum getClubMsgTypeEnum(IMMessage message) {
        if (message == null) {
            return unknown;
        }
        if (message.getMsgType() == MsgTypeEnum.text) {
            return text;
        }
        if (message.getAttachment() instanceof DynamicCommentAttachment) {
            return dynamic_comment;
        }
        return unknown;
    }
}
