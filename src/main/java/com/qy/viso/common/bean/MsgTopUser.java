/*
 * Holds one user entry from a server reply, with text fields for the profile and a link, an int
 * online value, and a list of MsgMatchTag items that each pair an icon with a tag. Every member is
 * a plain getter or setter with no checks. Any field the reply lacks stays null, or 0 for online.
 */
package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class MsgTopUser implements Serializable {
    private String icon;
    /**
     * Null, not empty, when unset, so check it before iterating.
     */
    private List<MsgMatchTag> list;
    private String nickname;
    /**
     * An int, unlike the text fields around it; 0 when unset, so a real 0 can't be told apart from
     * a missing value.
     */
    private int online;
    private String tag;
    private String talnevia_webp;
    private String title;
    private String type;
    /**
     * Held as text; UserLoginInfo.isSelf(String) compares it with the signed-in uid in exact
     * decimal form, so "007" does not match 7.
     */
    private String uid;
    /**
     * uri_type and uri_url are read as a pair, but nothing here checks that both are set.
     */
    private String uri_type;
    private String uri_url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<MsgMatchTag> getList() {
        return list;
    }

    public void setList(List<MsgMatchTag> list) {
        this.list = list;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTalnevia_webp() {
        return talnevia_webp;
    }

    public void setTalnevia_webp(String talnevia_webp) {
        this.talnevia_webp = talnevia_webp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUri_type() {
        return uri_type;
    }

    public void setUri_type(String uri_type) {
        this.uri_type = uri_type;
    }

    public String getUri_url() {
        return uri_url;
    }

    public void setUri_url(String uri_url) {
        this.uri_url = uri_url;
    }

    /**
     * A static nested class, so it can be built and parsed without an outer MsgTopUser.
     */
    public static class MsgMatchTag implements Serializable {
        private String icon;
        private String tag;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
