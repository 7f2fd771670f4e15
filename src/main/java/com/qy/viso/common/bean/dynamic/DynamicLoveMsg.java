package com.qy.viso.common.bean.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class DynamicLoveMsg extends com.qy.viso.common.bean.dynamic.Dynamic implements Serializable {
    private String time;

    /** A like on any post is one message row (type 1 in DynamicMsgActivity's adapter). */
    @Override
    public int getItemType() {
        return 1;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
