/*
 * The constructor creates both clients from one app id. A failed creation is logged and leaves its
 * field null, so rtcEngine() and rtmClient() can return null and callers must check. RTC callbacks
 * fan out to every registered RtcEventHandler, while RTM callbacks go straight to the AgoraContext
 * singleton. release tears both clients down and clears the handlers, after which both accessors
 * return null.
 */
package io.agora.vlive.agora;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.agora.rtc.RtcEventHandler;
import logging.Logger2;

/**
 * Owns the live module's RTC engine and RTM client. Engine events are forwarded to the
 * RtcEventHandler listeners; RTM connection changes go back to AgoraContext.
 */
public class AgoraEngine {
    private RtcEngine rtcEngine;
    private RtmClient rtmClient;
    private final List<RtcEventHandler> rtcHandlers = new ArrayList<>();

    /**
     * Each callback loops over a copy of the handler list. A handler may therefore register or
     * remove handlers during a callback without disturbing the loop, and the lock is not held
     * while handlers run.
     */
    private final IRtcEngineEventHandler forwarder = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (RtcEventHandler h : snapshot()) {
                h.onRtcJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (RtcEventHandler h : snapshot()) {
                h.onRtcUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (RtcEventHandler h : snapshot()) {
                h.onRtcUserOffline(uid, reason);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            for (RtcEventHandler h : snapshot()) {
                h.onRtcRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
        }
    };

    public AgoraEngine(Context context, String appId) {
        try {
            // The forwarder is fixed at creation, so handlers registered later get events from
            // then on but miss any earlier ones.
            rtcEngine = RtcEngine.create(context, appId, forwarder);
        } catch (Exception e) {
            Logger2.error("acme rtc engine create failed: " + e);
        }
        try {
            rtmClient = RtmClient.createInstance(context, appId, new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    AgoraContext.getInstance().onRtmConnectionStateChanged(state, reason);
                }

                @Override
                public void onMessageReceived(RtmMessage message, String peerId) {
                    Logger2.info("acme rtm peer message from " + peerId);
                    // Only the message text is passed on, together with the sender's id.
                    AgoraContext.getInstance().onRtmPeerMessage(peerId, message.getText());
                }

                @Override
                public void onTokenExpired() {
                    Logger2.warn("acme rtm token expired");
                    AgoraContext.getInstance().onRtmTokenExpired();
                }
            });
        } catch (Exception e) {
            Logger2.error("acme rtm client create failed: " + e);
        }
    }

    private synchronized List<RtcEventHandler> snapshot() {
        // The copy is taken under the same lock as register and remove, so it never sees a
        // half-made change.
        return new ArrayList<>(rtcHandlers);
    }

    public RtcEngine rtcEngine() {
        return rtcEngine;
    }

    public RtmClient rtmClient() {
        return rtmClient;
    }

    public synchronized void registerRtcHandler(RtcEventHandler handler) {
        // A second registration of the same handler is ignored, so each handler receives each
        // event once.
        if (!rtcHandlers.contains(handler)) {
            rtcHandlers.add(handler);
        }
    }

    public synchronized void removeRtcHandler(RtcEventHandler handler) {
        rtcHandlers.remove(handler);
    }

    public void release() {
        if (rtcEngine != null) {
            // The channel is left first. The static destroy then frees the engine, and the null
            // field marks it gone for the accessor and for repeated release calls.
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        if (rtmClient != null) {
            // The logout result is not observed, because a null callback is passed. The client is
            // released right after.
            rtmClient.logout(null);
            rtmClient.release();
            rtmClient = null;
        }
        synchronized (this) {
            // After release, no handler stays registered; anyone listening again must register
            // anew.
            rtcHandlers.clear();
        }
    }
}
