/*
 * Holds the carousel reply as a list of DataBean rows under data, along with the fields inherited
 * from HttpBaseResponse. Each row is a flat holder of strings, ints and one boolean. It has a
 * getter and setter per field and no other logic.
 */
package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;
import java.util.List;

/**
 * Reply of /social/mission/getHomeUser: the users of the home carousel.
 */
public class HomeUserListBean extends HttpBaseResponse {
    /**
     * Stays null until setData is called; nothing here substitutes an empty list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** One carousel user. */
    public static class DataBean {
        private String uid;
        private String nickname;
        private String talnevia;
        private String flag;
        /**
         * Primitive fields start at 0 or false when never set, so 0 cannot be told apart from a
         * missing value.
         */
        private int age;
        private int sex;
        private boolean starHostUser;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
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

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        /**
         * The boolean getter uses the is prefix, the usual bean form for a starHostUser property.
         */
        public boolean isStarHostUser() {
            return starHostUser;
        }

        public void setStarHostUser(boolean starHostUser) {
            this.starHostUser = starHostUser;
        }

    }

}
