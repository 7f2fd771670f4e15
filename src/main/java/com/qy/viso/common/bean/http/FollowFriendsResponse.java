/*
 * Wraps the followed-users list under data and then follow_list, each entry a FollowFriends,
 * filled through the setters when a reply is parsed.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class FollowFriendsResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * Either data or follow_list may be null when the reply omits them, so callers check both
         * before reading entries.
         */
        private List<com.qy.viso.common.bean.FollowFriends> follow_list;

        public List<com.qy.viso.common.bean.FollowFriends> getFollow_list() {
            return follow_list;
        }

        public void setFollow_list(List<com.qy.viso.common.bean.FollowFriends> follow_list) {
            this.follow_list = follow_list;
        }
    }
}
