/*
 * Maps a reply whose data carries a coin amount and a product id, beneath the envelope from
 * HttpBaseResponse.
 */
package com.qy.viso.common.bean.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class PayData extends HttpBaseResponse implements Serializable {
    private PayInfo data;

    public PayInfo getData() {
        return data;
    }

    public void setData(PayInfo data) {
        this.data = data;
    }

    public static class PayInfo implements Serializable {
        /**
         * coin is a String here, so any arithmetic needs the caller to parse it first; data itself
         * is null when its key is absent.
         */
        private String coin;
        private String product_id;

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }
    }
}
