package com.qy.viso.common.bean.http.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class DynamicDetailResponse extends HttpBaseResponse implements Serializable {
    private com.qy.viso.common.bean.dynamic.Dynamic data;

    public com.qy.viso.common.bean.dynamic.Dynamic getData() {
        return data;
    }

    public void setData(com.qy.viso.common.bean.dynamic.Dynamic data) {
        this.data = data;
    }
}
