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
        private String bean;
        private int coin;
        private String gold;
        private int isHideSilver;
        private int rate;
        private String word;

        public String getBean() {
            return bean;
        }

        public void setBean(String bean) {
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

        public int getIsHideSilver() {
            return isHideSilver;
        }

        public void setIsHideSilver(int isHideSilver) {
            this.isHideSilver = isHideSilver;
        }

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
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
