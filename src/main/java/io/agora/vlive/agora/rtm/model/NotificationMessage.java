package io.agora.vlive.agora.rtm.model;

import java.util.List;

/** Users entering (state 1) or leaving (state 0) the room, with the room's member count. */
public class NotificationMessage extends AbsRtmMessage {
    public NotificationData data;

    public static class NotificationData {
        public int total;
        public List<NotificationItem> list;
    }

    public static class NotificationItem {
        public String userId;
        public String userName;
        public String level;
        public String levelIcon;
        public int state;
        public int hidden;
        /** 1 male, 2 female. */
        public int sex;

        public boolean isHidden() {
            return hidden == 1;
        }

        public boolean isBoy() {
            return sex == 1;
        }
    }
}
