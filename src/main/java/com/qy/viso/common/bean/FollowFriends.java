/*
 * Mutable record of one followed user with the same fields as FansFriends, read and written by
 * plain accessors without checks. The one difference is isfans, which is an int here.
 */
package com.qy.viso.common.bean;

public class FollowFriends {

        private String uid;//用户UID
        private String nickname;//用户昵称
        private String numid;//用户numid
        private String talnevia;//用户头像
        /**
         * sex and age default to 0 and accept any int.
         */
        private int sex;//用户性别
        private int  age;//age
        private String intro;//个人简介

        /**
         * level is text here, unlike the int level in Friends.
         */
        private String level;//房间等级
        private String vip_type;// vip 标识
        /**
         * Because isfans is an int, it is tested numerically, e.g. getIsfans() == 1. It reads 0
         * until set, which matches the not-following value.
         */
        private int isfans; // 1=已关注，0=未关注
        private int wealthLevel; //财富等级
        private int charmLevel; //魅力等级
        /**
         * follow is a count, independent of isfans; nothing keeps the two in step.
         */
        private int follow; //关注数

        /**
         * honor is null until setHonor runs, so check it before reading the badge.
         */
        private RoomHonor honor;//守护勋章

    public int getAge() {
        return age;
    }

    public String getTalnevia() {
        return talnevia;
    }

    public int getCharmLevel() {
        return charmLevel;
    }

    public int getFollow() {
        return follow;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsfans() {
        return isfans;
    }

    public String getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNumid() {
        return numid;
    }

    public int getSex() {
        return sex;
    }

    public String getUid() {
        return uid;
    }

    public String getVip_type() {
        return vip_type;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setTalnevia(String talnevia) {
        this.talnevia = talnevia;
    }

    public void setCharmLevel(int charmLevel) {
        this.charmLevel = charmLevel;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsfans(int isfans) {
        this.isfans = isfans;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumid(String numid) {
        this.numid = numid;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVip_type(String vip_type) {
        this.vip_type = vip_type;
    }

    public void setWealthLevel(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }
}
