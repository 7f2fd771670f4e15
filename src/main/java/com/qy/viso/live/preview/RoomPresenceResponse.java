/*
 * Response model for presence requests: each Room carries roomId, ownerAway, snapshotUrl and
 * snapshotAt, grouped under data.rooms.
 */
package com.qy.viso.live.preview;

import com.qy.viso.common.net.HttpBaseResponse;

import java.util.List;

public class RoomPresenceResponse extends HttpBaseResponse {
    public Data data;

    public static class Data {
        public List<Room> rooms;
    }

    public static class Room {
        public String roomId;
        public int ownerAway;
        public String snapshotUrl;
        public long snapshotAt;
    }
}
