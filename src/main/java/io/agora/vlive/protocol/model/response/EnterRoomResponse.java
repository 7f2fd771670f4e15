package io.agora.vlive.protocol.model.response;

import java.util.List;

import io.agora.vlive.agora.rtm.model.PKInfoMessage;

/**
 * Reply of /live/party/enter_room: the room, the entering user's role in it, and any PK or
 * cohost pairing already running. pwdRequired 1 (with a failure code) asks for the room password.
 */
public class EnterRoomResponse extends Response {
    public EnterRoomData data;

    public static class EnterRoomData {
        public RoomInfo room;
        public User user;
        public PKInfoMessage.PKInfo pk;
        public PKInfoMessage.PKInfo cohost;
        /** 1 when the server knows the host stepped away (for example into a call). */
        public int ownerAway;
        public int pwdRequired;
    }

    public static class RoomInfo {
        public String roomId;
        public String roomName;
        public String channelName;
        /** 1 party (audio seats), 2 live (host video). */
        public int type;
        /** 1 live, 0 ended. */
        public int state;
        public int ownerId;
        public int currentUsers;
        public int totalUsers;
        public int gameId;
        public String notic;
        public String noticTitle;
        public int noticStatus;
        /** 1 open to everyone, 0 closed. */
        public int isOpen;
        public Owner owner;
        public List<Seat> coVideoSeats;

        public boolean isParty() {
            return type == 1;
        }

        /** Live rooms carry the host's video; party rooms are audio only. */
        public boolean hasVideo() {
            return type == 2;
        }

        @Override
        public String toString() {
            return "RoomInfo{roomId=" + roomId + ", type=" + type + ", state=" + state + ", ownerId=" + ownerId
                    + ", channelName=" + channelName + '}';
        }
    }

    public static class Owner {
        public String uid;
        public String nickname;
        public String talnevia;
        public String vip_type;
        public int level;

        public String getVip_type() {
            return vip_type;
        }

        public int getLevel() {
            return level;
        }
    }

    /** One co-video (guest) seat: its index, who sits there and whether the seat is muted. */
    public static class Seat {
        public int index;
        public String userId;
        public String nickname;
        public String talnevia;
        public int muted;
    }

    public static class User {
        public String userId;
        public String nickname;
        public int isManager;
    }

    @Override
    public String toString() {
        return "EnterRoomResponse{code=" + code + ", msg=" + msg + ", room=" + (data == null ? null : data.room) + '}';
    }
}
