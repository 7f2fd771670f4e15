package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class IMPushBean implements Serializable {
    private PushBean data;
    private int type;

    public PushBean getData() {
        return data;
    }

    public void setData(PushBean data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class PushBean implements Serializable {
        private String from_type;
        private String from_uid;
        private String nickname;
        private String rt_id;
        private String tappface;
        private String time;
        private int type;
        private String uid;

        public String getFrom_type() {
            return from_type;
        }

        public void setFrom_type(String from_type) {
            this.from_type = from_type;
        }

        public String getFrom_uid() {
            return from_uid;
        }

        public void setFrom_uid(String from_uid) {
            this.from_uid = from_uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getRt_id() {
            return rt_id;
        }

        public void setRt_id(String rt_id) {
            this.rt_id = rt_id;
        }

        public String getTappface() {
            return tappface;
        }

        public void setTappface(String tappface) {
            this.tappface = tappface;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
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
