/*
 * Maps a recharge history reply in three levels: the envelope from HttpBaseResponse, then data,
 * then a list of RechargeDetail rows, each level filled by fastjson through its setters.
 */
package com.qy.viso.common.bean.http.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class RechargeDetailResponse extends HttpBaseResponse implements Serializable {
    /**
     * Null when the reply has no data key, and data.list is likewise null when its key is absent,
     * so callers check both levels before iterating.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private List<RechargeDetail> list;

        public List<RechargeDetail> getList() {
            return list;
        }

        public void setList(List<RechargeDetail> list) {
            this.list = list;
        }
    }

    /** One paid recharge: what was bought, the coins it gave, what it cost and when (seconds). */
    public static class RechargeDetail implements Serializable {
        /**
         * The underscored field names match the JSON keys because fastjson derives the key from
         * the setter name, so setCharge_no binds the key charge_no.
         */
        private String charge_no;
        private String title;
        /**
         * coin and addtime are long, so a value above 2147483647, the int maximum, still parses
         * without overflow.
         */
        private long coin;
        /**
         * money stays the text the server sent, so no floating-point rounding happens while
         * parsing.
         */
        private String money;
        private long addtime;

        public String getCharge_no() {
            return charge_no;
        }

        public void setCharge_no(String charge_no) {
            this.charge_no = charge_no;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getCoin() {
            return coin;
        }

        public void setCoin(long coin) {
            this.coin = coin;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public long getAddtime() {
            return addtime;
        }

        public void setAddtime(long addtime) {
            this.addtime = addtime;
        }
    }
}
