package com.qy.viso.common.bean.http.my;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class IndustryResponse extends HttpBaseResponse implements Serializable {
    private List<Industry> data;

    public List<Industry> getData() {
        return data;
    }

    public void setData(List<Industry> data) {
        this.data = data;
    }

    /** One occupation (key: trade id, value: shown name), chosen on the occupation picker. */
    public static class Industry extends com.qy.viso.common.bean.http.UserChoiceResponse.ChoiceItem {
    }
}
