package io.agora.vlive.agora.rtm.model;

/** The owner made the receiver a room manager (isManager 1) or took it back (0). */
public class ManagerMessage extends AbsRtmMessage {
    public ManagerData data;

    public static class ManagerData {
        public String roomId;
        public int isManager;
    }
}
