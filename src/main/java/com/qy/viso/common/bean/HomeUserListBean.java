package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class HomeUserListBean extends HttpBaseResponse implements Serializable {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
