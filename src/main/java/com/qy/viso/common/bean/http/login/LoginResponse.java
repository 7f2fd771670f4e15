/*
 * Takes the account reply from fastjson: data becomes a LoginData holding the user id, profile
 * fields, the IM account and token strings and the isNew and unfinish flags that steer the caller
 * after log-in. Every member of LoginData is a plain field with a one-line getter and setter.
 */
package com.qy.viso.common.bean.http.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of the log-in, sign-up and profile paths: the account as the server now holds it and,
 * for a log-in or sign-up, the session token.
 */
public class LoginResponse extends HttpBaseResponse {

    /**
     * Null when the reply carries no data object, so check it before reading the token or any
     * account field.
     */
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    public static class LoginData {
        /**
         * uid, sex, bindphone and unfinish stay 0 when their keys are missing, so 0 stands both
         * for an absent value and for a real zero.
         */
        private int uid;
        /**
         * Null when the reply omits the key, so check it before storing it as the session token.
         */
        private String token;
        private int sex;
        private String nickname;
        private String talnevia;
        private String birthday;
        private String email;
        private String appuser;
        private String cardType;
        private String isPhonePwd;
        private int bindphone;
        private String cancer_url;
        private String openid;
        /** True for an account made by this call, so the caller continues with the profile screens. */
        private boolean isNew;
        /** 1: the profile form is still to fill in; 2: the skill tags are still to pick. */
        private int unfinish;
        /**
         * Both IM strings are kept exactly as sent and are null when the reply omits them.
         */
        private String imAccount;
        private String imToken;

        public int getUid() { return uid; }
        public void setUid(int uid) { this.uid = uid; }
        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
        public int getSex() { return sex; }
        public void setSex(int sex) { this.sex = sex; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getTalnevia() { return talnevia; }
        public void setTalnevia(String talnevia) { this.talnevia = talnevia; }
        public String getBirthday() { return birthday; }
        public void setBirthday(String birthday) { this.birthday = birthday; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getAppuser() { return appuser; }
        public void setAppuser(String appuser) { this.appuser = appuser; }
        public String getCardType() { return cardType; }
        public void setCardType(String cardType) { this.cardType = cardType; }
        public String getIsPhonePwd() { return isPhonePwd; }
        public void setIsPhonePwd(String isPhonePwd) { this.isPhonePwd = isPhonePwd; }
        public int getBindphone() { return bindphone; }
        public void setBindphone(int bindphone) { this.bindphone = bindphone; }
        public String getCancer_url() { return cancer_url; }
        public void setCancer_url(String cancer_url) { this.cancer_url = cancer_url; }
        public String getOpenid() { return openid; }
        public void setOpenid(String openid) { this.openid = openid; }
        /**
         * Returns false when the key was missing, the boolean default, so a reply without isNew
         * counts as an existing account.
         */
        public boolean isNew() { return isNew; }
        /**
         * Needed because bean naming turns setNew into the property "new", which would not match
         * the reply's isNew key and would leave the flag false.
         */
        @JSONField(name = "isNew")
        public void setNew(boolean isNew) { this.isNew = isNew; }
        public int getUnfinish() { return unfinish; }
        public void setUnfinish(int unfinish) { this.unfinish = unfinish; }
        public String getImAccount() { return imAccount; }
        public void setImAccount(String imAccount) { this.imAccount = imAccount; }
        public String getImToken() { return imToken; }
        public void setImToken(String imToken) { this.imToken = imToken; }
    }
}
