/*
 * Carries the data of GetSignedCfg: a list of Integer values in cfg, title and des texts, and the
 * int my_signed, all filled through the setters when a reply is parsed.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class GetSignedCfgResponse extends HttpBaseResponse implements Serializable {
    private GetSignedCfg data;

    public GetSignedCfg getData() {
        return data;
    }

    public void setData(GetSignedCfg data) {
        this.data = data;
    }

    public static class GetSignedCfg implements Serializable {
        /**
         * cfg holds boxed Integers, so a null element throws NullPointerException when unboxed to
         * int, and the list itself is null when absent.
         */
        private List<Integer> cfg;
        private String des;
        /**
         * my_signed is 0 when the reply omits it.
         */
        private int my_signed;
        private String title;

        public List<Integer> getCfg() {
            return cfg;
        }

        public void setCfg(List<Integer> cfg) {
            this.cfg = cfg;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public int getMy_signed() {
            return my_signed;
        }

        public void setMy_signed(int my_signed) {
            this.my_signed = my_signed;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
