/*
 * Mutable holder for one banner entry, pairing a user's identity fields with room values such as
 * the pull stream, background, param and landing url. Each accessor reads or writes one field
 * without checks, so null and empty strings are stored as given. Every field is a String or an
 * int, so Java serialization can write an instance as it stands.
 */
package com.qy.viso.common.bean;

import java.io.Serializable;

public class BannerRoomInfo implements Serializable {

    private String uid; //用户UID
    private String nickname;//用户昵称
    /**
     * numid and uid are separate String fields, and neither getter falls back to the other.
     */
    private String numid; //用户ID
    private String talnevia;//用户头像
    private String tuid;//用户腾讯成员ID
    /**
     * isLive is an int, so it reads 0 until setIsLive is called.
     */
    private int isLive; //是否在直播
    private String pullStream; //拉流地址
    private String roombg; //房间背景
    private String param;//区别是直播间还是原生h5还是h5
    private String url;//推广落地页

    public String getTalnevia() {
        return talnevia;
    }

    public int getIsLive() {
        return isLive;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNumid() {
        return numid;
    }

    public String getParam() {
        return param;
    }

    public String getPullStream() {
        return pullStream;
    }

    public String getRoombg() {
        return roombg;
    }

    public String getTuid() {
        return tuid;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setTalnevia(String talnevia) {
        this.talnevia = talnevia;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumid(String numid) {
        this.numid = numid;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPullStream(String pullStream) {
        this.pullStream = pullStream;
    }

    public void setRoombg(String roombg) {
        this.roombg = roombg;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
