/*
 * Models one row of a user list that a multi-type list adapter can show in more than one layout.
 * itemType picks the layout; the other fields carry a user's profile, live room, skill tags and
 * banner tabs from the reply. All members are plain accessors, and the fields are declared after
 * the itemType methods.
 */
package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class RecommendUser implements Serializable, com.chad.library.adapter.base.entity.MultiItemEntity {
    /** 0 for a user card, 1 for a banner row the list inserts. */
    private int itemType;

    @Override
    public int getItemType() {
        // Returns the stored value as it is, so a bean never given setItemType keeps Java's
        // default 0.
        return itemType;
    }

    /**
     * Set by whoever builds the list; changing it after the row is bound takes effect only when
     * the adapter binds that row again.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    private String age;
    private String flag;
    /**
     * The shared RoomHonor type, whose head is the avatar frame; Dynamic uses its own nested
     * Honour type instead.
     */
    private RoomHonor honour;
    private String intro;
    private int isGoldAgent;
    private int isManage;
    private String isTalked;
    private int isVerfy;
    private int level;
    private boolean live;
    private String location;
    private String nickname;
    private int online;
    private int onlyVideo;
    /**
     * The library's room model, null when the reply has none.
     */
    private io.agora.vlive.protocol.model.model.RoomInfo room;
    private int sex;
    /**
     * Skill items, each of which can also act as a choice-list entry keyed by its sid; null when
     * unset.
     */
    private List<com.qy.viso.common.bean.Skill> skill;
    private boolean starHostUser;
    /**
     * Banner tabs carried on the row; null unless set.
     */
    private List<Banner> tabs;
    private String talnevia;
    private String talnevia_webp;
    /**
     * The nested KeyName type of ToUserRoomInfoResponse, reused here as is.
     */
    private com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse.KeyName trade;
    /**
     * Text, not an int as in UserLoginInfo, so use UserLoginInfo.isSelf(String) to test whether
     * the row is the signed-in user.
     */
    private String uid;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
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

    public int getIsGoldAgent() {
        return isGoldAgent;
    }

    public void setIsGoldAgent(int isGoldAgent) {
        this.isGoldAgent = isGoldAgent;
    }

    public int getIsManage() {
        return isManage;
    }

    public void setIsManage(int isManage) {
        this.isManage = isManage;
    }

    public String getIsTalked() {
        return isTalked;
    }

    public void setIsTalked(String isTalked) {
        this.isTalked = isTalked;
    }

    public int getIsVerfy() {
        return isVerfy;
    }

    public void setIsVerfy(int isVerfy) {
        this.isVerfy = isVerfy;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getOnlyVideo() {
        return onlyVideo;
    }

    public void setOnlyVideo(int onlyVideo) {
        this.onlyVideo = onlyVideo;
    }

    public io.agora.vlive.protocol.model.model.RoomInfo getRoom() {
        return room;
    }

    public void setRoom(io.agora.vlive.protocol.model.model.RoomInfo room) {
        this.room = room;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public List<com.qy.viso.common.bean.Skill> getSkill() {
        return skill;
    }

    public void setSkill(List<com.qy.viso.common.bean.Skill> skill) {
        this.skill = skill;
    }

    public boolean isStarHostUser() {
        return starHostUser;
    }

    public void setStarHostUser(boolean starHostUser) {
        this.starHostUser = starHostUser;
    }

    public List<Banner> getTabs() {
        return tabs;
    }

    public void setTabs(List<Banner> tabs) {
        this.tabs = tabs;
    }

    public String getTalnevia() {
        return talnevia;
    }

    public void setTalnevia(String talnevia) {
        this.talnevia = talnevia;
    }

    public String getTalnevia_webp() {
        return talnevia_webp;
    }

    public void setTalnevia_webp(String talnevia_webp) {
        this.talnevia_webp = talnevia_webp;
    }

    public com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse.KeyName getTrade() {
        return trade;
    }

    public void setTrade(com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse.KeyName trade) {
        this.trade = trade;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
