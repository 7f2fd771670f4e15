package io.agora.vlive.agora.rtm.model;

/**
 * RTM message carrying a PK (or cohost) pairing of two hosts: both users, time left and winner.
 */
public class PKInfoMessage extends AbsRtmMessage {
    public PKInfo data;

    public static class PKInfo {
        public PKUser pkUser1;
        public PKUser pkUser2;
        /** Seconds left in the PK; 0 when it is over. */
        public int timeLeft;
        /** 0 once the result is settled. */
        public int timeLeftStatus;
        public String winnerUid;
        public int isRepeatInvite;

        @Override
        public String toString() {
            return "PKInfo{pkUser1=" + pkUser1 + ", pkUser2=" + pkUser2 + ", timeLeft=" + timeLeft
                    + ", timeLeftStatus=" + timeLeftStatus + ", winnerUid=" + winnerUid + '}';
        }
    }

    public static class PKUser {
        public String userId;
        public String nickname;
        public String talnevia;
        public String roomId;
        public String channelName;
        public int score;

        @Override
        public String toString() {
            return "PKUser{userId=" + userId + ", nickname=" + nickname + ", roomId=" + roomId + '}';
        }
    }
}
