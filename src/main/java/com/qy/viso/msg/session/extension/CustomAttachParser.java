package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Makes the attachment of a received custom message from its {"type": type, "data": {...}} JSON:
 * call records, chat gifts and post gifts. Other types give null (the message shows as text).
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String attach) {
        JSONObject object;
        try {
            object = JSON.parseObject(attach);
        } catch (RuntimeException e) {
            return null;
        }
        if (object == null) {
            return null;
        }
        CustomAttachment attachment;
        int type = object.getIntValue("type");
        if (type == AVChatCustomAttachment.VIDEO || type == AVChatCustomAttachment.AUDIO) {
            attachment = new AVChatCustomAttachment(type);
        } else if (type == GiftAttachment.TYPE) {
            attachment = new GiftAttachment();
        } else if (type == DynamicGiftAttachment.TYPE) {
            attachment = new DynamicGiftAttachment();
        } else {
            return null;
        }
        attachment.fromJson(object.getJSONObject("data"));
        return attachment;
    }
}
