package com.netease.nim.uikit.business.session.helper;

import android.text.TextUtils;

import com.chat.moko.R;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.msg.session.extension.DynamicCommentAttachment;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

/**
 * Builds the content of the app's own chat messages: post comments and likes, the chat bubble
 * of the sender and the short text that stands for a message that has no text of its own.
 */
public class MessageContentHelper {
    /** Kinds of getTipsContent. */
    public static final int TIPS_PICTURE = 1;
    public static final int TIPS_STICKER = 2;
    public static final int TIPS_AUDIO = 3;
    public static final int TIPS_VIDEO = 4;
    public static final int TIPS_GIFT = 5;

    /**
     * A comment on (or like of) dynamic, sent to sessionId: the text goes in the content and the
     * push text, the post in the attachment.
     */
    public static IMMessage createCustomDynamicCommentMessage(String sessionId, SessionTypeEnum sessionType,
                                                              String text, Dynamic dynamic) {
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, sessionType, text,
                new DynamicCommentAttachment(text, dynamic));
        message.setPushContent(text);
        return message;
    }

    /** Marks message with the sender's chat bubble (from the chat-room info), when there is one. */
    public static void addBubble(EnergyQMDBean info, IMMessage message) {
        if (info == null || message == null || TextUtils.isEmpty(info.getBubble())) {
            return;
        }
        Map<String, Object> extension = message.getLocalExtension() != null
                ? new HashMap<>(message.getLocalExtension()) : new HashMap<>();
        extension.put("bubble", info.getBubble());
        message.setLocalExtension(extension);
    }

    /** The text that stands for a message of this kind (a list preview, an empty bubble). */
    public static String getTipsContent(int kind) {
        switch (kind) {
            case TIPS_PICTURE:
                return AppUtils.getString(R.string.im_tips_picture);
            case TIPS_STICKER:
                return AppUtils.getString(R.string.im_tips_sticker);
            case TIPS_AUDIO:
                return AppUtils.getString(R.string.im_tips_audio);
            case TIPS_VIDEO:
                return AppUtils.getString(R.string.im_tips_video);
            case TIPS_GIFT:
                return AppUtils.getString(R.string.im_tips_gift);
            default:
                return AppUtils.getString(R.string.im_tips_message);
        }
    }
}
