package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class MyRelevantResponse extends HttpBaseResponse implements Serializable {
    private MyRelevantData data;

    public MyRelevantData getData() {
        return data;
    }

    public void setData(MyRelevantData data) {
        this.data = data;
    }

    public static class MyRelevantData implements Serializable {
        private String list;

        public String getList() {
            return list;
        }

        public void setList(String list) {
            this.list = list;
        }
    }
}
