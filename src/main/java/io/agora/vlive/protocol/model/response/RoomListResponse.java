package io.agora.vlive.protocol.model.response;

import java.util.List;

import io.agora.vlive.protocol.model.model.RoomInfo;

/**
 * Reply of /live/party/room_list: one page of open rooms and how many there are in all.
 */
public class RoomListResponse extends Response {
    public RoomListData data;

    public static class RoomListData {
        public List<RoomInfo> list;
        public int total;
    }
}
