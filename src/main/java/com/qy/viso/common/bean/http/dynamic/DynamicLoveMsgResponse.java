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
        private int islast;
        private String list;

        public int getIslast() {
            return islast;
        }

        public void setIslast(int islast) {
            this.islast = islast;
        }

        public String getList() {
            return list;
        }

        public void setList(String list) {
            this.list = list;
        }
    }
}
