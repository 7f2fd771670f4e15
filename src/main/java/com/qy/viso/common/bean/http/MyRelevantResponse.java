/*
 * Parses a reply whose data object wraps a list of the shared RecommendUser bean, the same type
 * MatchCountryResponse carries directly as its data.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.bean.RecommendUser;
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
        /**
         * Null when the reply has no list key; an empty array gives an empty list instead.
         */
        private List<RecommendUser> list;

        public List<RecommendUser> getList() {
            return list;
        }

        public void setList(List<RecommendUser> list) {
            this.list = list;
        }
    }
}
