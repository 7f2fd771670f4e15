package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.qy.viso.utils.bqmm.BQMMContent;

/**
 * An animated sticker: the sticker code the bubble renders and the text shown in its place in a
 * push or list preview.
 */
public class BQMMDongTuAttachment extends CustomAttachment {
    public static final int TYPE = 22;

    private BQMMContent content;

    public BQMMDongTuAttachment() {
        super(TYPE);
    }

    public BQMMContent getBQMMContent() {
        return content;
    }

    @Override
    protected void parseData(JSONObject data) {
        content = new BQMMContent(data.getString("content"), data.getString("pushContent"));
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        if (content != null) {
            data.put("content", content.getContent());
            data.put("pushContent", content.getPushContent());
        }
        return data;
    }
}
