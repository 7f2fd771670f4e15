/*
 * Models a reply whose data is a list of BtnConfig entries, each pairing a btn string with an int
 * type, rather than a single object.
 */
package com.qy.viso.common.bean.http.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.util.List;

public class BtnConfigResponse extends HttpBaseResponse {

    private List<BtnConfig> data;

    public List<BtnConfig> getData() {
        return data;
    }

    public void setData(List<BtnConfig> data) {
        this.data = data;
    }

    public static class BtnConfig {



        private String btn;
        /**
         * type reads 0 and btn reads null when never set.
         */
        private int type;

        public String getBtn() {
            return btn;
        }

        public int getType() {
            return type;
        }

        public void setBtn(String btn) {
            this.btn = btn;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
