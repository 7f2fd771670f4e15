/*
 * Holds the standby reply, whose data is a list of WaitData cards. Each card is a user with
 * profile fields, a media url with its type, an optional room id, follow and online states, skills
 * and an optional voice intro. Callers walk getData() card by card. The list and each nested
 * object are null when the reply omits them.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.bean.SkillBean;
import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class WaitResponse extends HttpBaseResponse implements Serializable {
    private List<WaitData> data;

    public List<WaitData> getData() {
        return data;
    }

    public void setData(List<WaitData> data) {
        this.data = data;
    }

    /**
     * One card of the standby stack: a user with a clip (type 1, 2 or 4) or a still image, an
     * optional live room (roomId above 0) and an optional voice intro.
     */
    public static class WaitData implements Serializable {
        /**
         * uid is a String here while SearchResultResponse carries it as an int, so compare ids
         * only after converting one side.
         */
        private String uid;
        private String nickname;
        private int age;
        private String location;
        /**
         * online and isFollow are ints, not booleans, and a missing key reads as 0.
         */
        private int online;
        private String talnevia;
        /**
         * A type missing from the reply reads as 0, which is none of the clip types 1, 2 or 4.
         */
        private int type;
        private String url;
        /**
         * roomId defaults to 0 when absent, which counts as no live room.
         */
        private int roomId;
        private int isFollow;
        private int level;
        /**
         * videopricePopup is text passed through unchanged; this class does not parse it.
         */
        private String videopricePopup;
        /**
         * skill holds SkillBean items and may be null or empty. Nothing here replaces a null with
         * an empty list.
         */
        private List<SkillBean> skill;
        /**
         * voiceIntro is null when the card has no recording, so check it before reading its url or
         * duration.
         */
        private VoiceIntro voiceIntro;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public String getTalnevia() {
            return talnevia;
        }

        public void setTalnevia(String talnevia) {
            this.talnevia = talnevia;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getVideopricePopup() {
            return videopricePopup;
        }

        public void setVideopricePopup(String videopricePopup) {
            this.videopricePopup = videopricePopup;
        }

        public List<SkillBean> getSkill() {
            return skill;
        }

        public void setSkill(List<SkillBean> skill) {
            this.skill = skill;
        }

        public VoiceIntro getVoiceIntro() {
            return voiceIntro;
        }

        public void setVoiceIntro(VoiceIntro voiceIntro) {
            this.voiceIntro = voiceIntro;
        }
    }

    /** A recorded voice introduction: its audio url and its length in seconds as text. */
    public static class VoiceIntro implements Serializable {
        private String url;
        /**
         * duration is text, for example "12" for twelve seconds. It must be parsed, for instance
         * with Integer.parseInt, before any time arithmetic, and a non-numeric value makes that
         * parse throw.
         */
        private String duration;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }
}
