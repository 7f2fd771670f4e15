package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class BannerResponse extends HttpBaseResponse implements Serializable {
    private List<com.qy.viso.common.bean.Banner> data;

    public List<com.qy.viso.common.bean.Banner> getData() {
        return data;
    }

    public void setData(List<com.qy.viso.common.bean.Banner> data) {
        this.data = data;
    }
}
