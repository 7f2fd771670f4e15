package com.qy.viso.common.bean.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class ChageNo implements Serializable {
    private String charge_no;

    public String getCharge_no() {
        return charge_no;
    }

    public void setCharge_no(String charge_no) {
        this.charge_no = charge_no;
    }
}
