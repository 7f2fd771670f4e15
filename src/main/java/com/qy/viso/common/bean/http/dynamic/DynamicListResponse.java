/*
 * Holds one page of posts as fastjson builds it: the reply's data object becomes a DynamicListData
 * carrying the islast int and the list of Dynamic items, read back through plain getters.
 */
package com.qy.viso.common.bean.http.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class DynamicListResponse extends HttpBaseResponse implements Serializable {
    private DynamicListData data;

    public DynamicListData getData() {
        return data;
    }

    public void setData(DynamicListData data) {
        this.data = data;
    }

    /**
     * Must stay Serializable, along with every Dynamic in the list, or Java serialization of the
     * outer reply throws NotSerializableException.
     */
    public static class DynamicListData implements Serializable {
        private int islast;
        private List<com.qy.viso.common.bean.dynamic.Dynamic> list;

        public int getIslast() {
            return islast;
        }

        public void setIslast(int islast) {
            this.islast = islast;
        }

        public List<com.qy.viso.common.bean.dynamic.Dynamic> getList() {
            return list;
        }

        public void setList(List<com.qy.viso.common.bean.dynamic.Dynamic> list) {
            this.list = list;
        }
    }
}
