package com.qy.viso.common.bean.http.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class PayListResponse extends HttpBaseResponse implements Serializable {
    private List<com.qy.viso.common.bean.pay.Pay> data;

    public List<com.qy.viso.common.bean.pay.Pay> getData() {
        return data;
    }

    public void setData(List<com.qy.viso.common.bean.pay.Pay> data) {
        this.data = data;
    }
}
