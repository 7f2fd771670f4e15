/*
 * Envelope for CMD_UPDATE_ROOM: RtmMessageManager maps the whole message onto it, so cmd holds the
 * kind and data the room's new fields.
 */
package io.agora.vlive.agora.rtm.model;

/** The owner changed the room's name, notice or openness. */
public class UpdateRoomMessage extends AbsRtmMessage {
    public UpdateRoomData data;

    public static class UpdateRoomData {
        public String roomName;
        public String notic;
        public String noticTitle;
        public int noticStatus;
        public int isOpen;

        /**
         * Leaves out both notice texts.
         */
        @Override
        public String toString() {
            return "UpdateRoomData{roomName=" + roomName + ", noticStatus=" + noticStatus + ", isOpen=" + isOpen + '}';
        }
    }
}
