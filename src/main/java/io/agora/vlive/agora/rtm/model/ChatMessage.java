package io.agora.vlive.agora.rtm.model;

/** A chat line in the room channel. */
public class ChatMessage extends AbsRtmMessage {
    public ChatMessageData data;

    public static class ChatMessageData {
        public String fromUserId;
        public String fromUserName;
        public String message;
        public String level;
        public String levelIcon;
        /** The sender hides behind an anonymous name. */
        public boolean isHidden;
        /** 1 male, 2 female. */
        public int sex;

        public boolean isBoy() {
            return sex == 1;
        }
    }
}
