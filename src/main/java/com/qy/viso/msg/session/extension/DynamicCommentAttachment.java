package com.qy.viso.msg.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.utils.bqmm.BQMMContent;

/**
 * A comment on a post (or the notice of a like), sent to the post's owner: the text and the
 * post it is about, so the chat shows the post above the text.
 */
public class DynamicCommentAttachment extends CustomAttachment {
    public static final int TYPE = 20;

    private BQMMContent content;
    private Dynamic dynamic;

    public DynamicCommentAttachment() {
        super(TYPE);
    }

    public DynamicCommentAttachment(String text, Dynamic dynamic) {
        this();
        this.content = new BQMMContent(text, text);
        this.dynamic = dynamic;
    }

    public BQMMContent getBQMMContent() {
        return content;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    @Override
    protected void parseData(JSONObject data) {
        String text = data.getString("content");
        content = new BQMMContent(text, text);
        JSONObject post = data.getJSONObject("dynamic");
        dynamic = post != null ? JSON.toJavaObject(post, Dynamic.class) : null;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("content", content != null ? content.getContent() : null);
        if (dynamic != null) {
            data.put("dynamic", JSON.toJSON(dynamic));
        }
        return data;
    }
}
