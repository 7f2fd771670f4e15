/*
 * Two-level holder. The top-level type picks the route, and the nested PushBean carries the sender
 * and call details. Both classes have only getter and setter pairs. It extends HttpBaseResponse,
 * so the base response fields come along. There are two separate type fields, the outer one here
 * and an inner one on PushBean, and they are read independently.
 */
package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * A push payload (IM attachment or FCM extra) parsed from JSON: type picks the route
 * (234 call expiry check, 300 chat, 2003 official messages), data carries the sender and call.
 */
public class IMPushBean extends HttpBaseResponse {
    private int type;
    /**
     * Null until set, so any route that reads sender or call fields has to check it first.
     */
    private PushBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PushBean getData() {
        return data;
    }

    public void setData(PushBean data) {
        this.data = data;
    }

    /** The sender and call fields of a push. */
    public static class PushBean {
        private String uid;
        /**
         * Field and accessor names keep the underscore form, as in getFrom_uid and getRt_id.
         */
        private String from_uid;
        private String nickname;
        /**
         * Separate from the outer IMPushBean type; this one belongs to the payload itself.
         */
        private int type;
        private String from_type;
        private String rt_id;
        private String tappface;
        /**
         * Stored as a long, so values beyond the int range fit.
         */
        private long time;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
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

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getFrom_type() {
            return from_type;
        }

        public void setFrom_type(String from_type) {
            this.from_type = from_type;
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

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

    }

}
