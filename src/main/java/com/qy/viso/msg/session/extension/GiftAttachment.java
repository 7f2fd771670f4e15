package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * A gift sent in the chat: which gift (id, name, picture) and how many.
 */
public class GiftAttachment extends CustomAttachment {
    public static final int TYPE = 23;

    private String giftId;
    private String giftName;
    private String giftUrl;
    private int count;

    public GiftAttachment() {
        super(TYPE);
    }

    GiftAttachment(int type) {
        super(type);
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public int getCount() {
        return count;
    }

    @Override
    protected void parseData(JSONObject data) {
        giftId = data.getString("giftId");
        giftName = data.getString("giftName");
        giftUrl = data.getString("giftUrl");
        count = data.getIntValue("count");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("giftId", giftId);
        data.put("giftName", giftName);
        data.put("giftUrl", giftUrl);
        data.put("count", count);
        return data;
    }
}
