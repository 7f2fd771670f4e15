/*
 * Wraps the backpack list; each BackpackGet adds an int id and a held count to the fields it
 * inherits from GiftModel.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.bean.GiftModel;
import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /u/bag/get, parsed with fastjson: the gifts in this user's backpack, each with the
 * count held.
 */
public class BackpackGetResponse extends HttpBaseResponse implements Serializable {
    /**
     * data is null when the reply has no list.
     */
    private List<BackpackGet> data;

    public List<BackpackGet> getData() {
        return data;
    }

    public void setData(List<BackpackGet> data) {
        this.data = data;
    }

    public static class BackpackGet extends GiftModel implements Serializable {
        private int id;
        /**
         * num is 0 when the reply omits it, so a missing count reads the same as holding none.
         */
        private int num;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
