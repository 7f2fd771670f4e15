/*
 * Holds the configuration reply as fastjson builds it: data becomes one PayBean, whose flat fields
 * carry coin, mission, coupon and call settings and whose nested Adx, ChargeQa and PartyConf
 * objects carry the splash ad, recharge help text and party switch. Nothing here computes or
 * checks a value; callers read each setting through a getter, so any nested object or string may
 * be null when the reply leaves it out.
 */
package com.qy.viso.common.bean.http.pay;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /cfg/initCfg: the per-user app configuration read at start and on the main screen
 * (coins, mission and coupon settings, the splash ad, party switch).
 */
public class PayProportionResponse extends HttpBaseResponse {

    /**
     * Null when the reply has no data object, so check it before calling any PayBean getter.
     */
    private PayBean data;

    public PayBean getData() {
        return data;
    }

    public void setData(PayBean data) {
        this.data = data;
    }

    public static class PayBean {
        /**
         * The int settings, this one included, read 0 when their key is missing; a 0 used as a
         * timer period or a divisor must be handled before use.
         */
        private int missionTickSecond;
        /**
         * Money and count settings such as missionCost and videoCouponNum are strings, so parse
         * them before arithmetic; an empty or non-numeric value makes Integer.parseInt throw
         * NumberFormatException.
         */
        private String missionCost;
        private String videoCouponNum;
        private int illegal;
        private int gold;
        private String cfg;
        private String mokoHomeMsg;
        /**
         * hidden reads false when the key is missing, the boolean default.
         */
        private boolean hidden;
        private String vip_type;
        /** Longest call, in minutes, a mission call may run before it is cancelled. */
        private int cancleCallMission;
        private String voice;
        private String video;
        private int videoSecond;
        private String couponDes;
        /**
         * charge_qa, adx and partyConf are null when the reply omits them, so callers check each
         * one before reading its fields.
         */
        private ChargeQa charge_qa;
        private Adx adx;
        private PartyConf partyConf;
        /** 1 when unverified users must pass the real-person check before editing their signature. */
        private int verifyLimit;
        /** Above 0 when call screens must be kept out of screenshots and recordings. */
        private int screenshot_flg;

        /**
         * A missing key leaves 0 here, which is not above 0, so call screens then stay
         * unprotected.
         */
        public int getScreenshot_flg() { return screenshot_flg; }
        public void setScreenshot_flg(int screenshot_flg) { this.screenshot_flg = screenshot_flg; }
        public int getVerifyLimit() { return verifyLimit; }
        public void setVerifyLimit(int verifyLimit) { this.verifyLimit = verifyLimit; }
        public int getMissionTickSecond() { return missionTickSecond; }
        public void setMissionTickSecond(int missionTickSecond) { this.missionTickSecond = missionTickSecond; }
        public String getMissionCost() { return missionCost; }
        public void setMissionCost(String missionCost) { this.missionCost = missionCost; }
        public String getVideoCouponNum() { return videoCouponNum; }
        public void setVideoCouponNum(String videoCouponNum) { this.videoCouponNum = videoCouponNum; }
        public int getIllegal() { return illegal; }
        public void setIllegal(int illegal) { this.illegal = illegal; }
        public int getGold() { return gold; }
        public void setGold(int gold) { this.gold = gold; }
        public String getCfg() { return cfg; }
        public void setCfg(String cfg) { this.cfg = cfg; }
        public String getMokoHomeMsg() { return mokoHomeMsg; }
        public void setMokoHomeMsg(String mokoHomeMsg) { this.mokoHomeMsg = mokoHomeMsg; }
        public boolean isHidden() { return hidden; }
        public void setHidden(boolean hidden) { this.hidden = hidden; }
        public String getVip_type() { return vip_type; }
        public void setVip_type(String vip_type) { this.vip_type = vip_type; }
        /**
         * Returns minutes; multiply by 60 for seconds, so 5 gives 300.
         */
        public int getCancleCallMission() { return cancleCallMission; }
        public void setCancleCallMission(int cancleCallMission) { this.cancleCallMission = cancleCallMission; }
        public String getVoice() { return voice; }
        public void setVoice(String voice) { this.voice = voice; }
        public String getVideo() { return video; }
        public void setVideo(String video) { this.video = video; }
        public int getVideoSecond() { return videoSecond; }
        public void setVideoSecond(int videoSecond) { this.videoSecond = videoSecond; }
        public String getCouponDes() { return couponDes; }
        public void setCouponDes(String couponDes) { this.couponDes = couponDes; }
        public ChargeQa getCharge_qa() { return charge_qa; }
        public void setCharge_qa(ChargeQa charge_qa) { this.charge_qa = charge_qa; }
        public Adx getAdx() { return adx; }
        public void setAdx(Adx adx) { this.adx = adx; }
        public PartyConf getPartyConf() { return partyConf; }
        public void setPartyConf(PartyConf partyConf) { this.partyConf = partyConf; }
    }

    /** The splash ad: its image and where a tap leads (uri_type/uri_param, as in a push jump). */
    public static class Adx {
        private String img;
        /**
         * Both strings are kept as the reply sends them and stay null when a key is missing.
         */
        private String uri_type;
        private String uri_param;

        public String getImg() { return img; }
        public void setImg(String img) { this.img = img; }
        public String getUri_type() { return uri_type; }
        public void setUri_type(String uri_type) { this.uri_type = uri_type; }
        public String getUri_param() { return uri_param; }
        public void setUri_param(String uri_param) { this.uri_param = uri_param; }
    }

    /** Texts of the recharge help. */
    public static class ChargeQa {
        private String chat_free_two;

        public String getChat_free_two() { return chat_free_two; }
        public void setChat_free_two(String chat_free_two) { this.chat_free_two = chat_free_two; }
    }

    /** Whether party rooms are open, and the text shown when they are not. */
    public static class PartyConf {
        /**
         * An int that reads 0 when the key is missing, so a missing key and a sent 0 look the same
         * to callers.
         */
        private int isOpen;
        private String msg;

        public int getIsOpen() { return isOpen; }
        public void setIsOpen(int isOpen) { this.isOpen = isOpen; }
        public String getMsg() { return msg; }
        public void setMsg(String msg) { this.msg = msg; }
    }
}
