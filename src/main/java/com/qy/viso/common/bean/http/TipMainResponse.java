package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class TipMainResponse extends HttpBaseResponse implements Serializable {
    private com.qy.viso.common.bean.http.TipMainResponseData data;

    public com.qy.viso.common.bean.http.TipMainResponseData getData() {
        return data;
    }

    public void setData(com.qy.viso.common.bean.http.TipMainResponseData data) {
        this.data = data;
    }
}
