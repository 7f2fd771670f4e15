/*
 * Mutable record of one close friend: profile, live and online flags, wealth and charm levels, and
 * the current and next sweet levels. It has no logic and no validation; each accessor reads or
 * writes one field, and ints default to 0 and strings to null until set. Unlike Friends, it is not
 * Serializable and keeps uid as an int.
 */
package com.qy.viso.common.bean;

public class CloseFriends {

        /**
         * uid is an int here, while Friends, FansFriends and FollowFriends hold it as a String, so
         * values are not interchangeable without conversion.
         */
        private int uid;//用户UID
        private int online;
        private String nickname;//用户昵称
        private String talnevia;//用户头像
        private int sex;//用户性别
        private int age;//age
        private String intro;//个人简介

        private int isLive; //是否在直播
        private int wealthLevel; //财富等级
        private int charmLevel; //魅力等级
        /**
         * consume is text here, whereas Friends stores it as an int.
         */
        private String consume;//最近消费

        private String vip_type;// vip 标识

        private int invisible;//隐身 0=关闭，1=打开

        /**
         * beforeSecond is a String even though it counts seconds, so arithmetic needs parsing
         * first; Friends holds the same field as an int.
         */
        private String beforeSecond; //关注时间（秒）

        private int differ; //资产增长差价

        /**
         * Both sweet levels are stored separately and nothing here computes the gap between them;
         * for 80 and 50, working out the 30 is left to the caller.
         */
        private int nextSweetLevel; //升级所需要的亲密度
        private int sweetLevel; //亲密度

    public int getAge() {
        return age;
    }

    public String getTalnevia() {
        return talnevia;
    }

    public String getBeforeSecond() {
        return beforeSecond;
    }

    public int getCharmLevel() {
        return charmLevel;
    }

    public String getConsume() {
        return consume;
    }

    public int getDiffer() {
        return differ;
    }

    public String getIntro() {
        return intro;
    }

    public int getInvisible() {
        return invisible;
    }

    public int getIsLive() {
        return isLive;
    }

    public int getNextSweetLevel() {
        return nextSweetLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOnline() {
        return online;
    }

    public int getSex() {
        return sex;
    }

    public int getSweetLevel() {
        return sweetLevel;
    }

    public int getUid() {
        return uid;
    }

    /**
     * The accessor names keep the underscore, so the bean property is vip_type rather than
     * vipType.
     */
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

    public void setBeforeSecond(String beforeSecond) {
        this.beforeSecond = beforeSecond;
    }

    public void setCharmLevel(int charmLevel) {
        this.charmLevel = charmLevel;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public void setDiffer(int differ) {
        this.differ = differ;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setInvisible(int invisible) {
        this.invisible = invisible;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setNextSweetLevel(int nextSweetLevel) {
        this.nextSweetLevel = nextSweetLevel;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSweetLevel(int sweetLevel) {
        this.sweetLevel = sweetLevel;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVip_type(String vip_type) {
        this.vip_type = vip_type;
    }

    public void setWealthLevel(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }
}
