// Stand-in for the Agora RTC SDK 3.x: RtcChannel, a further channel of an RtcEngine on the in-process
// channel registry (LocalChannels). Its callbacks run on the main looper.
package io.agora.rtc;

import io.agora.rtc.models.ChannelMediaOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Two things differ from the SDK here: channel audio changes are never reported, and the stream
 * type a channel asks for has no effect.
 */
public class RtcChannel {

    private final RtcEngine engine;
    private final String channelId;
    private IRtcChannelEventHandler handler;
    private int role = Constants.CLIENT_ROLE_BROADCASTER;
    private ChannelMediaOptions options = new ChannelMediaOptions();
    private boolean remoteVideoMuted;
    private int defaultStreamType = Constants.VIDEO_STREAM_HIGH;
    private final Map<Integer, Integer> streamTypes = new HashMap<>();
    private boolean destroyed;

    private final LocalChannels.Member member = new LocalChannels.Member() {
        @Override
        LocalChannels.Peer peer() {
            // Others are always told a fixed 640x360, whatever the engine's encoder configuration.
            // The SDK sends channel video at the configured size.
            return new LocalChannels.Peer(uid, role == Constants.CLIENT_ROLE_BROADCASTER,
                    options.publishLocalAudio, options.publishLocalVideo, 640, 360);
        }

        @Override
        void joined(String channel, int uid) {
            if (handler != null) {
                handler.onJoinChannelSuccess(RtcChannel.this, uid, elapsed());
            }
        }

        @Override
        void left(IRtcEngineEventHandler.RtcStats stats) {
            if (handler != null) {
                handler.onLeaveChannel(RtcChannel.this, stats);
            }
        }

        @Override
        void userJoined(LocalChannels.Peer peer, int elapsed) {
            if (handler == null) {
                return;
            }
            handler.onUserJoined(RtcChannel.this, peer.uid, elapsed);
            if (peer.video && receivesVideo()) {
                handler.onRemoteVideoStateChanged(RtcChannel.this, peer.uid, Constants.REMOTE_VIDEO_STATE_DECODING,
                        Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED, elapsed);
                // This is reported whether or not a view is bound for the uid. The SDK reports the
                // first frame only once it has been rendered.
                handler.onFirstRemoteVideoFrame(RtcChannel.this, peer.uid, peer.width, peer.height, elapsed);
            }
        }

        @Override
        void userOffline(int uid, int reason) {
            if (handler != null) {
                handler.onUserOffline(RtcChannel.this, uid, reason);
            }
        }

        @Override
        void userMuteVideo(int uid, boolean muted, int elapsed) {
            if (handler != null && receivesVideo()) {
                handler.onRemoteVideoStateChanged(RtcChannel.this, uid,
                        muted ? Constants.REMOTE_VIDEO_STATE_STOPPED : Constants.REMOTE_VIDEO_STATE_DECODING,
                        muted ? Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED : Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED,
                        elapsed);
            }
        }

        // The empty body means remote audio mutes never reach a channel handler. The SDK reports
        // them through onRemoteAudioStateChanged.
        @Override
        void userMuteAudio(int uid, boolean muted) {
        }
    };

    RtcChannel(RtcEngine engine, String channelId) {
        this.engine = engine;
        this.channelId = channelId;
    }

    private boolean receivesVideo() {
        return options.autoSubscribeVideo && !remoteVideoMuted;
    }

    public String channelId() {
        return channelId;
    }

    public void setRtcChannelEventHandler(IRtcChannelEventHandler handler) {
        this.handler = handler;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        LocalChannels.Peer before = member.peer();
        this.role = role;
        LocalChannels.changed(member, before);
        return 0;
    }

    public int joinChannel(String token, String optionalInfo, int optionalUid, ChannelMediaOptions options) {
        if (destroyed) {
            return -Constants.ERR_NOT_INITIALIZED;
        }
        if (options != null) {
            this.options = options;
        }
        return LocalChannels.join(member, channelId, optionalUid);
    }

    public int leaveChannel() {
        LocalChannels.leave(member);
        return 0;
    }

    /** Stops (or resumes) receiving video from every remote user of this channel. */
    public int muteAllRemoteVideoStreams(boolean muted) {
        remoteVideoMuted = muted;
        return 0;
    }

    public int setRemoteDefaultVideoStreamType(int streamType) {
        if (streamType != Constants.VIDEO_STREAM_HIGH && streamType != Constants.VIDEO_STREAM_LOW) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        defaultStreamType = streamType;
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        if (streamType != Constants.VIDEO_STREAM_HIGH && streamType != Constants.VIDEO_STREAM_LOW) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        // The choice is only stored, and nothing reads it back. With the SDK, a low stream arrives
        // at a smaller size.
        streamTypes.put(uid, streamType);
        return 0;
    }

    public int destroy() {
        if (!destroyed) {
            leaveChannel();
            destroyed = true;
            engine.channelDestroyed(this);
        }
        return 0;
    }
}
