package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class SearchResultResponse extends HttpBaseResponse implements Serializable {
    private Search data;

    public Search getData() {
        return data;
    }

    public void setData(Search data) {
        this.data = data;
    }

    public static class Search implements Serializable {
        private String level;
        private String nickname;
        private String sex;
        private boolean starHostUser;
        private String talnevia;
        private String uid;

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public boolean isStarHostUser() {
            return starHostUser;
        }

        public void setStarHostUser(boolean starHostUser) {
            this.starHostUser = starHostUser;
        }

        public String getTalnevia() {
            return talnevia;
        }

        public void setTalnevia(String talnevia) {
            this.talnevia = talnevia;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
