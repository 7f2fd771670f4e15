/*
 * The callbacks a room screen implements to hear its RTM traffic. RtmMessageManager makes one call
 * per decoded message, with two exceptions. A PK invite, reject or accept first calls
 * onRtmReceivePKEvent and then the matching onRtmPk method. A channel member-count update calls
 * onRtmMemberCountUpdated and then onRtmChannelNotification with an empty list. Connection state
 * and token expiry are passed on unchanged.
 */
package io.agora.vlive.agora.rtm;

import java.util.List;
import java.util.Map;

import io.agora.rtm.RtmChannelMember;
import io.agora.vlive.agora.rtm.model.BigGiftMessage;
import io.agora.vlive.agora.rtm.model.ChatMessage;
import io.agora.vlive.agora.rtm.model.FireworkMessage;
import io.agora.vlive.agora.rtm.model.GameWinMessage;
import io.agora.vlive.agora.rtm.model.GiftMessage;
import io.agora.vlive.agora.rtm.model.KickMessage;
import io.agora.vlive.agora.rtm.model.LuckyGiftMessage;
import io.agora.vlive.agora.rtm.model.ManagerMessage;
import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.agora.rtm.model.PKStateMessage;
import io.agora.vlive.agora.rtm.model.PKUpdateMessage;
import io.agora.vlive.agora.rtm.model.UpdateRoomMessage;

/**
 * The room's RTM events, decoded by RtmMessageManager from the room channel, from peer messages
 * and from the client's connection. Called on the main thread.
 */
public interface RtmMessageListener {
    void onRtmConnectionStateChanged(int state, int reason);

    void onRtmTokenExpired();

    void onRtmPeersOnlineStatusChanged(Map status);

    void onRtmAttributesUpdated(List attributeList);

    void onRtmMemberJoined(RtmChannelMember member);

    void onRtmMemberLeft(RtmChannelMember member);

    /**
     * Followed at once by onRtmChannelNotification with the same count and an empty list, so both
     * callbacks see each count.
     */
    void onRtmMemberCountUpdated(int count);

    /**
     * peerId is the sender's user id, null when the channel gives no member; data.fromUserId falls
     * back to it when the message carries none.
     */
    void onRtmChannelMessageReceived(String peerId, ChatMessage.ChatMessageData data);

    /**
     * items is never null when RtmMessageManager calls: it is an empty list for count updates and
     * for notifications without a list.
     */
    void onRtmChannelNotification(int memberCount, List items);

    /**
     * account is the sender; userId carries the message's userName field, and position is 0 when
     * absent.
     */
    void onRtmSeatApplied(String account, String userId, int position);

    void onRtmSeatInvited(String account, String userId, int position);

    void onRtmSeatStateChanged(List states);

    void onRtmHostLeaveSeat(String account, String userId, int position);

    void onRtmOwnerForceLeaveSeat(String from, String userId, int position);

    /**
     * In this and the three accept and reject callbacks below, the id is 0 when the message has
     * none, the host is the sender and the third argument comes from userName.
     */
    void onRtmApplicationRejected(long applicationId, String hostId, String hostUid, int index);

    void onRtmInvitationRejected(long invitationId, String hostUserId, String userId, int index);

    void onRtmApplicationAccepted(long applicationId, String hostId, String hostUserId, int index);

    void onRtmInvitationAccepted(long invitationId, String hostId, String hostUserId, int index);

    /**
     * account is the sender; remoteUid and both flags are 0 when the message lacks them.
     */
    void onRtmOwnerStateChanged(String channel, String account, int remoteUid, int isMicOn, int isVideoOn);

    void onRtmKick(String from, KickMessage message);

    void onRtmManager(String from, ManagerMessage message);

    void onRtmLeaveMessage();

    void onRtmGiftMessage(GiftMessage.GiftMessageData data);

    void onRtmChannelBigGift(BigGiftMessage message);

    void onRtmChannelLuckyGift(LuckyGiftMessage message);

    void onRtmChannelLuckyGiftTop(LuckyGiftMessage message);

    void onRtmChannelGameWin(GameWinMessage message);

    void onRtmChannelGameBigGift(GameWinMessage message);

    void onRtmChannelUpdateRoom(UpdateRoomMessage message);

    void onRtmFireworksAlert(FireworkMessage message);

    void onRtmFireworks(FireworkMessage message);

    /**
     * giftRankList is the raw JSON array from the message, or null without one.
     */
    void onRtmRoomGiftRankChanged(int totalValue, List giftRankList);

    void onRtmPkInvite(String fromRoomId, String fromRoomName);

    void onRtmPkReject(String fromRoomId, String fromRoomName);

    void onRtmPkAccept(String fromRoomId, String fromRoomName);

    void onRtmChannelPkInfo(PKInfoMessage message);

    void onRtmChannelPkUpdate(PKUpdateMessage message);

    void onRtmChannelPkResult(PKInfoMessage message);

    /**
     * Called before onRtmPkInvite, onRtmPkReject or onRtmPkAccept for the same message.
     */
    void onRtmReceivePKEvent(PKStateMessage.PKStateMessageBody message);

    void onRtmPkReceivedFromAnotherHost(String fromRoomId, String fromRoomName, String toRoomId);

    void onRtmPkAcceptedByTargetHost(String fromRoomId, String fromRoomName, String toRoomId);

    void onRtmPkRejectedByTargetHost(String fromRoomId, String fromRoomName, String toRoomId);

    void onRtmProductPurchased(String productName, int price);

    void onRtmProductStateChanged(String productName, int state);
}
