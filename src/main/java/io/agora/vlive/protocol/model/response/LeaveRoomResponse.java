package io.agora.vlive.protocol.model.response;

/**
 * Reply of /live/party/leave_room: code 1 when the user has left the room.
 */
public class LeaveRoomResponse extends Response {
}
