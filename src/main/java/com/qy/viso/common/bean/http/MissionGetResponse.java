/*
 * Wraps one mission reply: data is a MissionUserInfo with three display strings, two ints and the
 * uid, filled by fastjson through the setters. All are plain fields with no checks, so whatever
 * the reply sends, including empty text, reaches the caller unchanged.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class MissionGetResponse extends HttpBaseResponse implements Serializable {
    private MissionUserInfo data;

    public MissionUserInfo getData() {
        return data;
    }

    public void setData(MissionUserInfo data) {
        this.data = data;
    }

    public static class MissionUserInfo implements Serializable {
        private String content;
        private String price_content;
        private String talnevia;
        /**
         * An int with no unit stated here. A missing key leaves it 0, so callers cannot tell an
         * absent timeout from zero.
         */
        private int timeout;
        private int type;
        /**
         * Held as a String, unlike the int uid of RankListResponse.RankUser, so comparing the two
         * needs a conversion.
         */
        private String uid;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPrice_content() {
            return price_content;
        }

        public void setPrice_content(String price_content) {
            this.price_content = price_content;
        }

        public String getTalnevia() {
            return talnevia;
        }

        public void setTalnevia(String talnevia) {
            this.talnevia = talnevia;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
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
