/*
 * Holds the nickname, talnevia, level and type of a level-up notice, all as strings, with plain
 * getters and setters.
 */
package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class RoomLevelUpTips implements Serializable {
    /**
     * Text here, not an int as in RecommendUser, so compare it as a string or parse it first.
     */
    private String level;
    private String nickname;
    private String talnevia;
    private String type;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTalnevia() {
        return talnevia;
    }

    public void setTalnevia(String talnevia) {
        this.talnevia = talnevia;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
