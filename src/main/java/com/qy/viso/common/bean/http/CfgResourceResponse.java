/*
 * Carries one CfgResource under data, which mixes profile-completion state with the texts of a VIP
 * reminder; all values arrive through the setters when a reply is parsed, and the holder keeps no
 * logic of its own.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /check/finsih_userinfo and /dialog/checkVip: the profile completion state
 * (unfinish 1 profile form, 2 skill tags) and the VIP reminder fields.
 */
public class CfgResourceResponse extends HttpBaseResponse {
    /**
     * data is null when the reply lacks it, so reading getData().getUnfinish() needs a null check
     * first.
     */
    private CfgResource data;

    public CfgResource getData() {
        return data;
    }

    public void setData(CfgResource data) {
        this.data = data;
    }

    /** Profile completion and VIP reminder data. */
    public static class CfgResource {
        /**
         * unfinish stays 0 when the reply omits it, a value that matches neither code 1 nor code
         * 2.
         */
        private int unfinish;
        private String talnevia;
        private String nickname;
        /**
         * isRemind is a String, not a boolean, so callers compare its text rather than test it
         * directly.
         */
        private String isRemind;
        private String title;
        private String msg;
        private String btnTxt;
        /**
         * expireTime is kept as raw text; no parsing or time zone is applied here.
         */
        private String expireTime;

        public int getUnfinish() {
            return unfinish;
        }

        public void setUnfinish(int unfinish) {
            this.unfinish = unfinish;
        }

        public String getTalnevia() {
            return talnevia;
        }

        public void setTalnevia(String talnevia) {
            this.talnevia = talnevia;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getIsRemind() {
            return isRemind;
        }

        public void setIsRemind(String isRemind) {
            this.isRemind = isRemind;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getBtnTxt() {
            return btnTxt;
        }

        public void setBtnTxt(String btnTxt) {
            this.btnTxt = btnTxt;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

    }

}
