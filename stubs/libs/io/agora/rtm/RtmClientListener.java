// Stand-in for the Agora RTM SDK: RtmClientListener, the client's callbacks (on the main looper).
package io.agora.rtm;

public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();
}
