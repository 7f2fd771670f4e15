package io.agora.vlive.agora.rtm.model;

/** A user of the room won coins in a room game (also sent for a big win). */
public class GameWinMessage extends AbsRtmMessage {
    public GameWinData data;

    public static class GameWinData {
        public String userId;
        public String userName;
        public int gameId;
        public String gameName;
        public long winCoin;
    }
}
