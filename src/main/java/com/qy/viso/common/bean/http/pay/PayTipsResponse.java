/*
 * Carries the data object of a pay-tips reply on top of the result and msg envelope from
 * HttpBaseResponse; fastjson fills both levels through the public setters, so each JSON key must
 * match a setter name.
 */
package com.qy.viso.common.bean.http.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class PayTipsResponse extends HttpBaseResponse implements Serializable {
    /**
     * Stays null when the reply has no data key, so callers check it before reading any field.
     */
    private PayTipsData data;

    public PayTipsData getData() {
        return data;
    }

    public void setData(PayTipsData data) {
        this.data = data;
    }

    public static class PayTipsData implements Serializable {
        private String desc;
        /**
         * Left at 0 when the key is absent, so a missing value reads the same as a sent 0.
         */
        private int isPopup;
        private String pics;
        private String url;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getIsPopup() {
            return isPopup;
        }

        public void setIsPopup(int isPopup) {
            this.isPopup = isPopup;
        }

        public String getPics() {
            return pics;
        }

        public void setPics(String pics) {
            this.pics = pics;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
