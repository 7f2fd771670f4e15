package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class CheckVipV2Bean implements Serializable {
    private String msg;
    private int remind;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int isRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }
}
