/*
 * Wraps the close-friends list two levels deep, under data and then closeFriendsList, both filled
 * through the setters when a reply is parsed.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class CloseFriendsRespone extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * Either data or this list may be null, so a caller reaches the entries only after
         * checking both.
         */
        private List<com.qy.viso.common.bean.CloseFriends> closeFriendsList;

        public List<com.qy.viso.common.bean.CloseFriends> getCloseFriendsList() {
            return closeFriendsList;
        }

        public void setCloseFriendsList(List<com.qy.viso.common.bean.CloseFriends> closeFriendsList) {
            this.closeFriendsList = closeFriendsList;
        }
    }
}
