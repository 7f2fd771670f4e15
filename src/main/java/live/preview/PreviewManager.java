/*
 * Opens and tracks live video previews of rooms as audience-only RtcChannel sub-channels, with at
 * most one open handle per channel name. openPreview joins a channel and registers the handle. Its
 * channel callbacks mark the handle ready when the owner's first frame or decoding state arrives
 * and report failure when the owner leaves; listener calls are posted to a main-looper handler.
 * createPreviewView binds a TextureView to the owner's stream, and setHighQuality switches the
 * stream size. handOff, updateBinding and getPreview let another screen take over a ready handle.
 * closePreview leaves the channel and destroys it 300 ms later, keeping at most one pending
 * channel per room so that a reopen can destroy it first.
 */
package live.preview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import com.qy.viso.agora.activity.AgoraChatCallActivity;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcChannelEventHandler;
import io.agora.rtc.RtcChannel;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.vlive.AgoraContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** 窗口实时预览管理器。 */
public final class PreviewManager {

    /**
     * Process-wide singleton; both maps below are plain HashMaps used without any locking.
     */
    private static final PreviewManager INSTANCE = new PreviewManager();

    /** 监听预览画面加载状态，第一帧回调在主线程触发。 */
    public interface PreviewListener {

        /**
         * Runs on the main thread after the owner's video starts. It runs again when openPreview
         * reuses an already ready handle.
         */
        void onReady(PreviewHandle handle);

        /**
         * Runs on the main thread when the owner leaves the channel; the handle is not closed by
         * this, so the listener must decide.
         */
        void onFailed(PreviewHandle handle);
    }

    /**
     * 预览句柄，对应一个 RtcChannel 子频道。创建视图、释放、移交都靠它定位同一个预览。
     */
    public static final class PreviewHandle {
        public final String roomId;
        public final int ownerId;
        /**
         * elapsedRealtime at creation, used only to log how long the preview lived.
         */
        final long startedAt;
        RtcChannel channel;
        /**
         * Written from the channel event callbacks and read from posted main-thread runnables,
         * hence volatile; nothing here ever sets ready back to false.
         */
        volatile boolean ready;
        volatile boolean closed;
        /** 当前用途标记，如 "home_card"、"handoff"。 */
        String tag;
        /**
         * Cleared on close and on handoff; posted callbacks read it again before calling, so a
         * cleared listener receives nothing.
         */
        PreviewListener listener;

        PreviewHandle(String roomId, int ownerId, String tag) {
            this.roomId = roomId;
            this.ownerId = ownerId;
            this.startedAt = SystemClock.elapsedRealtime();
            this.tag = tag;
        }

        /**
         * Active means the owner's video has been seen and the handle is not closed yet.
         */
        public boolean isActive() {
            return ready && !closed;
        }

        public boolean isClosed() {
            return closed;
        }

        public String getTag() {
            return tag;
        }
    }

    /** roomId -> 存活中的预览。一个房间最多一个预览 handle。 */
    private final Map<String, PreviewHandle> previewsByRoom = new HashMap<>();
    /** roomId -> 待释放的子频道。 */
    private final Map<String, RtcChannel> pendingChannels = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PreviewManager() {
    }

    public static PreviewManager getInstance() {
        return INSTANCE;
    }

    /** 子频道名格式：party + 8 位房间号。 */
    public static String partyChannelName(String roomId) {
        // Example: roomId "123" gives "party00000123". A non-numeric or null roomId makes parseInt
        // throw and yields null, which openPreview then rejects as empty.
        try {
            int roomIdValue = Integer.parseInt(roomId);
            return String.format(Locale.US, "party%08d", roomIdValue);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Any failure to reach the engine becomes null, which every caller here treats as no preview.
     */
    private static RtcEngine rtcEngine() {
        try {
            return AgoraContext.getInstance().rtcEngine();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * ready is set before posting, so when the first-frame and decoding callbacks both arrive for
     * the owner, the later one finds it set and returns. The posted call is dropped if the handle
     * closed in the meantime.
     */
    private void notifyReady(PreviewHandle handle) {
        if (handle.ready) {
            return;
        }
        handle.ready = true;
        handler.post(() -> {
            if (!handle.closed && handle.listener != null) {
                handle.listener.onReady(handle);
            }
        });
    }

    /**
     * 创建窗口预览。幂等：已有同 roomId 的存活预览时直接返回它，重新绑定 listener/tag。
     *
     * @return handle；失败时为 null。
     */
    public PreviewHandle openPreview(String roomId, int ownerId, boolean lowQuality,
                                    String tag, PreviewListener listener) {
        // roomId here is the channel name given to createRtcChannel and the key of previewsByRoom;
        // the controller passes partyChannelName output.
        if (TextUtils.isEmpty(roomId) || ownerId <= 0) {
            return null;
        }
        /* 通话中不开预览 */
        if (AgoraChatCallActivity.inCallScreen) {
            return null;
        }
        PreviewHandle existing = previewsByRoom.get(roomId);
        // Reuse replaces tag and listener outright; the earlier listener gets no further callbacks
        // from this handle.
        if (existing != null && !existing.closed) {
            /* 复用：只更新绑定，不重开频道 */
            existing.tag = tag;
            existing.listener = listener;
            // A reused handle never replays its channel callbacks, so readiness is replayed by
            // posting onReady. The post is skipped if the handle closed or was rebound to another
            // listener before it runs.
            if (existing.ready && listener != null) {
                handler.post(() -> {
                    if (!existing.closed && existing.listener == listener) {
                        listener.onReady(existing);
                    }
                });
            }
            return existing;
        }
        RtcEngine engine = rtcEngine();
        if (engine == null) {
            return null;
        }
        // A channel still pending from an earlier close of this room is destroyed now, rather than
        // after its 300 ms delay, before a new channel with the same name is created.
        releaseChannel(roomId);
        PreviewHandle handle = new PreviewHandle(roomId, ownerId, tag);
        handle.listener = listener;
        try {
            // A null channel returns without registering anything.
            RtcChannel channel = engine.createRtcChannel(roomId);
            if (channel == null) {
                return null;
            }
            channel.setRtcChannelEventHandler(new IRtcChannelEventHandler() {
                @Override
                public void onFirstRemoteVideoFrame(RtcChannel ch, int uid, int width, int height, int elapsed) {
                    // Only the owner's uid counts; other users' streams in the channel are
                    // ignored.
                    if (uid == ownerId) {
                        notifyReady(handle);
                    }
                }

                @Override
                public void onRemoteVideoStateChanged(RtcChannel ch, int uid, int state, int reason, int elapsed) {
                    /* 远端视频进入解码状态即视为就绪 */
                    if (uid == ownerId && state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                        notifyReady(handle);
                    }
                }

                @Override
                public void onUserOffline(RtcChannel ch, int uid, int reason) {
                    if (uid == ownerId) {
                        // onFailed is only posted; the handle stays open and in the map until
                        // someone calls closePreview.
                        handler.post(() -> {
                            if (!handle.closed && handle.listener != null) {
                                handle.listener.onFailed(handle);
                            }
                        });
                    }
                }
            });
            /* 纯订阅：作为子频道的观众入房，不开麦克风/摄像头，也不自动订阅音频。 */
            channel.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            // Stream type 1 is the low stream and 0 the high one, the same mapping setHighQuality
            // uses.
            channel.setRemoteDefaultVideoStreamType(lowQuality ? 1 : 0);
            ChannelMediaOptions options = new ChannelMediaOptions();
            options.autoSubscribeAudio = false;
            options.autoSubscribeVideo = true;
            options.publishLocalAudio = false;
            options.publishLocalVideo = false;
            // Joins with no token and uid 0. A non-zero return means the join was refused, and the
            // channel is destroyed at once.
            int ret = channel.joinChannel(null, null, 0, options);
            if (ret != 0) {
                Log.w("LivePreview", "join preview failed " + roomId + " ret=" + ret);
                channel.destroy();
                return null;
            }
            // The handle is registered only after a successful join, so a failed open leaves no
            // map entry.
            handle.channel = channel;
            previewsByRoom.put(roomId, handle);
            Log.d("LivePreview", "open " + roomId + " owner=" + ownerId + " tag=" + tag
                    + " low=" + lowQuality);
            return handle;
        } catch (Throwable t) {
            Log.w("LivePreview", "open preview failed " + roomId, t);
            return null;
        }
    }

    /** 切换远端视频流质量：true 为大流，false 为小流。 */
    public void setHighQuality(PreviewHandle handle, boolean highQuality) {
        if (handle == null || handle.closed) {
            return;
        }
        RtcChannel channel = handle.channel;
        if (channel == null) {
            return;
        }
        try {
            // Applies to the owner's uid only, with low quality as 1 and high as 0; SDK errors are
            // swallowed.
            channel.setRemoteVideoStreamType(handle.ownerId, !highQuality ? 1 : 0);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 直接关闭预览：mute + leaveChannel + 延迟 destroy。
     * 调用后 handle 已作废，view 由调用方负责从宿主移除（本类不持 View 引用）。
     */
    public void closePreview(PreviewHandle handle) {
        if (handle == null || handle.closed) {
            return;
        }
        // closed is set first, so any posted listener call and any handoff timer see it and do
        // nothing.
        handle.closed = true;
        handle.listener = null;
        // The map entry is removed only if it still points at this handle, so closing an old
        // handle never drops a newer one for the same room.
        if (previewsByRoom.get(handle.roomId) == handle) {
            previewsByRoom.remove(handle.roomId);
        }
        RtcChannel channel = handle.channel;
        handle.channel = null;
        if (channel != null) {
            try {
                // Remote video is muted before leaving, so nothing more is received while the
                // channel waits to be destroyed.
                channel.muteAllRemoteVideoStreams(true);
            } catch (Throwable t) {
                Log.w("LivePreview", "mute before close failed " + handle.roomId, t);
            }
            try {
                channel.leaveChannel();
            } catch (Throwable t) {
                Log.w("LivePreview", "leave failed " + handle.roomId, t);
            }
            /* 延迟销毁；同一房间只保留一个待销毁的频道。 */
            String roomId = handle.roomId;
            // Example: if channel A for room R is still pending when channel B closes, A is
            // destroyed now and B takes its place. A's own timer later finds B in the map and does
            // nothing.
            RtcChannel previous = pendingChannels.put(roomId, channel);
            if (previous != null && previous != channel) {
                destroyChannel(previous, roomId);
            }
            // The timer destroys the channel only if it is still the pending one for the room. If
            // releaseChannel or a later close already took it, this run does nothing.
            handler.postDelayed(() -> {
                if (pendingChannels.get(roomId) == channel) {
                    pendingChannels.remove(roomId);
                    destroyChannel(channel, roomId);
                }
            }, 300);
        }
        Log.d("LivePreview", "close " + handle.roomId + " tag=" + handle.tag
                + " ms=" + (SystemClock.elapsedRealtime() - handle.startedAt));
    }

    /**
     * 移交预览：解除监听，6 秒后若未被重新绑定则关闭，期间可通过 getPreview 复用。
     */
    public void handOff(PreviewHandle handle) {
        if (handle == null || handle.closed) {
            return;
        }
        // The handoff tag is the marker the timer checks. updateBinding or a reusing openPreview
        // changes the tag and so keeps the timer from closing the handle.
        handle.tag = "handoff";
        handle.listener = null;
        // Only the latest handoff timer for this handle stays pending.
        handler.removeCallbacksAndMessages(handle);
        // The handle is the message token, which is what lets removeCallbacksAndMessages above
        // cancel only this handle's timer. postAtTime expects uptimeMillis, not elapsedRealtime.
        handler.postAtTime(() -> {
            /* 期间被重新绑定（tag 已改）则不关闭 */
            if (!handle.closed && "handoff".equals(handle.tag)) {
                closePreview(handle);
            }
        }, handle, SystemClock.uptimeMillis() + 6_000L);
    }

    /** 查询 roomId 当前未关闭的预览。 */
    public PreviewHandle getPreview(String roomId) {
        if (roomId == null) {
            return null;
        }
        // Only open handles are returned; a handed-off handle stays available here until its
        // 6-second timer closes it.
        PreviewHandle handle = previewsByRoom.get(roomId);
        if (handle == null || handle.closed) {
            return null;
        }
        return handle;
    }

    /** 重绑 handle 的 tag 与 listener。 */
    public void updateBinding(PreviewHandle handle, String tag, PreviewListener listener) {
        if (handle == null || handle.closed) {
            return;
        }
        // The handoff timer is not cancelled here; only a tag other than handoff keeps that timer
        // from closing the handle.
        handle.tag = tag;
        handle.listener = listener;
    }

    /** 为 handle 创建一个 TextureView 做绑定。调用方负责把 view 加到自己的容器并管理其移除。 */
    public TextureView createPreviewView(Context context, PreviewHandle handle) {
        RtcEngine engine = rtcEngine();
        if (handle == null || handle.closed || engine == null) {
            return null;
        }
        try {
            TextureView view = RtcEngine.CreateTextureView(context);
            // The canvas names the channel and the owner's uid, so the engine renders that remote
            // stream into the new view. RENDER_MODE_HIDDEN fills the view and crops the overflow.
            engine.setupRemoteVideo(new VideoCanvas(view, Constants.RENDER_MODE_HIDDEN, handle.roomId, handle.ownerId));
            return view;
        } catch (Throwable t) {
            Log.w("LivePreview", "bindView failed " + handle.roomId, t);
            return null;
        }
    }

    private void releaseChannel(String roomId) {
        // Removing from pendingChannels first means the delayed destroy for this channel later
        // finds no match and skips.
        RtcChannel channel = pendingChannels.remove(roomId);
        if (channel != null) {
            destroyChannel(channel, roomId);
        }
    }

    private static void destroyChannel(RtcChannel channel, String roomId) {
        try {
            // Errors are logged and not rethrown, so the close and reopen paths carry on.
            channel.destroy();
        } catch (Throwable t) {
            Log.w("LivePreview", "destroy failed " + roomId, t);
        }
    }
}
