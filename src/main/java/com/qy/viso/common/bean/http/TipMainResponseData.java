package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class TipMainResponseData implements Serializable {
    private int pop;

    public int isPop() {
        return pop;
    }

    public void setPop(int pop) {
        this.pop = pop;
    }
}
