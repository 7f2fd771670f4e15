package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qy.viso.common.bean.dynamic.Dynamic;

/**
 * A gift given on a post, sent to the post's owner: the gift and the post it was given on, so the
 * chat shows the post above the gift.
 */
public class DynamicGiftAttachment extends GiftAttachment {
    public static final int TYPE = 24;

    private Dynamic dynamic;

    public DynamicGiftAttachment() {
        super(TYPE);
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    @Override
    protected void parseData(JSONObject data) {
        super.parseData(data);
        JSONObject post = data.getJSONObject("dynamic");
        dynamic = post != null ? JSON.toJavaObject(post, Dynamic.class) : null;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = super.packData();
        if (dynamic != null) {
            data.put("dynamic", JSON.toJSON(dynamic));
        }
        return data;
    }
}
