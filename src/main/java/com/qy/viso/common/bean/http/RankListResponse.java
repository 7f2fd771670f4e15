/*
 * Parses a ranking whose data is a JSON array mapped straight to a List of RankUser. The order of
 * the list is the order of the array.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;
import java.util.List;

/**
 * Reply of /rank/list: the users of one ranking, best first.
 */
public class RankListResponse extends HttpBaseResponse {
    private List<RankUser> data;

    public List<RankUser> getData() {
        return data;
    }

    public void setData(List<RankUser> data) {
        this.data = data;
    }

    /** One ranked user and the value the ranking counts. */
    public static class RankUser {
        /**
         * An int here, while the mission beans keep uid as a String.
         */
        private int uid;
        private String nickname;
        private String talnevia;
        /**
         * A long, so counts above the int limit of 2,147,483,647, such as 3,000,000,000, still
         * fit.
         */
        private long value;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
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

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

    }

}
