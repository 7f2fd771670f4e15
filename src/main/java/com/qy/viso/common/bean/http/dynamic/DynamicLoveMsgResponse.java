/*
 * Holds one page of like notices in the same shape as the post list reply: data becomes a
 * DynamicLoveMsgData with the islast int and a list of DynamicLoveMsg entries.
 */
package com.qy.viso.common.bean.http.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class DynamicLoveMsgResponse extends HttpBaseResponse implements Serializable {
    private DynamicLoveMsgData data;

    public DynamicLoveMsgData getData() {
        return data;
    }

    public void setData(DynamicLoveMsgData data) {
        this.data = data;
    }

    public static class DynamicLoveMsgData implements Serializable {
        /**
         * Stays 0 when the reply omits the key, and list stays null in that case too, so callers
         * check list for null before reading it.
         */
        private int islast;
        private List<com.qy.viso.common.bean.dynamic.DynamicLoveMsg> list;

        public int getIslast() {
            return islast;
        }

        public void setIslast(int islast) {
            this.islast = islast;
        }

        public List<com.qy.viso.common.bean.dynamic.DynamicLoveMsg> getList() {
            return list;
        }

        public void setList(List<com.qy.viso.common.bean.dynamic.DynamicLoveMsg> list) {
            this.list = list;
        }
    }
}
