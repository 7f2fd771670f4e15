/*
 * Holds a reply whose data is a plain list of user cards, each a SkillGirlBean with text profile
 * fields and a selection flag. Callers take the list from getData(). It is null when the reply has
 * no data array, so check it before iterating.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class SkillGirlResponse extends HttpBaseResponse implements Serializable {
    private List<SkillGirlBean> data;

    public List<SkillGirlBean> getData() {
        return data;
    }

    public void setData(List<SkillGirlBean> data) {
        this.data = data;
    }

    public static class SkillGirlBean implements Serializable {
        /**
         * age and uid are Strings here, unlike the int fields of similar records, so any numeric
         * use needs parsing first.
         */
        private String age;
        private String nickname;
        /**
         * select starts false on each parsed bean unless the reply sets it. setSelect lets a list
         * screen mark a card without touching its other fields.
         */
        private boolean select;
        private String skill;
        private String talnevia;
        private String uid;

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public String getSkill() {
            return skill;
        }

        public void setSkill(String skill) {
            this.skill = skill;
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
