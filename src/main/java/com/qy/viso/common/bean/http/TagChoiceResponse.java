package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class TagChoiceResponse extends HttpBaseResponse implements Serializable {
    private List<TagItem> data;

    public List<TagItem> getData() {
        return data;
    }

    public void setData(List<TagItem> data) {
        this.data = data;
    }

    /** One tag of a group (key: tag id, value: shown name), chosen on the tag picker. */
    public static class TagItem extends UserChoiceResponse.ChoiceItem {
    }
}
