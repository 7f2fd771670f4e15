// Stand-in for the Agora RTM SDK: RtmChannelListener, a channel's callbacks (on the main looper).
package io.agora.rtm;

public interface RtmChannelListener {
    void onMemberCountUpdated(int memberCount);

    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);
}
