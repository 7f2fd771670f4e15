// Stand-in for the Agora RTM SDK and its servers: the in-process registry of logged-in users and RTM
// channels. Channel messages reach the channel's other members, peer messages the peer's client;
// joins, leaves and member counts are reported to the members. A second login with the same user id
// aborts the first client. State changes at the call; callbacks are posted to the main looper, in order.
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LocalRtm {

    static final int ERR_INVALID_ARGUMENT = 3;
    static final int ERR_ALREADY_LOGIN = 8;
    static final int ERR_NOT_LOGGED_IN = 101;
    static final int ERR_ALREADY_JOINED = 4;
    static final int ERR_NOT_IN_CHANNEL = 5;
    static final int ERR_PEER_UNREACHABLE = 6;

    private static final Map<String, RtmClient> ONLINE = new HashMap<>();
    private static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();

    private LocalRtm() {
    }

    static synchronized ErrorInfo login(final RtmClient client, String userId) {
        // Only null and blank ids fail here. The RTM SDK also rejects user ids longer than 64
        // characters or with characters outside its allowed set.
        if (userId == null || userId.trim().isEmpty()) {
            return new ErrorInfo(ERR_INVALID_ARGUMENT, "invalid user id");
        }
        if (client.userId != null) {
            return new ErrorInfo(ERR_ALREADY_LOGIN, "already logged in as " + client.userId);
        }
        final RtmClient previous = ONLINE.get(userId);
        if (previous != null) {
            drop(previous);
            post(() -> previous.listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN));
        }
        ONLINE.put(userId, client);
        client.userId = userId;
        post(() -> client.listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS));
        return null;
    }

    static synchronized ErrorInfo logout(final RtmClient client) {
        if (client.userId == null) {
            return new ErrorInfo(ERR_NOT_LOGGED_IN, "not logged in");
        }
        drop(client);
        post(() -> client.listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT));
        return null;
    }

    /** Takes a client offline: out of its channels, then out of the online users. */
    private static void drop(RtmClient client) {
        for (List<RtmChannel> members : new ArrayList<>(CHANNELS.values())) {
            for (RtmChannel channel : new ArrayList<>(members)) {
                if (channel.client == client) {
                    leave(channel);
                }
            }
        }
        ONLINE.remove(client.userId);
        client.userId = null;
    }

    static synchronized ErrorInfo join(RtmChannel channel) {
        if (channel.client.userId == null) {
            return new ErrorInfo(ERR_NOT_LOGGED_IN, "not logged in");
        }
        if (channel.memberId != null) {
            return new ErrorInfo(ERR_ALREADY_JOINED, "already in channel " + channel.id);
        }
        List<RtmChannel> members = CHANNELS.get(channel.id);
        if (members == null) {
            members = new ArrayList<>();
            CHANNELS.put(channel.id, members);
        }
        channel.memberId = channel.client.userId;
        final RtmChannelMember joined = new RtmChannelMember(channel.memberId, channel.id);
        for (final RtmChannel other : members) {
            post(() -> other.listener.onMemberJoined(joined));
        }
        members.add(channel);
        countChanged(members);
        return null;
    }

    static synchronized ErrorInfo leave(RtmChannel channel) {
        List<RtmChannel> members = CHANNELS.get(channel.id);
        if (channel.memberId == null || members == null) {
            return new ErrorInfo(ERR_NOT_IN_CHANNEL, "not in channel " + channel.id);
        }
        members.remove(channel);
        final RtmChannelMember left = new RtmChannelMember(channel.memberId, channel.id);
        channel.memberId = null;
        if (members.isEmpty()) {
            CHANNELS.remove(channel.id);
            return null;
        }
        for (final RtmChannel other : members) {
            post(() -> other.listener.onMemberLeft(left));
        }
        countChanged(members);
        return null;
    }

    private static void countChanged(List<RtmChannel> members) {
        final int count = members.size();
        for (final RtmChannel member : members) {
            post(() -> member.listener.onMemberCountUpdated(count));
        }
    }

    static synchronized ErrorInfo sendToChannel(RtmChannel channel, RtmMessage message) {
        if (channel.memberId == null) {
            return new ErrorInfo(ERR_NOT_IN_CHANNEL, "not in channel " + channel.id);
        }
        if (message == null) {
            return new ErrorInfo(ERR_INVALID_ARGUMENT, "no message");
        }
        final RtmChannelMember from = new RtmChannelMember(channel.memberId, channel.id);
        final String text = message.getText();
        for (final RtmChannel other : CHANNELS.get(channel.id)) {
            if (other != channel) {
                post(() -> other.listener.onMessageReceived(new RtmMessage(text), from));
            }
        }
        return null;
    }

    static synchronized ErrorInfo sendToPeer(RtmClient client, String peerId, RtmMessage message) {
        if (client.userId == null) {
            return new ErrorInfo(ERR_NOT_LOGGED_IN, "not logged in");
        }
        if (message == null || peerId == null) {
            return new ErrorInfo(ERR_INVALID_ARGUMENT, "no message or peer");
        }
        final RtmClient peer = ONLINE.get(peerId);
        if (peer == null) {
            return new ErrorInfo(ERR_PEER_UNREACHABLE, "peer " + peerId + " is offline");
        }
        final String from = client.userId;
        final String text = message.getText();
        post(() -> peer.listener.onMessageReceived(new RtmMessage(text), from));
        return null;
    }

    static synchronized ErrorInfo members(RtmChannel channel, List<RtmChannelMember> out) {
        if (channel.memberId == null) {
            return new ErrorInfo(ERR_NOT_IN_CHANNEL, "not in channel " + channel.id);
        }
        for (RtmChannel member : CHANNELS.get(channel.id)) {
            out.add(new RtmChannelMember(member.memberId, channel.id));
        }
        return null;
    }

    /** Posts the outcome to the callback, if there is one. */
    static <T> void reply(final ResultCallback<T> callback, final ErrorInfo error, final T value) {
        if (callback == null) {
            return;
        }
        post(() -> {
            if (error == null) {
                callback.onSuccess(value);
            } else {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Callbacks run on the main looper here, but the RTM SDK calls listeners and result callbacks
     * on a thread of its own. Listener code that updates views without switching to the main
     * thread therefore works only with this stub.
     */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
