// Stand-in for the Agora RTC SDK 3.x: RtcEngine, an in-process engine on the channel registry
// (LocalChannels). Each create() makes a separate engine, standing for one device, so a test can put
// several uids in one channel; the static destroy() releases them all. There is no camera, microphone,
// codec or network: a set video source is started and stopped but its frames are dropped, renderer views
// are plain views, and the audio-frame observer never receives frames. Callbacks run on the main looper.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handlers are called on the main looper here, but the SDK calls them on a thread of its own.
 * Handler code that updates views without switching to the main thread therefore works only with
 * this stub.
 */
public class RtcEngine {

    private static final List<RtcEngine> ENGINES = new ArrayList<>();

    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, RtcChannel> channels = new HashMap<>();
    private final Map<Integer, VideoCanvas> remoteViews = new HashMap<>();
    private boolean destroyed;
    private int role = Constants.CLIENT_ROLE_BROADCASTER;
    private boolean audioEnabled = true;
    private boolean videoEnabled;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean speakerphone;
    private VideoEncoderConfiguration encoder = new VideoEncoderConfiguration();
    private IVideoSource videoSource;
    private boolean sourceStarted;
    private IAudioFrameObserver audioFrameObserver;
    private String mixingFile;

    private final LocalChannels.Member member = new LocalChannels.Member() {
        @Override
        LocalChannels.Peer peer() {
            int w = encoder.dimensions.width;
            int h = encoder.dimensions.height;
            if (encoder.orientationMode == VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT) {
                w = Math.min(encoder.dimensions.width, encoder.dimensions.height);
                h = Math.max(encoder.dimensions.width, encoder.dimensions.height);
            } else if (encoder.orientationMode == VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE) {
                w = Math.max(encoder.dimensions.width, encoder.dimensions.height);
                h = Math.min(encoder.dimensions.width, encoder.dimensions.height);
            }
            return new LocalChannels.Peer(uid, role == Constants.CLIENT_ROLE_BROADCASTER,
                    audioEnabled && localAudioEnabled && !audioMuted,
                    videoEnabled && localVideoEnabled && !videoMuted, w, h);
        }

        @Override
        void joined(String channel, int uid) {
            for (IRtcEngineEventHandler h : handlers) {
                // Only CONNECTED is reported. The SDK reports CONNECTING first, as soon as
                // joinChannel is called.
                h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
                h.onJoinChannelSuccess(channel, uid, elapsed());
            }
        }

        @Override
        void left(IRtcEngineEventHandler.RtcStats stats) {
            for (IRtcEngineEventHandler h : handlers) {
                h.onLeaveChannel(stats);
                h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
            }
        }

        @Override
        void userJoined(LocalChannels.Peer peer, int elapsed) {
            for (IRtcEngineEventHandler h : handlers) {
                h.onUserJoined(peer.uid, elapsed);
                if (peer.audio) {
                    h.onFirstRemoteAudioFrame(peer.uid, elapsed);
                }
                if (peer.video) {
                    h.onRemoteVideoStateChanged(peer.uid, Constants.REMOTE_VIDEO_STATE_DECODING,
                            Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED, elapsed);
                    h.onFirstRemoteVideoDecoded(peer.uid, peer.width, peer.height, elapsed);
                    // This is reported whether or not a view is bound for the uid. The SDK reports
                    // the first remote frame only once it has been rendered into a view set with
                    // setupRemoteVideo.
                    h.onFirstRemoteVideoFrame(peer.uid, peer.width, peer.height, elapsed);
                }
            }
        }

        @Override
        void userOffline(int uid, int reason) {
            for (IRtcEngineEventHandler h : handlers) {
                h.onUserOffline(uid, reason);
            }
        }

        @Override
        void userMuteVideo(int uid, boolean muted, int elapsed) {
            for (IRtcEngineEventHandler h : handlers) {
                h.onUserMuteVideo(uid, muted);
                h.onRemoteVideoStateChanged(uid,
                        muted ? Constants.REMOTE_VIDEO_STATE_STOPPED : Constants.REMOTE_VIDEO_STATE_DECODING,
                        muted ? Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED : Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED,
                        elapsed);
            }
        }

        @Override
        void userMuteAudio(int uid, boolean muted) {
            for (IRtcEngineEventHandler h : handlers) {
                h.onUserMuteAudio(uid, muted);
            }
        }
    };

    /** Frames from a custom video source: the stand-in has no encoder, so they are dropped. */
    private final IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        @Override
        public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
        }

        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        }

        @Override
        public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
        }
    };

    private RtcEngine(IRtcEngineEventHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    /**
     * appId is never checked. The SDK fails to create an engine for an invalid App ID.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        RtcEngine engine = new RtcEngine(handler);
        ENGINES.add(engine);
        return engine;
    }

    public static synchronized void destroy() {
        for (RtcEngine engine : ENGINES) {
            engine.release();
        }
        ENGINES.clear();
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    private void release() {
        for (RtcChannel channel : new ArrayList<>(channels.values())) {
            channel.destroy();
        }
        leaveChannel();
        setVideoSource(null);
        handlers.clear();
        destroyed = true;
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (destroyed) {
            return -Constants.ERR_NOT_INITIALIZED;
        }
        // token and optionalInfo are ignored, so no token check can fail here. Any non-empty
        // channel name is accepted, while the SDK also rejects names longer than 64 bytes or with
        // characters outside its allowed set.
        int ret = LocalChannels.join(member, channelName, optionalUid);
        syncVideoSource();
        return ret;
    }

    public int leaveChannel() {
        LocalChannels.leave(member);
        syncVideoSource();
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        LocalChannels.Peer before = member.peer();
        this.role = role;
        changed(before);
        return 0;
    }

    public int enableAudio() {
        LocalChannels.Peer before = member.peer();
        audioEnabled = true;
        changed(before);
        return 0;
    }

    public int enableVideo() {
        LocalChannels.Peer before = member.peer();
        videoEnabled = true;
        changed(before);
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        LocalChannels.Peer before = member.peer();
        localAudioEnabled = enabled;
        changed(before);
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        LocalChannels.Peer before = member.peer();
        localVideoEnabled = enabled;
        changed(before);
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        LocalChannels.Peer before = member.peer();
        audioMuted = muted;
        changed(before);
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        LocalChannels.Peer before = member.peer();
        videoMuted = muted;
        changed(before);
        return 0;
    }

    private void changed(LocalChannels.Peer before) {
        LocalChannels.changed(member, before);
        syncVideoSource();
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null || config.dimensions == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        encoder = config;
        return 0;
    }

    /** Binds (or, with a null view, unbinds) the view for a remote uid's video. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (canvas.view == null) {
            remoteViews.remove(canvas.uid);
        } else {
            // The canvas is only recorded, and nothing is ever drawn into its view. The SDK
            // renders the uid's video there.
            remoteViews.put(canvas.uid, canvas);
        }
        return 0;
    }

    /** Replaces the video source: the old one is stopped and disposed of, the new one initialized. */
    public boolean setVideoSource(IVideoSource source) {
        if (videoSource != null && videoSource != source) {
            if (sourceStarted) {
                videoSource.onStop();
                sourceStarted = false;
            }
            videoSource.onDispose();
        }
        IVideoSource old = videoSource;
        videoSource = source;
        if (source != null && source != old) {
            source.onInitialize(consumer);
        }
        syncVideoSource();
        return true;
    }

    /** Runs the video source exactly while this engine publishes video in a channel. */
    private void syncVideoSource() {
        boolean publishing = member.channelId != null && member.peer().video;
        if (videoSource != null && publishing && !sourceStarted) {
            sourceStarted = videoSource.onStart();
        } else if (videoSource != null && !publishing && sourceStarted) {
            videoSource.onStop();
            sourceStarted = false;
        }
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        audioFrameObserver = observer;
        return 0;
    }

    /**
     * The arguments are only checked, and mode is not checked at all. None of them is kept, and no
     * recorded frames follow, as the SDK would deliver in this format.
     */
    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        boolean rateOk = sampleRate == 8000 || sampleRate == 16000 || sampleRate == 32000
                || sampleRate == 44100 || sampleRate == 48000;
        if (!rateOk || (channel != 1 && channel != 2) || samplesPerCall <= 0) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        return 0;
    }

    /**
     * The file is never opened, so any non-empty path reports PLAYING, and mixing never ends on
     * its own. loopback, replace, cycle count and startPos have no effect.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle, int startPos) {
        if (filePath == null || filePath.isEmpty() || cycle == 0) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        mixingFile = filePath;
        LocalChannels.post(() -> {
            for (IRtcEngineEventHandler h : handlers) {
                h.onAudioMixingStateChanged(Constants.AUDIO_MIXING_STATE_PLAYING, 0);
            }
        });
        return 0;
    }

    public int stopAudioMixing() {
        if (mixingFile != null) {
            mixingFile = null;
            LocalChannels.post(() -> {
                for (IRtcEngineEventHandler h : handlers) {
                    h.onAudioMixingStateChanged(Constants.AUDIO_MIXING_STATE_STOPPED, 0);
                }
            });
        }
        return 0;
    }

    /** A further channel for this engine; null if the name is empty or a channel of that name exists. */
    public RtcChannel createRtcChannel(String channelId) {
        if (destroyed || channelId == null || channelId.isEmpty() || channels.containsKey(channelId)) {
            return null;
        }
        RtcChannel channel = new RtcChannel(this, channelId);
        channels.put(channelId, channel);
        return channel;
    }

    void channelDestroyed(RtcChannel channel) {
        channels.remove(channel.channelId());
    }
}
