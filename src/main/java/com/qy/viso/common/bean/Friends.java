/*
 * Mutable, Serializable record of a friend entry: profile, view type, room level, wealth and charm
 * levels, sweet levels, honor badge and invisibility flag. Every accessor reads or writes one
 * field without checks. It also declares a nested Room type with hid, title and sort accessors.
 */
package com.qy.viso.common.bean;

import java.io.Serializable;

public class Friends implements Serializable {


        private String uid;//用户UID
        private String nickname;//用户昵称
        private String talnevia;//用户头像
        private int sex;//用户性别
        private int  age;//age
        private String intro;//个人简介
        /**
         * viewType accepts any int; only 0 and 1 carry the meanings noted beside it.
         */
        private int viewType;//显示类型 0 关注，1收藏
        /**
         * level is an int here, while FansFriends and FollowFriends keep it as a String.
         */
        private int level;//房间等级

        private int wealthLevel; //财富等级
        private int charmLevel; //魅力等级
        /**
         * consume and beforeSecond are ints here, while CloseFriends stores both as Strings.
         */
        private int consume;//最近消费
        /**
         * Room is a non-static inner class, so creating one needs an enclosing Friends instance,
         * as in friends.new Room(). Being nested does not make it Serializable.
         */
        public class Room {
            private int hid; //直播房间id
            private String title; //直播房间名称
            private int sort; // 0不显示，1显示

            public int getHid() {
                return hid;
            }

            public int getSort() {
                return sort;
            }

            public String getTitle() {
                return title;
            }

            public void setHid(int hid) {
                this.hid = hid;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        private int beforeSecond; //关注时间（秒）

        private int differ; //资产增长差价

        /**
         * Both sweet levels are stored as given; any gap between them, e.g. 100 minus 60 giving
         * 40, is left to the caller.
         */
        private int nextSweetLevel; //升级所需要的亲密度
        private int sweetLevel; //亲密度

        /**
         * honor is not transient, so serializing a Friends also tries to write the RoomHonor it
         * refers to. It stays null until setHonor is called.
         */
        private RoomHonor honor;//守护勋章

        /**
         * invisible is stored as an int, so values other than 0 and 1 are kept as given.
         */
        private int invisible;//隐身 0=关闭，1=打开




    public int getAge() {
        return age;
    }

    public String getTalnevia() {
        return talnevia;
    }

    public int getBeforeSecond() {
        return beforeSecond;
    }

    public int getCharmLevel() {
        return charmLevel;
    }

    public int getConsume() {
        return consume;
    }

    public int getDiffer() {
        return differ;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public String getIntro() {
        return intro;
    }

    public int getInvisible() {
        return invisible;
    }

    public int getLevel() {
        return level;
    }

    public int getNextSweetLevel() {
        return nextSweetLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public int getSweetLevel() {
        return sweetLevel;
    }

    public String getUid() {
        return uid;
    }

    public int getViewType() {
        return viewType;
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

    public void setBeforeSecond(int beforeSecond) {
        this.beforeSecond = beforeSecond;
    }

    public void setCharmLevel(int charmLevel) {
        this.charmLevel = charmLevel;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public void setDiffer(int differ) {
        this.differ = differ;
    }

    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setInvisible(int invisible) {
        this.invisible = invisible;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNextSweetLevel(int nextSweetLevel) {
        this.nextSweetLevel = nextSweetLevel;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSweetLevel(int sweetLevel) {
        this.sweetLevel = sweetLevel;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setWealthLevel(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }
}
