package io.agora.vlive.agora.rtm.model;

/** A PK event between two hosts (invite, accept, reject), as sent peer to peer. */
public class PKStateMessage extends AbsRtmMessage {
    public PKStateMessageBody data;

    public static class PKStateMessageBody {
        public String fromRoomId;
        public String fromRoomName;
        public String toRoomId;
    }
}
