package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * The record of a call in the chat (missed, cancelled, its length…). Its type is the call's:
 * AUDIO for a voice call, VIDEO for a video call; msg is the text the record shows.
 */
public class AVChatCustomAttachment extends CustomAttachment {
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;

    private String msg;

    public AVChatCustomAttachment(int callType) {
        super(callType);
    }

    public String getMsg() {
        return msg;
    }

    @Override
    protected void parseData(JSONObject data) {
        msg = data.getString("msg");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("msg", msg);
        return data;
    }
}
