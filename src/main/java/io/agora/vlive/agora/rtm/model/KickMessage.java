package io.agora.vlive.agora.rtm.model;

/** The owner or a manager put the receiver out of the room. */
public class KickMessage extends AbsRtmMessage {
    public KickData data;

    public static class KickData {
        public String roomId;
        public String userId;
    }
}
