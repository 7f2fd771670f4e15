/*
 * Models a PK sync reply whose data holds a PKSync snapshot: both contestants, scores, time left,
 * any pending invite and cohost details. PKSync tests these fields to tell whether a cohost is
 * live and whether a PK is running. It also copies its timing, winner and users into a
 * PKInfoMessage.PKInfo. ActionResponse carries its payload as an unparsed Gson JsonElement.
 */
package io.agora.vlive.protocol.model.response;

import com.google.gson.JsonElement;

import io.agora.vlive.agora.rtm.model.PKInfoMessage;

public class PKSyncResponse extends Response {
    public PKSync data;

    public static class PKSync {
        public int inPk;
        public long pkId;
        public int timeLeft;
        public int timeLeftStatus;
        public PKInfoMessage.PKUser pkUser1;
        public PKInfoMessage.PKUser pkUser2;
        public String winnerUid;
        public int room1Score;
        public int room2Score;
        public long serverTime;
        public PendingInvite pendingInvite;
        public String cohostRoomId;
        public String cohostChannelName;
        public String cohostUserId;

        /**
         * A null, empty or "0" cohostRoomId means there is no cohost.
         */
        public boolean hasLiveCohost(){
            return this.cohostRoomId != null && !this.cohostRoomId.isEmpty() && !"0".equals(this.cohostRoomId);
        }

        /**
         * Every check must hold: inPk equals 1, timeLeft is above zero, timeLeftStatus is
         * non-zero, and both users exist with a non-null userId. So inPk 1 with timeLeft 0 counts
         * as not in a PK.
         */
        public boolean isInPk(){
            return this.inPk == 1
                && this.timeLeft > 0
                && this.timeLeftStatus != 0
                && this.pkUser1 != null
                && this.pkUser2 != null
                && null != this.pkUser1.userId
                && null != this.pkUser2.userId;
        }

        public PKInfoMessage.PKInfo toPkInfo() {
            // Scores, pkId and cohost fields are not copied, and the two user objects are shared,
            // not duplicated.
            PKInfoMessage.PKInfo info = new PKInfoMessage.PKInfo();
            info.timeLeft = this.timeLeft;
            info.timeLeftStatus = this.timeLeftStatus;
            info.winnerUid = this.winnerUid;
            info.pkUser1 = this.pkUser1;
            info.pkUser2 = this.pkUser2;
            return info;
        }

        @Override
        public String toString() {
            return "PKSync{" +
                    "inPk=" + inPk +
                    ", pkId=" + pkId +
                    ", timeLeft=" + timeLeft +
                    ", timeLeftStatus=" + timeLeftStatus +
                    ", pkUser1=" + pkUser1 +
                    ", pkUser2=" + pkUser2 +
                    ", cohostRoomId=" + cohostRoomId +
                    '}';
        }
    }

    public static class ActionResponse extends Response {
        public JsonElement data;
    }

    public static class PendingInvite {
        public String fromUserId;
        public String fromUserName;
        public long pkId;
        public long inviteTime;
        public int expireIn;
    }
}
