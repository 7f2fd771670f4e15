// Stand-in for the Agora RTM SDK: RtmClient, a client of the in-process RTM (LocalRtm). Each instance
// stands for one device; the token is not checked (the stand-in has no token service).
package io.agora.rtm;

import android.content.Context;

public class RtmClient {

    final RtmClientListener listener;
    /** The logged-in user id, or null. */
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || listener == null) {
            throw new IllegalArgumentException("context and listener are required");
        }
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        LocalRtm.reply(callback, LocalRtm.login(this, userId), null);
    }

    public void logout(ResultCallback<Void> callback) {
        LocalRtm.reply(callback, LocalRtm.logout(this), null);
    }

    /** Logs out if logged in; the client is not used afterwards. */
    public void release() {
        LocalRtm.logout(this);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        if (channelId == null || channelId.isEmpty() || listener == null) {
            return null;
        }
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage(null);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        LocalRtm.reply(callback, LocalRtm.sendToPeer(this, peerId, message), null);
    }
}
