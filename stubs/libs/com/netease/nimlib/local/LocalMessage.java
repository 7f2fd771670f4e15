// Stand-in for the NetEase IM SDK (NIM): the IMMessage of the in-process IM. The recipient gets its
// own copy (session id turned to the sender, local extension not carried over).
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

public class LocalMessage implements IMMessage {
    private String uuid = UUID.randomUUID().toString().replace("-", "");
    private String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private String fromAccount;
    private long time;
    private String content;
    private MsgAttachment attachment;
    private int subtype;
    private String pushContent;
    private CustomMessageConfig config;
    private Map<String, Object> localExtension;

    public LocalMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                        MsgAttachment attachment) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
    }

    /** Fixes sender and time when the message is sent. */
    void stamp(String from, long when) {
        fromAccount = from;
        time = when;
    }

    /** The recipient's copy: same uuid and payload, session id set to the sender. */
    LocalMessage copyFor(String peer) {
        LocalMessage copy = new LocalMessage(peer, sessionType, msgType, content, attachment);
        copy.uuid = uuid;
        copy.fromAccount = fromAccount;
        copy.time = time;
        copy.subtype = subtype;
        copy.pushContent = pushContent;
        copy.config = config;
        return copy;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        // The nick is the sender's account in this stub, while the real SDK returns the sender's
        // nickname.
        return fromAccount;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public String getAttachStr() {
        return attachment == null ? null : attachment.toJson(false);
    }

    @Override
    public int getSubtype() {
        return subtype;
    }

    @Override
    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    @Override
    public String getPushContent() {
        return pushContent;
    }

    @Override
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> extension) {
        localExtension = extension;
    }
}
