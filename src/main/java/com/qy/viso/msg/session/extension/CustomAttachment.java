package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Base of the app's custom IM message payloads. On the wire a payload is
 * {"type": type, "data": {...}}; each subclass writes and reads its own "data".
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Fills the payload from the "data" object of a received message. */
    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        object.put("type", type);
        JSONObject data = packData();
        if (data != null) {
            object.put("data", data);
        }
        return object.toJSONString();
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
