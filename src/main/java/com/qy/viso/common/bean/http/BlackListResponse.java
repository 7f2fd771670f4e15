package com.qy.viso.common.bean.http;

import com.qy.viso.common.bean.Friends;
import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class BlackListResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private List<Friends> blacklist;

        public List<Friends> getBlacklist() {
            return blacklist;
        }

        public void setBlacklist(List<Friends> blacklist) {
            this.blacklist = blacklist;
        }
    }
}
