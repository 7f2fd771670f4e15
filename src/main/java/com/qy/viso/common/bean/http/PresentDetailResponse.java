/*
 * Parses a conversion history: data holds a list of PresentDetail records, each with a date-time
 * string, an amount string, a mode string and an int state. The wrapper, Data and record classes
 * all implement Serializable, so a parsed history can be serialized whole.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class PresentDetailResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private List<PresentDetail> list;

        public List<PresentDetail> getList() {
            return list;
        }

        public void setList(List<PresentDetail> list) {
            this.list = list;
        }
    }

    /** One conversion record: when, the amount, the way it was paid out and its state. */
    public static class PresentDetail implements Serializable {
        private String datetime;
        /**
         * The amount stays text, so no rounding happens here. For example, "0.10" is kept as
         * written rather than as a float.
         */
        private String money;
        private String mode;
        /**
         * No state values are defined here. A missing key leaves 0, the same as a sent 0.
         */
        private int state;

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
