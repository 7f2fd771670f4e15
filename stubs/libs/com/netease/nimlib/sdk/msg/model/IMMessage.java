// Stand-in for the NetEase IM SDK (NIM): IMMessage, a message of the in-process IM (made by
// MessageBuilder, implemented by com.netease.nimlib.local.LocalMessage).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {
    String getUuid();

    /** The other party of the session, as seen by the account that holds the message. */
    String getSessionId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    String getFromAccount();

    /** The sender's nick; the stand-in has no user profiles, so this is the sender's account. */
    String getFromNick();

    long getTime();

    String getContent();

    void setContent(String content);

    MsgAttachment getAttachment();

    void setAttachment(MsgAttachment attachment);

    String getAttachStr();

    int getSubtype();

    void setSubtype(int subtype);

    String getPushContent();

    void setPushContent(String pushContent);

    CustomMessageConfig getConfig();

    void setConfig(CustomMessageConfig config);

    /** Kept with this copy of the message only; never sent. */
    Map<String, Object> getLocalExtension();

    void setLocalExtension(Map<String, Object> extension);
}
