/*
 * Holds the push and privacy switches from one reply: data is a MsgPush whose 25 int fields
 * fastjson fills through the matching setters. The switches are independent plain ints with no
 * checks or links between them, so reading or writing one never changes another. Neither
 * MsgPushResponse nor MsgPush declares Serializable.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /pushsetting/get: the push and privacy switches of the user (0 on, 1 off
 * for most; see MainActivity.loadPushSettings).
 */
public class MsgPushResponse extends HttpBaseResponse {
    /**
     * Null until parsed and when the reply lacks data, so readers must check it before touching
     * any switch.
     */
    private MsgPush data;

    public MsgPush getData() {
        return data;
    }

    public void setData(MsgPush data) {
        this.data = data;
    }

    /** The switches. */
    public static class MsgPush {
        /**
         * A key the reply omits leaves its field at 0. For a switch where 0 means on, a missing
         * key therefore reads as on.
         */
        private int strange;
        private int preview;
        private int sweet;
        private int tips;
        private int only_video;
        /**
         * video_auth sits beside only_video but is filled from its own key.
         */
        private int video_auth;
        private int popularize;
        private int live;
        /**
         * imdnd and the four imdnd_ fields after it are stored apart; nothing here makes the
         * sub-fields depend on imdnd.
         */
        private int imdnd;
        private int imdnd_sex;
        private int imdnd_approve;
        /**
         * imdnd_level is a plain int like the flags, and nothing here bounds its range.
         */
        private int imdnd_level;
        private int imdnd_location;
        /**
         * Separate from strange; setting one leaves the other as it was.
         */
        private int strange_realtime;
        /**
         * fast_chat_voice and fast_chat_video are two fields, so each is read and written on its
         * own.
         */
        private int fast_chat_voice;
        private int fast_chat_video;
        private int hidden_location;
        private int shield_contact;
        private int hidden_wtop1;
        /**
         * invisible and minvisible are distinct fields despite the shared stem.
         */
        private int invisible;
        private int mystery;
        private int yueliao;
        private int linkmic;
        /**
         * Read like the rest: an int taken as sent, with 0 when absent.
         */
        private int pk_invite_set;
        private int minvisible;

        /**
         * The getters and setters below are plain field access. fastjson calls the setters while
         * parsing, so any logic added to a setter would run on every parsed reply.
         */
        public int getStrange() {
            return strange;
        }

        public void setStrange(int strange) {
            this.strange = strange;
        }

        public int getPreview() {
            return preview;
        }

        public void setPreview(int preview) {
            this.preview = preview;
        }

        public int getSweet() {
            return sweet;
        }

        public void setSweet(int sweet) {
            this.sweet = sweet;
        }

        public int getTips() {
            return tips;
        }

        public void setTips(int tips) {
            this.tips = tips;
        }

        public int getOnly_video() {
            return only_video;
        }

        public void setOnly_video(int only_video) {
            this.only_video = only_video;
        }

        public int getVideo_auth() {
            return video_auth;
        }

        public void setVideo_auth(int video_auth) {
            this.video_auth = video_auth;
        }

        public int getPopularize() {
            return popularize;
        }

        public void setPopularize(int popularize) {
            this.popularize = popularize;
        }

        public int getLive() {
            return live;
        }

        public void setLive(int live) {
            this.live = live;
        }

        public int getImdnd() {
            return imdnd;
        }

        public void setImdnd(int imdnd) {
            this.imdnd = imdnd;
        }

        public int getImdnd_sex() {
            return imdnd_sex;
        }

        public void setImdnd_sex(int imdnd_sex) {
            this.imdnd_sex = imdnd_sex;
        }

        public int getImdnd_approve() {
            return imdnd_approve;
        }

        public void setImdnd_approve(int imdnd_approve) {
            this.imdnd_approve = imdnd_approve;
        }

        public int getImdnd_level() {
            return imdnd_level;
        }

        public void setImdnd_level(int imdnd_level) {
            this.imdnd_level = imdnd_level;
        }

        public int getImdnd_location() {
            return imdnd_location;
        }

        public void setImdnd_location(int imdnd_location) {
            this.imdnd_location = imdnd_location;
        }

        public int getStrange_realtime() {
            return strange_realtime;
        }

        public void setStrange_realtime(int strange_realtime) {
            this.strange_realtime = strange_realtime;
        }

        public int getFast_chat_voice() {
            return fast_chat_voice;
        }

        public void setFast_chat_voice(int fast_chat_voice) {
            this.fast_chat_voice = fast_chat_voice;
        }

        public int getFast_chat_video() {
            return fast_chat_video;
        }

        public void setFast_chat_video(int fast_chat_video) {
            this.fast_chat_video = fast_chat_video;
        }

        public int getHidden_location() {
            return hidden_location;
        }

        public void setHidden_location(int hidden_location) {
            this.hidden_location = hidden_location;
        }

        public int getShield_contact() {
            return shield_contact;
        }

        public void setShield_contact(int shield_contact) {
            this.shield_contact = shield_contact;
        }

        public int getHidden_wtop1() {
            return hidden_wtop1;
        }

        public void setHidden_wtop1(int hidden_wtop1) {
            this.hidden_wtop1 = hidden_wtop1;
        }

        public int getInvisible() {
            return invisible;
        }

        public void setInvisible(int invisible) {
            this.invisible = invisible;
        }

        public int getMystery() {
            return mystery;
        }

        public void setMystery(int mystery) {
            this.mystery = mystery;
        }

        public int getYueliao() {
            return yueliao;
        }

        public void setYueliao(int yueliao) {
            this.yueliao = yueliao;
        }

        public int getLinkmic() {
            return linkmic;
        }

        public void setLinkmic(int linkmic) {
            this.linkmic = linkmic;
        }

        public int getPk_invite_set() {
            return pk_invite_set;
        }

        public void setPk_invite_set(int pk_invite_set) {
            this.pk_invite_set = pk_invite_set;
        }

        public int getMinvisible() {
            return minvisible;
        }

        /**
         * A setter writes only its own field, so changing a switch locally sends nothing back to
         * the server.
         */
        public void setMinvisible(int minvisible) {
            this.minvisible = minvisible;
        }

    }

}
