/*
 * Carries one user's full profile as a reply body. fastjson fills a ToUserRoom through its
 * setters, and that object nests RoomHonor honours, KeyName choices for marriage, trade and spoken
 * languages, a VoiceIntro, and TagResponse tag groups and skills. Every method here is a plain
 * getter or setter; none computes or checks a value. Counts, balances and ids arrive in mixed
 * forms, some String and some int, so each must be read in the type its field declares.
 */
package com.qy.viso.common.bean.http.like;

import com.qy.viso.common.bean.RoomHonor;
import com.qy.viso.common.bean.http.my.TagResponse;
import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class ToUserRoomInfoResponse extends HttpBaseResponse implements Serializable {
    /**
     * Null until set, and left null by the parser when the reply has no data object, so check it
     * before reading any profile field.
     */
    private ToUserRoom data;

    public ToUserRoom getData() {
        return data;
    }

    public void setData(ToUserRoom data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String maxCount;
        private String photo;

        public String getMaxCount() {
            return maxCount;
        }

        public void setMaxCount(String maxCount) {
            this.maxCount = maxCount;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }

    /** The user's recorded voice introduction: its review state ("0" while in review) and the shown status text. */
    public static class VoiceIntro implements Serializable {
        private String state;
        private String auditStatus;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getAuditStatus() {
            return auditStatus;
        }

        public void setAuditStatus(String auditStatus) {
            this.auditStatus = auditStatus;
        }
    }

    /** One chosen option of a profile field (marriage, trade, a spoken language): its key and shown name. */
    public static class KeyName implements Serializable {
        private String key;
        private String name;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Serializing one instance also writes honour, the tag and skill lists and every KeyName and
     * VoiceIntro it holds, so all of those types must stay Serializable or writing it throws
     * NotSerializableException.
     */
    public static class ToUserRoom implements Serializable {
        /**
         * Age comes as text, not a number; parse it before any arithmetic, and expect a
         * NumberFormatException on an empty or non-numeric value.
         */
        private String age;
        private String appuser;
        private String bean;
        /**
         * The int fields stay 0 when their key is missing, so a 0 here cannot be told apart from
         * an absent value.
         */
        private int bindphone;
        private String birthday;
        private String cardType;
        /**
         * charmLevel and wealthLevel are ints, unlike the string counts below, so they can be
         * compared directly without parsing.
         */
        private int charmLevel;
        /**
         * coin is an int while diamond, gold and bean are strings; changing a field's type changes
         * how fastjson converts that key, so keep each as declared.
         */
        private int coin;
        private String defaultIntro;
        private String diamond;
        private String distance;
        private String email;
        /**
         * The three counts are strings, so comparing them as text orders "10" before "9"; parse
         * them to int first.
         */
        private String fansCount;
        private String flag;
        private String followCount;
        private String friendCount;
        private String gameCenterUrl;
        private String gold;
        private String headerScore;
        /**
         * Null when the reply has no honour object; check it before reading it.
         */
        private RoomHonor honour;
        private String intro;
        private String isHideSilver;
        private String isPhonePwd;
        /**
         * The snake_case names, here and in original_name, remark_name and speak_lang, are the
         * reply's keys as fastjson derives them from the setter names, so renaming a setter can
         * stop its key from binding.
         */
        private String live_location;
        /**
         * marriage and trade each hold a single KeyName and are null when the reply omits them, so
         * guard them before calling getName or getKey.
         */
        private KeyName marriage;
        private String nickname;
        private int onlineflg;
        private String original_name;
        private int realpersoncomplete;
        private String remark_name;
        private int sex;
        /**
         * Each ChildTag returns its name from getContent, so this list can be handed to
         * FeaturesAdapter as it is, without mapping.
         */
        private List<TagResponse.ChildTag> skills;
        /**
         * One KeyName per spoken language, kept in the reply's order; null rather than empty when
         * the key is missing.
         */
        private List<KeyName> speak_lang;
        /**
         * Grouped tags: each Tags entry carries its own ChildTag list, so a flat list of names
         * needs a walk through both levels.
         */
        private List<TagResponse.Tags> tag;
        private String talnevia;
        private String time;
        private KeyName trade;
        private int uid;
        /**
         * Null when no voice introduction is sent; its state and auditStatus are strings, so
         * compare them with equals, not ==.
         */
        private VoiceIntro voiceintro;
        private int wealthLevel;

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getAppuser() {
            return appuser;
        }

        public void setAppuser(String appuser) {
            this.appuser = appuser;
        }

        public String getBean() {
            return bean;
        }

        public void setBean(String bean) {
            this.bean = bean;
        }

        public int getBindphone() {
            return bindphone;
        }

        public void setBindphone(int bindphone) {
            this.bindphone = bindphone;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public int getCharmLevel() {
            return charmLevel;
        }

        public void setCharmLevel(int charmLevel) {
            this.charmLevel = charmLevel;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getDefaultIntro() {
            return defaultIntro;
        }

        public void setDefaultIntro(String defaultIntro) {
            this.defaultIntro = defaultIntro;
        }

        public String getDiamond() {
            return diamond;
        }

        public void setDiamond(String diamond) {
            this.diamond = diamond;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFansCount() {
            return fansCount;
        }

        public void setFansCount(String fansCount) {
            this.fansCount = fansCount;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getFollowCount() {
            return followCount;
        }

        public void setFollowCount(String followCount) {
            this.followCount = followCount;
        }

        public String getFriendCount() {
            return friendCount;
        }

        public void setFriendCount(String friendCount) {
            this.friendCount = friendCount;
        }

        public String getGameCenterUrl() {
            return gameCenterUrl;
        }

        public void setGameCenterUrl(String gameCenterUrl) {
            this.gameCenterUrl = gameCenterUrl;
        }

        public String getGold() {
            return gold;
        }

        public void setGold(String gold) {
            this.gold = gold;
        }

        public String getHeaderScore() {
            return headerScore;
        }

        public void setHeaderScore(String headerScore) {
            this.headerScore = headerScore;
        }

        public RoomHonor getHonour() {
            return honour;
        }

        public void setHonour(RoomHonor honour) {
            this.honour = honour;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getIsHideSilver() {
            return isHideSilver;
        }

        public void setIsHideSilver(String isHideSilver) {
            this.isHideSilver = isHideSilver;
        }

        public String getIsPhonePwd() {
            return isPhonePwd;
        }

        public void setIsPhonePwd(String isPhonePwd) {
            this.isPhonePwd = isPhonePwd;
        }

        public String getLive_location() {
            return live_location;
        }

        public void setLive_location(String live_location) {
            this.live_location = live_location;
        }

        public KeyName getMarriage() {
            return marriage;
        }

        public void setMarriage(KeyName marriage) {
            this.marriage = marriage;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getOnlineflg() {
            return onlineflg;
        }

        public void setOnlineflg(int onlineflg) {
            this.onlineflg = onlineflg;
        }

        public String getOriginal_name() {
            return original_name;
        }

        public void setOriginal_name(String original_name) {
            this.original_name = original_name;
        }

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public String getRemark_name() {
            return remark_name;
        }

        public void setRemark_name(String remark_name) {
            this.remark_name = remark_name;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        /**
         * Returns the held list itself, not a copy, so adding or removing through it changes this
         * profile; getSpeak_lang and getTag behave the same way.
         */
        public List<TagResponse.ChildTag> getSkills() {
            return skills;
        }

        /**
         * Stores the given list reference with no copy and no null check, so later changes by the
         * caller show through here and null is accepted.
         */
        public void setSkills(List<TagResponse.ChildTag> skills) {
            this.skills = skills;
        }

        public List<KeyName> getSpeak_lang() {
            return speak_lang;
        }

        public void setSpeak_lang(List<KeyName> speak_lang) {
            this.speak_lang = speak_lang;
        }

        public List<TagResponse.Tags> getTag() {
            return tag;
        }

        public void setTag(List<TagResponse.Tags> tag) {
            this.tag = tag;
        }

        public String getTalnevia() {
            return talnevia;
        }

        public void setTalnevia(String talnevia) {
            this.talnevia = talnevia;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public KeyName getTrade() {
            return trade;
        }

        public void setTrade(KeyName trade) {
            this.trade = trade;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public VoiceIntro getVoiceintro() {
            return voiceintro;
        }

        public void setVoiceintro(VoiceIntro voiceintro) {
            this.voiceintro = voiceintro;
        }

        public int getWealthLevel() {
            return wealthLevel;
        }

        public void setWealthLevel(int wealthLevel) {
            this.wealthLevel = wealthLevel;
        }
    }
}
