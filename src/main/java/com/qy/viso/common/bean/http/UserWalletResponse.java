/*
 * Holds a wallet reply whose data gives two balances: _mybean as text and _mycoin as a long.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class UserWalletResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String _mybean;
        private long _mycoin;

        /**
         * The accessors keep the leading underscore so their property names match the field names.
         * Renaming them would change which reply key fills each field.
         */
        public String get_mybean() {
            return _mybean;
        }

        public void set_mybean(String _mybean) {
            this._mybean = _mybean;
        }

        public long get_mycoin() {
            return _mycoin;
        }

        public void set_mycoin(long _mycoin) {
            this._mycoin = _mycoin;
        }
    }
}
