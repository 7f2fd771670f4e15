/*
 * Holds a gift message as plain public fields. The data part carries the gift's id, name and
 * count, plus the sender and receivers, both as flat id and name strings and as GiftUser objects.
 */
package io.agora.vlive.agora.rtm.model;

import java.util.List;

public class GiftMessage extends AbsRtmMessage {
    public GiftMessageData data;

    public static class GiftMessageData {
        public String toUserName;
        public String fromUserName;
        public GiftUser from;
        public String giftName;
        public Integer fxOnce;
        public List<GiftUser> to;
        public int giftNum;
        public String fromUserId;
        public String toUserId;
        public int giftId;
    }

    public static class GiftUser {
        public String userId;
        public String nickname;

        public GiftUser() {
        }

        public GiftUser(String userId, String nickname) {
            this.userId = userId;
            this.nickname = nickname;
        }

        @Override
        public String toString() {
            // Renders as nickname(userId), so nickname Ann with userId 42 gives Ann(42); a null
            // field prints as the text null.
            return this.nickname + "(" + this.userId + ")";
        }

        public String talnevia;
    }
}
