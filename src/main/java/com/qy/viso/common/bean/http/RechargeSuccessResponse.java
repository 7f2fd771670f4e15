/*
 * Parses a recharge reply: data carries the charm and wealth levels as strings and the _mycoin
 * value as an int.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class RechargeSuccessResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * Strings, so a level is passed on as text and never compared numerically here.
         */
        private String charmLevel;
        private String wealthLevel;
        /**
         * The leading underscore carries through to get_mycoin and set_mycoin. fastjson matches
         * setters by name, so renaming either changes which key fills the field.
         */
        private int _mycoin;

        public String getCharmLevel() {
            return charmLevel;
        }

        public void setCharmLevel(String charmLevel) {
            this.charmLevel = charmLevel;
        }

        public String getWealthLevel() {
            return wealthLevel;
        }

        public void setWealthLevel(String wealthLevel) {
            this.wealthLevel = wealthLevel;
        }

        public int get_mycoin() {
            return _mycoin;
        }

        public void set_mycoin(int _mycoin) {
            this._mycoin = _mycoin;
        }
    }
}
