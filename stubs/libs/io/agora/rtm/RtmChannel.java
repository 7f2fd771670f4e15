// Stand-in for the Agora RTM SDK: RtmChannel, a channel of the in-process RTM (LocalRtm).
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {

    final RtmClient client;
    final String id;
    final RtmChannelListener listener;
    /** The user id this channel joined as, or null when not joined. */
    String memberId;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        LocalRtm.reply(callback, LocalRtm.join(this), null);
    }

    public void leave(ResultCallback<Void> callback) {
        LocalRtm.reply(callback, LocalRtm.leave(this), null);
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        LocalRtm.reply(callback, LocalRtm.sendToChannel(this, message), null);
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        List<RtmChannelMember> members = new ArrayList<>();
        ErrorInfo error = LocalRtm.members(this, members);
        LocalRtm.reply(callback, error, error == null ? members : null);
    }

    /** Leaves the channel if joined; the channel is not used afterwards. */
    public void release() {
        if (memberId != null) {
            LocalRtm.leave(this);
        }
    }
}
