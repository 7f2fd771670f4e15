/*
 * Holds the parsed reply of a user search. The base reply fields come from HttpBaseResponse, and
 * data carries a single Search record rather than a list. Callers read getData() and then the
 * record's getters. data stays null when the reply has no data object, so check it first.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /user/search: the one user whose id matches.
 */
public class SearchResultResponse extends HttpBaseResponse {
    private Search data;

    public Search getData() {
        return data;
    }

    public void setData(Search data) {
        this.data = data;
    }

    /** The user found. */
    public static class Search {
        /**
         * uid is an int here, while SkillGirlResponse and WaitResponse carry a user id as a
         * String, so comparing ids across these replies needs a conversion.
         */
        private int uid;
        private String nickname;
        private String talnevia;
        private int sex;
        private int level;
        private boolean starHostUser;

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

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public boolean isStarHostUser() {
            return starHostUser;
        }

        public void setStarHostUser(boolean starHostUser) {
            this.starHostUser = starHostUser;
        }

    }

}
