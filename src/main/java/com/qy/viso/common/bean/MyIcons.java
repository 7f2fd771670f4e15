package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class MyIcons implements Serializable {
    private List<com.qy.viso.common.bean.MyIcon> boy;
    private List<com.qy.viso.common.bean.MyIcon> girl;

    public List<com.qy.viso.common.bean.MyIcon> getBoy() {
        return boy;
    }

    public void setBoy(List<com.qy.viso.common.bean.MyIcon> boy) {
        this.boy = boy;
    }

    public List<com.qy.viso.common.bean.MyIcon> getGirl() {
        return girl;
    }

    public void setGirl(List<com.qy.viso.common.bean.MyIcon> girl) {
        this.girl = girl;
    }
}
