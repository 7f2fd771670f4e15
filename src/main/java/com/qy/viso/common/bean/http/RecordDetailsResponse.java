/*
 * Parses a list of account records: data is a JSON array turned into RecordDetails entries. Each
 * entry holds the bean, coin and gold amounts as ints, a coin_type int, a message and two time
 * strings. The getter returns the held list itself, so callers share it with the bean.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class RecordDetailsResponse extends HttpBaseResponse implements Serializable {
    private List<RecordDetails> data;

    public List<RecordDetails> getData() {
        return data;
    }

    public void setData(List<RecordDetails> data) {
        this.data = data;
    }

    public static class RecordDetails implements Serializable {
        /**
         * Three separate int amounts. A record that names only one leaves the others at 0, so a 0
         * can mean absent as well as zero.
         */
        private int bean;
        private int coin;
        private int coin_type;
        private int gold;
        private String msg;
        /**
         * timeline and ymd are both kept as text; no date parsing or time zone handling happens
         * here.
         */
        private String timeline;
        private String ymd;

        public int getBean() {
            return bean;
        }

        public void setBean(int bean) {
            this.bean = bean;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getCoin_type() {
            return coin_type;
        }

        public void setCoin_type(int coin_type) {
            this.coin_type = coin_type;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getTimeline() {
            return timeline;
        }

        public void setTimeline(String timeline) {
            this.timeline = timeline;
        }

        public String getYmd() {
            return ymd;
        }

        public void setYmd(String ymd) {
            this.ymd = ymd;
        }
    }
}
