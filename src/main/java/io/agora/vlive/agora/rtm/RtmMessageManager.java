/*
 * Turns the room's RTM traffic into RtmMessageListener calls. Channel messages come in through
 * onMessageReceived and peer messages through onPeerMessage. Both go to dispatch, which parses the
 * JSON envelope, reads cmd and data, and calls the listener method for that kind, so peer and
 * channel messages share one set of cmd numbers. Member changes, connection state and token expiry
 * pass straight through. encode builds the same envelope for sending, so a text made with
 * encode(CMD_GIFT, gift) reaches the CMD_GIFT case on the receiving side.
 */
package io.agora.vlive.agora.rtm;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;
import io.agora.vlive.agora.rtm.model.BigGiftMessage;
import io.agora.vlive.agora.rtm.model.ChatMessage;
import io.agora.vlive.agora.rtm.model.FireworkMessage;
import io.agora.vlive.agora.rtm.model.GameWinMessage;
import io.agora.vlive.agora.rtm.model.GiftMessage;
import io.agora.vlive.agora.rtm.model.KickMessage;
import io.agora.vlive.agora.rtm.model.LuckyGiftMessage;
import io.agora.vlive.agora.rtm.model.ManagerMessage;
import io.agora.vlive.agora.rtm.model.NotificationMessage;
import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.agora.rtm.model.PKStateMessage;
import io.agora.vlive.agora.rtm.model.PKUpdateMessage;
import io.agora.vlive.agora.rtm.model.UpdateRoomMessage;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

/**
 * Decodes the room's RTM traffic for a RtmMessageListener. Every message, in the room channel or
 * peer to peer, is a JSON object {"cmd": kind, "data": {...}}; the cmd values are below. The
 * channel's member changes and the client's connection state are handed on as they come.
 */
public class RtmMessageManager implements RtmChannelListener {
    private static final String TAG = "RtmMessageManager";

    /**
     * These numbers are what travels in the cmd field, so each must stay distinct and equal to
     * what senders use; a number without a case in dispatch is logged and dropped.
     */
    public static final int CMD_CHAT = 1;
    public static final int CMD_SEAT_APPLY = 2;
    public static final int CMD_SEAT_INVITE = 3;
    public static final int CMD_SEAT_STATES = 4;
    public static final int CMD_SEAT_LEAVE = 5;
    public static final int CMD_SEAT_FORCE_LEAVE = 6;
    public static final int CMD_APPLY_ACCEPTED = 7;
    public static final int CMD_APPLY_REJECTED = 8;
    public static final int CMD_INVITE_ACCEPTED = 9;
    public static final int CMD_INVITE_REJECTED = 10;
    public static final int CMD_NOTIFICATION = 11;
    public static final int CMD_GIFT = 12;
    public static final int CMD_BIG_GIFT = 13;
    public static final int CMD_LUCKY_GIFT = 14;
    public static final int CMD_LUCKY_GIFT_TOP = 15;
    public static final int CMD_GAME_WIN = 16;
    public static final int CMD_GAME_BIG_GIFT = 17;
    public static final int CMD_UPDATE_ROOM = 18;
    public static final int CMD_KICK = 19;
    public static final int CMD_MANAGER = 20;
    public static final int CMD_LEAVE = 21;
    public static final int CMD_FIREWORKS_ALERT = 22;
    public static final int CMD_FIREWORKS = 23;
    public static final int CMD_GIFT_RANK = 24;
    public static final int CMD_PK_INVITE = 25;
    public static final int CMD_PK_REJECT = 26;
    public static final int CMD_PK_ACCEPT = 27;
    public static final int CMD_PK_INFO = 28;
    public static final int CMD_PK_UPDATE = 29;
    public static final int CMD_PK_RESULT = 30;
    public static final int CMD_OWNER_STATE = 31;

    /**
     * Every callback goes to this one listener, with no null check.
     */
    private final RtmMessageListener listener;

    public RtmMessageManager(RtmMessageListener listener) {
        this.listener = listener;
    }

    /** The text of a message of the given kind. */
    public static String encode(int cmd, Object data) {
        // fastjson writes data as a nested object, so encode(CMD_CHAT, chatData) gives
        // {"cmd":1,"data":{...}}, which dispatch maps back.
        JSONObject json = new JSONObject();
        json.put("cmd", cmd);
        json.put("data", data);
        return json.toJSONString();
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
        // A missing member gives a null sender, which dispatch hands on to the listener as it is.
        dispatch(fromMember == null ? null : fromMember.getUserId(), message.getText());
    }

    /** A message sent to this user alone (PK invites and answers, seat invitations, kicks). */
    public void onPeerMessage(String peerId, String text) {
        // Peer messages take the same path as channel messages, with peerId as the sender.
        dispatch(peerId, text);
    }

    public void onConnectionStateChanged(int state, int reason) {
        listener.onRtmConnectionStateChanged(state, reason);
    }

    public void onTokenExpired() {
        listener.onRtmTokenExpired();
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
        listener.onRtmMemberJoined(member);
    }

    @Override
    public void onMemberLeft(RtmChannelMember member) {
        listener.onRtmMemberLeft(member);
    }

    @Override
    public void onMemberCountUpdated(int count) {
        // Each count update reaches the listener twice, and the empty list is a new one each time.
        listener.onRtmMemberCountUpdated(count);
        // The channel's own count stands for a notification without named users.
        listener.onRtmChannelNotification(count, new java.util.ArrayList<>());
    }

    /** Hands one message to the listener method of its kind; unknown kinds and bad JSON are dropped. */
    void dispatch(String from, String text) {
        JSONObject json;
        // fastjson throws a RuntimeException on malformed text; the message is logged with its
        // sender and skipped instead of letting the exception leave the callback.
        try {
            json = JSON.parseObject(text);
        } catch (RuntimeException e) {
            Log.w(TAG, "bad rtm message from " + from + ": " + text);
            return;
        }
        // A null parse result has nothing to dispatch.
        if (json == null) {
            return;
        }
        JSONObject data = json.getJSONObject("data");
        // An absent data object becomes an empty one, so the getters below give null or 0 instead
        // of failing; {"cmd":21} still reaches onRtmLeaveMessage.
        if (data == null) {
            data = new JSONObject();
        }
        // getIntValue gives 0 when cmd is missing, and 0 matches no case, so such a message ends
        // in the default branch.
        int cmd = json.getIntValue("cmd");
        switch (cmd) {
            case CMD_CHAT: {
                // The chat fields come from data alone; a message from "u7" with no fromUserId
                // leaves here with fromUserId "u7".
                ChatMessage.ChatMessageData chat = data.toJavaObject(ChatMessage.ChatMessageData.class);
                if (chat.fromUserId == null) {
                    chat.fromUserId = from;
                }
                listener.onRtmChannelMessageReceived(from, chat);
                break;
            }
            case CMD_SEAT_APPLY:
                // The data's userName goes to the listener's userId parameter, and a missing
                // position reads as 0.
                listener.onRtmSeatApplied(from, data.getString("userName"), data.getIntValue("position"));
                break;
            case CMD_SEAT_INVITE:
                listener.onRtmSeatInvited(from, data.getString("userName"), data.getIntValue("position"));
                break;
            case CMD_SEAT_STATES:
                // Without a seats array the listener gets null, not an empty list.
                listener.onRtmSeatStateChanged(data.getJSONArray("seats") == null ? null
                        : data.getJSONArray("seats").toJavaList(EnterRoomResponse.Seat.class));
                break;
            case CMD_SEAT_LEAVE:
                listener.onRtmHostLeaveSeat(from, data.getString("userId"), data.getIntValue("position"));
                break;
            case CMD_SEAT_FORCE_LEAVE:
                listener.onRtmOwnerForceLeaveSeat(from, data.getString("userId"), data.getIntValue("position"));
                break;
            case CMD_APPLY_ACCEPTED:
                // In the four accept and reject cases the sender is the host, a missing id reads
                // as 0 and userName fills the third argument.
                listener.onRtmApplicationAccepted(data.getLongValue("id"), from, data.getString("userName"), data.getIntValue("position"));
                break;
            case CMD_APPLY_REJECTED:
                listener.onRtmApplicationRejected(data.getLongValue("id"), from, data.getString("userName"), data.getIntValue("position"));
                break;
            case CMD_INVITE_ACCEPTED:
                listener.onRtmInvitationAccepted(data.getLongValue("id"), from, data.getString("userName"), data.getIntValue("position"));
                break;
            case CMD_INVITE_REJECTED:
                listener.onRtmInvitationRejected(data.getLongValue("id"), from, data.getString("userName"), data.getIntValue("position"));
                break;
            case CMD_NOTIFICATION: {
                // Mapping an empty data still gives an object, so total is 0 and a missing list is
                // replaced by an empty one.
                NotificationMessage.NotificationData note = data.toJavaObject(NotificationMessage.NotificationData.class);
                listener.onRtmChannelNotification(note.total, note.list == null ? new java.util.ArrayList<>() : note.list);
                break;
            }
            case CMD_GIFT:
                // Plain gifts map only data; most cases below map the whole envelope instead, so
                // the object's cmd holds the kind and its data field the payload.
                listener.onRtmGiftMessage(data.toJavaObject(GiftMessage.GiftMessageData.class));
                break;
            case CMD_BIG_GIFT:
                listener.onRtmChannelBigGift(json.toJavaObject(BigGiftMessage.class));
                break;
            case CMD_LUCKY_GIFT:
                listener.onRtmChannelLuckyGift(json.toJavaObject(LuckyGiftMessage.class));
                break;
            case CMD_LUCKY_GIFT_TOP:
                // Lucky gift and lucky gift top share LuckyGiftMessage; they go to different
                // callbacks, and the mapped cmd (14 or 15) also tells them apart inside the
                // object.
                listener.onRtmChannelLuckyGiftTop(json.toJavaObject(LuckyGiftMessage.class));
                break;
            case CMD_GAME_WIN:
                listener.onRtmChannelGameWin(json.toJavaObject(GameWinMessage.class));
                break;
            case CMD_GAME_BIG_GIFT:
                listener.onRtmChannelGameBigGift(json.toJavaObject(GameWinMessage.class));
                break;
            case CMD_UPDATE_ROOM:
                listener.onRtmChannelUpdateRoom(json.toJavaObject(UpdateRoomMessage.class));
                break;
            case CMD_KICK:
                listener.onRtmKick(from, json.toJavaObject(KickMessage.class));
                break;
            case CMD_MANAGER:
                listener.onRtmManager(from, json.toJavaObject(ManagerMessage.class));
                break;
            case CMD_LEAVE:
                // Any data sent with this kind is ignored.
                listener.onRtmLeaveMessage();
                break;
            case CMD_FIREWORKS_ALERT:
                listener.onRtmFireworksAlert(json.toJavaObject(FireworkMessage.class));
                break;
            case CMD_FIREWORKS:
                listener.onRtmFireworks(json.toJavaObject(FireworkMessage.class));
                break;
            case CMD_GIFT_RANK:
                // The rank list is handed on as the raw JSONArray, null when absent, and
                // totalValue reads 0 when missing.
                listener.onRtmRoomGiftRankChanged(data.getIntValue("totalValue"), data.getJSONArray("list"));
                break;
            case CMD_PK_INVITE:
            case CMD_PK_REJECT:
            case CMD_PK_ACCEPT: {
                // The three PK kinds share one body mapped from data; a missing data gives a body
                // whose room fields are null.
                PKStateMessage.PKStateMessageBody body = data.toJavaObject(PKStateMessage.PKStateMessageBody.class);
                // The generic PK callback runs first, then exactly one specific one chosen by cmd;
                // the final else can only be CMD_PK_ACCEPT, since only these three kinds reach
                // this block.
                listener.onRtmReceivePKEvent(body);
                if (cmd == CMD_PK_INVITE) {
                    listener.onRtmPkInvite(body.fromRoomId, body.fromRoomName);
                } else if (cmd == CMD_PK_REJECT) {
                    listener.onRtmPkReject(body.fromRoomId, body.fromRoomName);
                } else {
                    listener.onRtmPkAccept(body.fromRoomId, body.fromRoomName);
                }
                break;
            }
            case CMD_PK_INFO:
                // PK info and PK result share PKInfoMessage; the callback, and the mapped cmd,
                // tell them apart.
                listener.onRtmChannelPkInfo(json.toJavaObject(PKInfoMessage.class));
                break;
            case CMD_PK_UPDATE:
                listener.onRtmChannelPkUpdate(json.toJavaObject(PKUpdateMessage.class));
                break;
            case CMD_PK_RESULT:
                listener.onRtmChannelPkResult(json.toJavaObject(PKInfoMessage.class));
                break;
            case CMD_OWNER_STATE:
                // The sender becomes the account argument; uid and both flags read 0 when missing,
                // and channel reads null.
                listener.onRtmOwnerStateChanged(data.getString("channel"), from, data.getIntValue("uid"),
                        data.getIntValue("isMicOn"), data.getIntValue("isVideoOn"));
                break;
            default:
                // Unknown kinds, a missing cmd read as 0 among them, are only logged.
                Log.d(TAG, "unknown rtm cmd " + cmd + " from " + from);
        }
    }
}
