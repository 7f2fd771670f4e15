package com.qy.viso.common.bean.http.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class PayCreateResponse extends HttpBaseResponse implements Serializable {
    private PayCreate data;

    public PayCreate getData() {
        return data;
    }

    public void setData(PayCreate data) {
        this.data = data;
    }

    public static class PayCreate implements Serializable {
        private String charge_no;

        public String getCharge_no() {
            return charge_no;
        }

        public void setCharge_no(String charge_no) {
            this.charge_no = charge_no;
        }
    }
}
