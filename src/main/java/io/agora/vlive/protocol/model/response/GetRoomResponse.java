package io.agora.vlive.protocol.model.response;

import io.agora.vlive.protocol.model.model.RoomInfo;

/**
 * Reply of /live/party/get_room: one room with its times and totals (the live-ended summary).
 */
public class GetRoomResponse extends Response {
    public RoomInfo data;
}
