/*
 * Handles the server's reply to one enter-room request made by LiveRoomActivity. Each callback
 * carries the requestSeq value captured when its request started. Success and failure are both
 * dropped once a newer request has changed that counter. A usable reply copies room and user data
 * onto the activity, then sets up in order: seats, chat, RTC and RTM login, the audience list, PK
 * or cohost state, the game UI and the audience video overlay. Other outcomes retry once, ask for
 * a password, or leave; a swipe switch falls back to checkRoomSwitch, while a direct entry
 * finishes the activity.
 */
package com.qy.viso.live.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.chat.moko.R;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpFailureContext;

import app.room.RoomModel;

import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

import app.livestate.LiveBackgroundState;

import app.util.AppUtils;
import app.util.GameUtil;

class EnterRoomCallback extends DataJsonHandler<EnterRoomResponse> {
    final LiveRoomActivity liveRoom;
    /**
     * Holds liveRoom.requestSeq as it was when this request was sent. A later mismatch marks the
     * reply as stale.
     */
    final int seq;
    final String roomIdArg;
    final boolean isSwitch;
    /**
     * SystemClock.elapsedRealtime() at request time, used only to bound the retry window.
     */
    final long startTime;
    /**
     * A retry is scheduled only when this is 0. The retry calls enterRoom with 1, so each entry
     * gets at most one automatic retry.
     */
    final int retryCount;

    EnterRoomCallback(LiveRoomActivity activity, Class<EnterRoomResponse> responseType, int requestSeq, String roomId, boolean isSwitch, long startTime, int retryCount) {
        super(responseType);
        this.liveRoom = activity;
        this.seq = requestSeq;
        this.roomIdArg = roomId;
        this.isSwitch = isSwitch;
        this.startTime = startTime;
        this.retryCount = retryCount;
    }

    @Override
    public void onSuccess(EnterRoomResponse response) {
        handleEnterRoomResponse(response);
    }

    @Override
    public void onFailure(Throwable t) {
        // A newer enterRoom call has bumped requestSeq, so this failure belongs to a room the user
        // has already left.
        if (seq != this.liveRoom.requestSeq) {
            Log.w(LiveRoomActivity.TAG3, "xdf ignore stale enterRoom failure " + roomIdArg);
            return;
        }
        t.printStackTrace();
        Log.d(LiveRoomActivity.TAG3, "xdf enterRoom failed: " + t.getMessage());
        long dt = SystemClock.elapsedRealtime() - startTime;
        // Retries only on the first attempt, within 8 s, while the activity is alive, and when
        // HttpFailureContext reports a network failure. For example, a network error 3000 ms after
        // sending retries 500 ms later, while one at 9000 ms falls through to the toast.
        if (retryCount == 0 && dt < 8000 && !liveRoom.isFinishing() && !liveRoom.isDestroyed()
                && HttpFailureContext.current() == HttpFailureContext.Type.NETWORK) {
            Log.d(LiveRoomActivity.TAG3, "xdf enterRoom retry once after " + dt + "ms");
            int currentSeq = seq;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The sequence and activity state are checked again when the delay fires. The user
                // may have switched rooms or closed the screen during the 500 ms.
                if (currentSeq == this.liveRoom.requestSeq && !this.liveRoom.isFinishing() && !this.liveRoom.isDestroyed()) {
                    this.liveRoom.enterRoom(roomIdArg, isSwitch, 1);
                }
            }, 500);
            return;
        }
        AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
        if (isSwitch) {
            this.liveRoom.checkRoomSwitch();
        } else {
            this.liveRoom.finish();
        }
    }

    public void handleEnterRoomResponse(EnterRoomResponse response) {
        // Same stale-reply guard as onFailure, so a slow reply cannot overwrite the room the user
        // switched to.
        if (seq != this.liveRoom.requestSeq) {
            Log.w(LiveRoomActivity.TAG3, "xdf ignore stale enterRoom response " + roomIdArg);
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf enter room response: " + response);
        // Only code 1 with a non-null data.room counts as entered. Everything else drops to the
        // password and error handling at the end.
        if (response.code == 1 && response.data != null && response.data.room != null) {
            liveRoom.roomInfo = response.data.room;
            liveRoom.roomId = response.data.room.roomId;
            liveRoom.bottomView.setIsParty(liveRoom.roomInfo.isParty());
            Log.d(LiveRoomActivity.TAG3, "xdf room type " + liveRoom.roomInfo.type + " " + liveRoom.roomInfo.noticTitle);

            // A room with state 0 is not set up: a swipe switch moves on to the next room, and a
            // direct entry ends the live view.
            if (response.data.room.state == 0) {
                if (isSwitch) {
                    liveRoom.checkRoomSwitch();
                    return;
                }
                liveRoom.endLive();
                return;
            } else {
                liveRoom.topView.setRoomInfo(response.data.room);

                // ownerId is kept as a string so it can be compared with userId; a match switches
                // the activity into owner mode.
                liveRoom.ownerId = String.valueOf(response.data.room.ownerId);
                if (liveRoom.userId.equals(liveRoom.ownerId)) {
                    liveRoom.setOwnerMode();
                }

                liveRoom.updateSeats(response.data.room.coVideoSeats);

                liveRoom.requestChatRoom();
                liveRoom.refreshCallButton();

                String channel = response.data.room.channelName;
                // The RTC channel join and the RTM login both use the channelName from this reply.
                liveRoom.joinRtcChannel(channel);
                liveRoom.loginRtm(channel);

                // The last argument is true only for a type 2 room whose state is 1.
                LiveBackgroundState.getInstance().onSelfLiveStarted(liveRoom.roomId, liveRoom.ownerId, liveRoom.userId, liveRoom.roomInfo.type == 2 && liveRoom.roomInfo.state == 1);

                liveRoom.loadAudienceList();

                if (liveRoom.roomInfo.type == 1) {
                    liveRoom.messageList.addSimpleMessage(0, null, liveRoom.getString(R.string.party_welcome_party), liveRoom.getString(R.string.party_welcome_msg_party), null, null);
                } else {
                    liveRoom.messageList.addSimpleMessage(0, null, liveRoom.getString(R.string.party_welcome), liveRoom.getString(R.string.party_welcome_msg), null, null);
                }

                if (liveRoom.roomInfo.type == 1) {
                    // In type 1 rooms the join button is hidden for the owner, and setIsHost
                    // receives isAudience as it stands.
                    liveRoom.bottomView.setShowJoinButton(!liveRoom.isOwner);
                    liveRoom.bottomView.setIsHost(liveRoom.isAudience);
                }

                liveRoom.refreshNotice();
                if (liveRoom.roomInfo.noticStatus == 1) {
                    liveRoom.showTipFor(3000);
                }

                // response.data.user is read without a null check, so a successful reply must
                // carry a user object.
                liveRoom.isManager = response.data.user.isManager == 1;
                liveRoom.userInfo = response.data.user;
                liveRoom.updateManagerState();

                // 检查 PK 状态
                PKInfoMessage.PKInfo receivePk = response.data.pk;
                // A PK invite is shown only when both users are present and timeLeft is positive.
                // Otherwise, cohost data with both users is stored in pkInfo silently, without
                // showing anything.
                if (receivePk != null && receivePk.pkUser1 != null && receivePk.pkUser2 != null && receivePk.timeLeft > 0) {
                    liveRoom.pkInfo = receivePk;
                    liveRoom.showPkInvite(liveRoom.pkInfo);
                } else {
                    PKInfoMessage.PKInfo receiveCohost = response.data.cohost;
                    if (receiveCohost != null && receiveCohost.pkUser1 != null && receiveCohost.pkUser2 != null) {
                        Log.d(LiveRoomActivity.TAG3, "xdf receive cohost: " + response.data.cohost);
                        liveRoom.pkInfo = response.data.cohost;
                    }
                }
                // lastPkTime is reset to 0 before scheduleRefresh, so the next refresh starts from
                // no recorded PK time.
                liveRoom.lastPkTime = 0;
                liveRoom.scheduleRefresh();

                // 检查是否能玩游戏
                liveRoom.cameraIndex = liveRoom.roomInfo.gameId;
                GameInfo gameInfo = GameInfo.getGameInfo(liveRoom.cameraIndex);
                Log.d(LiveRoomActivity.TAG3, "xdf room game ID " + liveRoom.cameraIndex + " can play " + liveRoom.canPlayGames + ", " + GameUtil.canPlayGame() + ", " + gameInfo);
                if (gameInfo != null && GameUtil.canPlayGame()) {
                    liveRoom.showGame(gameInfo);
                } else if (liveRoom.micIndex == 1) {
                    liveRoom.showGameList();
                }

                // This model from the reply is only used by showOverlay below.
                RoomModel room = RoomModel.fromEnterResponse(roomIdArg, response.data.room.roomName, response.data.room.type, response.data.room);
                liveRoom.audienceManager.setCurrentRoomId(roomIdArg);
                // hasRoomList is true when audienceManager already holds a room list, which stays
                // unchanged here.
                liveRoom.hasRoomList = liveRoom.audienceManager.getRoomList() != null;

                liveRoom.refreshSeatViews();
                // Audience in a type 2 room. On a swipe switch with an active swipe room, the
                // swiped cover is reused and the video container is shown at once. Otherwise the
                // overlay and handoff view are shown.
                if (!liveRoom.isOwner && response.data.room.type == 2) {
                    if (isSwitch && liveRoom.activeSwipeRoom != null) {
                        liveRoom.loadRoomCover(liveRoom.drawerImage, liveRoom.activeSwipeRoom);
                        liveRoom.videoContainer.setAlpha(1f);
                        liveRoom.videoContainer.setVisibility(View.VISIBLE);
                        if (liveRoom.overlayMask != null) {
                            liveRoom.overlayMask.setVisibility(View.GONE);
                        }
                        liveRoom.closeIcon.setVisibility(View.GONE);
                        liveRoom.drawerImage.setVisibility(View.VISIBLE);
                        liveRoom.drawerImage.setTranslationY(0);
                        // The cover and voice animation appear only while no cohost texture view
                        // exists; with one, both are hidden.
                        if (liveRoom.cohostTextureView == null) {
                            liveRoom.coverImage.setVisibility(View.VISIBLE);
                            liveRoom.restartVoiceAnimation();
                        } else {
                            liveRoom.coverImage.setVisibility(View.GONE);
                            liveRoom.stopVoiceAnimation();
                        }
                    } else {
                        liveRoom.showOverlay(room);
                        liveRoom.showHandoffView();
                    }
                    // The owner counts as away only when the server says so, no PK is active, the
                    // room has video, and no surface view exists yet. In that case the on-call
                    // placeholder replaces the video.
                    boolean ownerAway = response.data.ownerAway == 1 && !liveRoom.isPkActive && liveRoom.roomInfo.hasVideo() && !liveRoom.hasSurfaceView();
                    if (ownerAway) {
                        Log.d(LiveRoomActivity.TAG3, "xdf owner away by server, show placeholder now " + roomIdArg);
                        liveRoom.showHostOnCallView();
                        liveRoom.isGiftPending = false;
                    }
                    // An unmuted co-video seat or an away owner means no owner frame should be
                    // awaited. onFirstFrameReady is called directly with a reason instead of
                    // waiting for the first frame.
                    if (liveRoom.hasUnmutedCoVideoSeat(response.data.room) || ownerAway) {
                        liveRoom.isGameClosing = true;
                        liveRoom.onFirstFrameReady(ownerAway ? "host_away_server" : "host_on_call");
                    } else {
                        liveRoom.waitForFirstFrame();
                    }
                } else {
                    liveRoom.hideOverlayAnimated();
                }

                // Reached after every successful setup path, for owner and audience alike.
                liveRoom.onPlaceholder();
                return;
            }
        }
        // A password prompt is offered only for a direct entry. When roomIdArg equals liveTitle,
        // which PasswordVerifyCallback sets after an accepted password, a second pwdRequired reply
        // clears liveTitle and finishes the activity instead of prompting again.
        if (!isSwitch && response.data != null && response.data.pwdRequired == 1 && !liveRoom.isFinishing() && !liveRoom.isDestroyed()) {
            if (roomIdArg.equals(liveRoom.liveTitle)) {
                liveRoom.liveTitle = null;
                AppUtils.showToast(response.msg);
                liveRoom.finish();
            } else {
                liveRoom.checkRoomPassword(roomIdArg);
            }
            return;
        }
        // Any other rejection shows the server's message and leaves the room the same way as a
        // network failure.
        AppUtils.showToast(response.msg);
        if (isSwitch) {
            liveRoom.checkRoomSwitch();
        } else {
            liveRoom.finish();
        }
    }
}
