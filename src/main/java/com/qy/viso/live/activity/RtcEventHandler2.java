/*
 * Receives RTC engine callbacks for the live room and turns them into activity updates. Engine
 * callbacks may arrive off the UI thread, so most work is posted with runOnUiThread. Many handlers
 * capture requestSeq and roomId before posting, and shouldIgnoreRoomCallback then drops events
 * that outlived a room switch. Remote uids are compared with ownerId and cohostUserId, parsed from
 * strings, to choose between owner video, cohost or PK views and placeholders. Frame, state and
 * stats events always go to videoBlackController, and to pkViewController only while PK or cohost
 * is active.
 */
package com.qy.viso.live.activity;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.NumberParser;

class RtcEventHandler2 extends IRtcEngineEventHandler {
    final LiveRoomActivity liveRoom;

    RtcEventHandler2(LiveRoomActivity activity) {
        this.liveRoom = activity;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        // The owner-absent check is scheduled on the UI thread, and the relay restart is delayed
        // by 1500 ms through uiHandler.
        liveRoom.runOnUiThread(liveRoom::scheduleOwnerAbsentCheck);
        liveRoom.uiHandler.postDelayed(() -> liveRoom.restartRelay("join"), 1500L);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        Log.d(LiveRoomActivity.TAG3, "xdf rejoin channel " + channel + " relay state " + liveRoom.currentPkIndex);
        // After a rejoin the relay is restarted right away, tagged "rejoin".
        liveRoom.runOnUiThread(() -> liveRoom.restartRelay("rejoin"));
    }

    @Override
    public void onChannelMediaRelayEvent(int code) {
        Log.d(LiveRoomActivity.TAG3, "xdf join relay event " + code);
    }

    @Override
    public void onChannelMediaRelayStateChanged(int state, int code) {
        Log.d(LiveRoomActivity.TAG3, "xdf join relay " + state + ", " + code);
        liveRoom.runOnUiThread(() -> liveRoom.onRelayStateChanged(state, code));
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        Log.v(LiveRoomActivity.TAG3, "xdf speaker " + speakers);
        if (speakers == null) {
            return;
        }

        // These are captured on the callback thread so the UI-thread check compares against the
        // room that was current when the event fired.
        final int roomSeq = liveRoom.requestSeq;
        final String roomId = liveRoom.roomId;
        final List<String> speakerList = new ArrayList<>();

        for (int i = 0; i < speakers.length; i++) {
            Log.v(LiveRoomActivity.TAG3, "xdf speaker " + i + ", " + speakers[i].uid);
            // In volume reports uid 0 is the local user, so it is replaced with userId and the
            // list holds user ids as strings.
            if (speakers[i].uid == 0) {
                speakerList.add(liveRoom.userId);
            } else {
                speakerList.add(String.valueOf(speakers[i].uid));
            }
        }

        liveRoom.runOnUiThread(() -> {
            if (liveRoom.shouldIgnoreRoomCallback(roomSeq, roomId, "rtc_audio_volume")) return;
            // The top view's speaking flag is true only when the owner's id is among the speakers.
            liveRoom.topView.setSpeaking(speakerList.contains(liveRoom.ownerId));
            liveRoom.audioHostLayout.setSpeakers(speakerList);
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Log.d(LiveRoomActivity.TAG3, "xdf remote video decoded size" + width + " x " + height + " uid " + uid + " " + liveRoom.isPkActive);
        liveRoom.runOnUiThread(() -> {
            // A decoded stream from the opponent in pkInfo, before the PK is active, shows the
            // cohost view. For a plain audience member, a stream from any non-owner uid triggers a
            // heartbeat at most once every 20 s, tracked in pkStartTime. For example, a decode 30
            // s after the last heartbeat sends one, while one after 10 s does not.
            if (liveRoom.pkInfo != null && !liveRoom.isPkActive && uid == liveRoom.getOpponentUid(liveRoom.pkInfo)) {
                Log.d(LiveRoomActivity.TAG3, "xdf show cohost on remote video");
                liveRoom.showCohostView(liveRoom.pkInfo);
            } else if (!liveRoom.isOwner && !liveRoom.isPkActive && !liveRoom.isCohost && liveRoom.ownerId != null && uid != NumberParser.parseIntOrZero(liveRoom.ownerId)) {
                long now = SystemClock.elapsedRealtime();
                if (now - liveRoom.pkStartTime > 20000L) {
                    liveRoom.pkStartTime = now;
                    liveRoom.sendHeartbeat("peer_stream");
                }
            }
            // This owner check runs without the shouldIgnoreRoomCallback guard.
            if (liveRoom.ownerId != null && NumberParser.parseIntOrZero(liveRoom.ownerId) == uid) {
                liveRoom.ensureOwnerVideo("first_decoded");
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        Log.d(LiveRoomActivity.TAG3, "xdf remote video frame size " + width + " x " + height + " uid " + uid);
        liveRoom.runOnUiThread(() -> {
            // Every first frame is reported to videoBlackController; the PK controller hears of it
            // only during PK or cohost.
            liveRoom.videoBlackController.onFrameRendered(uid);
            if (liveRoom.isPkActive || liveRoom.isCohost) {
                liveRoom.pkViewController.onFrameRendered(uid);
            }
        });
        // Only an audience member reacts to the owner's first frame. The seq and roomId snapshot
        // keeps the ready signal from reaching a newer room.
        if (!liveRoom.isOwner && liveRoom.ownerId != null && NumberParser.parseIntOrZero(liveRoom.ownerId) == uid) {
            final int roomSeq = liveRoom.requestSeq;
            final String roomId = liveRoom.roomId;
            liveRoom.runOnUiThread(() -> {
                if (liveRoom.shouldIgnoreRoomCallback(roomSeq, roomId, "first_remote_video_frame")) return;
                liveRoom.onFirstFrameReady("first_remote_video_frame");
            });
        }
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        liveRoom.runOnUiThread(() -> {
            liveRoom.videoBlackController.onStateChanged(uid, state, reason);
            if (liveRoom.isPkActive || liveRoom.isCohost) {
                liveRoom.pkViewController.onStateChanged(uid, state, reason);
            }
        });
        // State 2 from the owner's uid, labelled as decoding, asks ensureOwnerVideo to check the
        // owner view. The reason code is appended to the tag.
        if (state == 2 && liveRoom.ownerId != null && NumberParser.parseIntOrZero(liveRoom.ownerId) == uid) {
            final int roomSeq = liveRoom.requestSeq;
            final String roomId = liveRoom.roomId;
            liveRoom.runOnUiThread(() -> {
                if (liveRoom.shouldIgnoreRoomCallback(roomSeq, roomId, "remote_video_state")) return;
                liveRoom.ensureOwnerVideo("video_state_decoding_" + reason);
            });
        }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        super.onRemoteVideoStats(stats);
        // The uid and frame rates are copied out before posting, so the UI-thread task does not
        // read the stats object later.
        if (stats == null) {
            return;
        }
        int uid = stats.uid;
        int decoderOutputFrameRate = stats.decoderOutputFrameRate;
        int rendererOutputFrameRate = stats.rendererOutputFrameRate;
        liveRoom.runOnUiThread(() -> {
            // The rebind check compares the decoder and renderer output frame rates for this uid.
            liveRoom.videoBlackController.checkRebind(uid, decoderOutputFrameRate, rendererOutputFrameRate);
            if (liveRoom.isPkActive || liveRoom.isCohost) {
                liveRoom.pkViewController.checkRebind(uid, decoderOutputFrameRate, rendererOutputFrameRate);
            }
        });
    }

    @Override
    public void onVideoSizeChanged(final int uid, int width, int height, int rotation) {
        Log.d(LiveRoomActivity.TAG3, "xdf remote video size changed to " + width + " x " + height + " uid " + uid + " " + liveRoom);
    }

    @Override
    public void onVideoPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
        Log.d(LiveRoomActivity.TAG3, "xdf video publish state " + oldState + " to " + newState);
        // The toast is shown only to the owner, only for this room's own channel, and only when
        // the new publish state is 1.
        if (newState == 1 && liveRoom.roomInfo != null && liveRoom.roomInfo.channelName != null && liveRoom.roomInfo.channelName.equals(channel) && liveRoom.isOwner) {
            liveRoom.runOnUiThread(() -> AppUtils.showToast("Not publishing video"));
        }
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        Log.d(LiveRoomActivity.TAG3, "xdf join remote user " + uid + " elapse " + elapsed + " this " + liveRoom);
        final int roomSeq = liveRoom.requestSeq;
        final String roomId = liveRoom.roomId;
        liveRoom.runOnUiThread(() -> {
            // A null roomInfo is rejected before the stale-room check.
            if (liveRoom.roomInfo == null) {
                Log.w(LiveRoomActivity.TAG3, "No room info");
                return;
            }
            if (liveRoom.shouldIgnoreRoomCallback(roomSeq, roomId, "rtc_user_joined")) return;
            // When the cohost peer joins, isAutoRetry is set to true, which cancels both delayed
            // checks scheduled in onUserOffline.
            if (liveRoom.isCohost && liveRoom.cohostUserId != null && NumberParser.parseIntOrZero(liveRoom.cohostUserId) == uid) {
                liveRoom.isAutoRetry = true;
            }
            // When the owner joins, an audience member marks the owner live and cancels any
            // pending hide. During PK or cohost the owner video is reloaded in pkLayout; otherwise
            // a video room shows the black video view and sets isGiftPending. Neither happens
            // while isLeaving.
            if (!liveRoom.isOwner && NumberParser.parseIntOrZero(liveRoom.ownerId) == uid) {
                Log.d(LiveRoomActivity.TAG3, "xdf owner joined: " + uid);
                liveRoom.isOwnerLive = true;
                liveRoom.cancelPendingHide();
                if ((liveRoom.isPkActive || liveRoom.isCohost) && !liveRoom.isLeaving) {
                    liveRoom.pkLayout.reloadOwnerVideo();
                } else if (!liveRoom.isPkActive && liveRoom.roomInfo.hasVideo() && !liveRoom.isLeaving) {
                    Log.d(LiveRoomActivity.TAG3, "xdf show remote preview " + liveRoom);
                    liveRoom.showBlackVideoView();
                    liveRoom.isGiftPending = true;
                }
            }
            if (liveRoom.isCohost && liveRoom.cohostUserId != null && NumberParser.parseIntOrZero(liveRoom.cohostUserId) == uid) {
                liveRoom.pkLayout.reloadOpponentVideo();
            }
        });
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        super.onUserOffline(uid, reason);
        Log.d(LiveRoomActivity.TAG3, "xdf user offline " + uid + " reason " + reason);
        final int roomSeq = liveRoom.requestSeq;
        final String roomId = liveRoom.roomId;
        liveRoom.runOnUiThread(() -> {
            if (liveRoom.roomInfo == null) {
                Log.w(LiveRoomActivity.TAG3, "No room info");
                return;
            }
            if (liveRoom.shouldIgnoreRoomCallback(roomSeq, roomId, "rtc_user_offline")) return;
            // If the owner leaves a video room outside PK or cohost, the owner container is
            // emptied, the on-call placeholder is shown, and isGiftPending is cleared.
            if (!liveRoom.isOwner && NumberParser.parseIntOrZero(liveRoom.ownerId) == uid) {
                Log.i(LiveRoomActivity.TAG3, "owner offline");
                liveRoom.isOwnerLive = false;
                if (!liveRoom.isPkActive && !liveRoom.isCohost && liveRoom.roomInfo.hasVideo()) {
                    Log.d(LiveRoomActivity.TAG3, "xdf remove remote preview");
                    liveRoom.ownerVideoContainer.removeAllViews();
                    liveRoom.showHostOnCallView();
                    liveRoom.isGiftPending = false;
                }
            }
            // When the cohost peer goes offline, isAutoRetry is cleared. A heartbeat is sent after
            // 3 s and the cohost is ended after 15 s, unless requestSeq changed, the cohost ended
            // or changed to another user, or the peer rejoined. For example, a peer back at 5 s
            // gets the heartbeat but not the end. The 15 s step is also skipped during PK.
            if (liveRoom.isCohost && liveRoom.cohostUserId != null && NumberParser.parseIntOrZero(liveRoom.cohostUserId) == uid) {
                Log.d(LiveRoomActivity.TAG3, "xdf cohost peer offline " + uid + ", check server");
                liveRoom.isAutoRetry = false;
                String targetCohostId = liveRoom.cohostUserId;
                int expectedSeq = liveRoom.requestSeq;
                liveRoom.handler.postDelayed(() -> {
                    if (expectedSeq == liveRoom.requestSeq && liveRoom.isCohost && TextUtils.equals(targetCohostId, liveRoom.cohostUserId) && !liveRoom.isAutoRetry) {
                        liveRoom.sendHeartbeat("peer_offline");
                    }
                }, 3000L);
                liveRoom.handler.postDelayed(() -> {
                    if (expectedSeq == liveRoom.requestSeq && !liveRoom.isPkActive && liveRoom.isCohost && TextUtils.equals(targetCohostId, liveRoom.cohostUserId) && !liveRoom.isAutoRetry) {
                        Log.w(LiveRoomActivity.TAG3, "xdf cohost peer still offline after 15s, hide cohost");
                        liveRoom.endCohost();
                    }
                }, 15000L);
            }
        });
    }
}
