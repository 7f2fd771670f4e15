/*
 * Parses a reply whose data is a JSON array, turned into a List of MissionLog entries. Each entry
 * has a time string, a nickname, talnevia, an int type and the uid.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class MissionLogsResponse extends HttpBaseResponse implements Serializable {
    /**
     * Null when the array is absent. The getter returns this same list, so changes a caller makes
     * show in the bean.
     */
    private List<MissionLog> data;

    public List<MissionLog> getData() {
        return data;
    }

    public void setData(List<MissionLog> data) {
        this.data = data;
    }

    public static class MissionLog implements Serializable {
        /**
         * Kept as the text the reply sends; nothing here parses it or orders by it.
         */
        private String etime;
        private String nickname;
        private String talnevia;
        private int type;
        private String uid;

        public String getEtime() {
            return etime;
        }

        public void setEtime(String etime) {
            this.etime = etime;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getTalnevia() {
            return talnevia;
        }

        public void setTalnevia(String talnevia) {
            this.talnevia = talnevia;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
