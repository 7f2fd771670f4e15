package io.agora.vlive.agora.rtm.model;

/**
 * Fireworks in a room: the alert to other rooms (where, and how long until they go off) and the
 * fireworks themselves with the coins they hand out.
 */
public class FireworkMessage extends AbsRtmMessage {
    public FireworkData data;

    public static class FireworkData {
        public String roomId;
        public String roomName;
        /** Seconds until the fireworks go off. */
        public int idle_time;
        public int coins;
    }

    @Override
    public String toString() {
        return "FireworkMessage{cmd=" + cmd + ", roomId=" + (data == null ? null : data.roomId) + '}';
    }
}
