/*
 * Wraps the fans list under data and then fans_list, one FansFriends per entry, both filled
 * through the setters when a reply is parsed.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class FansFriendsResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * Either data or fans_list may be null, so callers check both before reading entries.
         */
        private List<com.qy.viso.common.bean.FansFriends> fans_list;

        public List<com.qy.viso.common.bean.FansFriends> getFans_list() {
            return fans_list;
        }

        public void setFans_list(List<com.qy.viso.common.bean.FansFriends> fans_list) {
            this.fans_list = fans_list;
        }
    }
}
