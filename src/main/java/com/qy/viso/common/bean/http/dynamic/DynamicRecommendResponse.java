package com.qy.viso.common.bean.http.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class DynamicRecommendResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** One page of recommended community users. */
    public static class Data implements Serializable {
        private List<com.qy.viso.common.bean.RecommendUser> list;

        public List<com.qy.viso.common.bean.RecommendUser> getList() {
            return list;
        }

        public void setList(List<com.qy.viso.common.bean.RecommendUser> list) {
            this.list = list;
        }
    }
}
