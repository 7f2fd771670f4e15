/*
 * Carries the balances under data: bean and coin as ints, gold as a String, a float rate, a hide
 * flag and a word text, with no conversion between them done here.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class CoinResponse extends HttpBaseResponse implements Serializable {
    private CoinData data;

    public CoinData getData() {
        return data;
    }

    public void setData(CoinData data) {
        this.data = data;
    }

    public static class CoinData implements Serializable {
        /**
         * bean and coin are 0 when the reply omits them, the same as a real zero balance.
         */
        private int bean;
        private int coin;
        private String gold;
        /**
         * isHideSilver is text, not a boolean, so it is compared by value.
         */
        private String isHideSilver;
        /**
         * rate is a float, so a value like 0.1 is held only approximately and rounding can show in
         * amounts computed from it.
         */
        private float rate;
        private String word;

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

        public String getGold() {
            return gold;
        }

        public void setGold(String gold) {
            this.gold = gold;
        }

        public String getIsHideSilver() {
            return isHideSilver;
        }

        public void setIsHideSilver(String isHideSilver) {
            this.isHideSilver = isHideSilver;
        }

        public float getRate() {
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }
    }
}
