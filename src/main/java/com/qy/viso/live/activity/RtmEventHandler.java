/*
 * Receives RTM channel events for a live room and turns them into changes on the LiveRoomActivity
 * it was built with, reading and writing that activity's fields directly (roomInfo, pkInfo,
 * joinPkDeadline, lastPkTime, isManager and others). Most handlers first pass a per-event tag to
 * shouldIgnoreRtmEvent and stop if it says so; the connection-state handler skips that check.
 * Handlers that defer work to the UI thread or a delayed task first snapshot requestSeq and
 * roomId. When the task runs, they test those values with shouldIgnoreRoomCallback and call
 * shouldIgnoreRtmEvent again under a second tag. Handlers with empty bodies drop their events.
 */
package com.qy.viso.live.activity;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.chat.moko.R;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.common.bean.http.GameListResponse;

import io.agora.rtm.RtmChannelMember;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.agora.rtm.RtmMessageListener;
import io.agora.vlive.agora.rtm.model.BigGiftMessage;
import io.agora.vlive.agora.rtm.model.ChatMessage;
import io.agora.vlive.agora.rtm.model.FireworkMessage;
import io.agora.vlive.agora.rtm.model.GameWinMessage;
import io.agora.vlive.agora.rtm.model.GiftMessage;
import io.agora.vlive.agora.rtm.model.KickMessage;
import io.agora.vlive.agora.rtm.model.LuckyGiftMessage;
import io.agora.vlive.agora.rtm.model.ManagerMessage;
import io.agora.vlive.agora.rtm.model.NotificationMessage;
import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.agora.rtm.model.PKStateMessage;
import io.agora.vlive.agora.rtm.model.PKUpdateMessage;
import io.agora.vlive.agora.rtm.model.UpdateRoomMessage;

import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import app.util.GameUtil;

/**
 * RTM event callbacks. All real work is delegated to the
 * LiveRoomActivity helpers.
 */
class RtmEventHandler implements RtmMessageListener {
    /**
     * The only field: the activity every handler reads from and writes to. The handler keeps no
     * state of its own.
     */
    final LiveRoomActivity liveRoom;

    RtmEventHandler(LiveRoomActivity activity) {
        liveRoom = activity;
    }

    @Override
    public void onRtmFireworksAlert(FireworkMessage message) {
        // Checked first, so an ignored event is not even logged.
        if (liveRoom.shouldIgnoreRtmEvent("fireworks_alert")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf on rtm fireworks alert " + message + " thread " + Thread.currentThread());
        // A missing message or payload is logged and dropped rather than shown with empty fields.
        if (message == null || message.data == null) {
            Log.w(LiveRoomActivity.TAG3, "xdf Invalid fireworks alert");
            return;
        }
        FireworkMessage.FireworkData data = message.data;
        liveRoom.showFireworksAlert(data.roomId, data.roomName, data.idle_time);
    }

    @Override
    public void onRtmChannelNotification(int memberCount, List items) {
        if (liveRoom.shouldIgnoreRtmEvent("channel_notification")) {
            return;
        }
        // The member count from the event replaces the shown online count before any per-user
        // entries are added.
        liveRoom.topView.setOnlineCount(memberCount);
        // The raw list is read as NotificationItem entries. Each one adds a simple message with no
        // user id and empty text, carrying the level, level icon and state.
        for (NotificationMessage.NotificationItem item : (List<NotificationMessage.NotificationItem>) items) {
            Log.d(LiveRoomActivity.TAG3, "xdf add message " + item.userName + ", " + item.state);
            // Hidden users are shown under the string from getHiddenString, chosen by isBoy(),
            // never under their real userName.
            String userName = item.isHidden() ? liveRoom.getHiddenString(item.isBoy()) : item.userName;
            liveRoom.messageList.addSimpleMessage(0,
                    null, userName, "", item.level, item.levelIcon, item.state);
        }
        // Runs once per event after all items are added, not once per item.
        liveRoom.loadAudienceList();
    }

    @Override
    public void onRtmChannelGameWin(GameWinMessage message) {
        if (liveRoom.shouldIgnoreRtmEvent("game_win")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf hanlde game win " + Thread.currentThread());
        // Without canPlayGames or a payload, the win is not shown at all, not even in the message
        // list. Both cases share one log line.
        if (!liveRoom.canPlayGames || message.data == null) {
            Log.i(LiveRoomActivity.TAG3, "xdf User cannot play game.");
            return;
        }

        // The game name is taken from the first source that has one: the local GameInfo (via
        // getGameName with the activity), then a non-empty name in the cached game list, then the
        // name sent in the message, and finally the id as text. For example, id 12 with no
        // GameInfo, no cached entry and an empty gameName shows as "12".
        GameInfo gameInfo = GameInfo.getGameInfo(message.data.gameId);
        Log.d(LiveRoomActivity.TAG3, "xdf live room game " + message.data.gameId + " " + gameInfo);
        String gameName;

        if (gameInfo != null) {
            gameName = gameInfo.getGameName(liveRoom);
        }
        else {
            GameListResponse.Game game = GameUtil.getCachedGame(message.data.gameId);
            if (game != null && !TextUtils.isEmpty(game.name)) {
                gameName = game.name;
            }
            else if (!TextUtils.isEmpty(message.data.gameName)) {
                gameName = message.data.gameName;
            }
            else {
                gameName = String.valueOf(message.data.gameId);
            }
        }

        // Fills the game_win_msg resource with the winner's name, the resolved game name and
        // winCoin as text, in that order.
        String message1 = liveRoom.getString(R.string.game_win_msg, message.data.userName,
                gameName, String.valueOf(message.data.winCoin)
        );

        // The game opens only when this message is clicked; the event's arrival alone changes no
        // game UI.
        liveRoom.messageList.addMessage(3,
                null,
                null,
                message1,
                null,
                null,
                view -> {
                    // If the game page is already loaded, it is told to refresh its wallet through
                    // a JavaScript call and made visible, so its state is kept. Otherwise the id
                    // is looked up again at click time and the game is opened, or the game list is
                    // shown when there is no GameInfo.
                    if (liveRoom.gameLoaded) {
                        liveRoom.gameWebView.loadUrl("javascript:walletUpdate()");
                        liveRoom.gameView.setVisibility(View.VISIBLE);
                    }
                    else {
                        GameInfo gi = GameInfo.getGameInfo(message.data.gameId);
                        if (gi != null) {
                            liveRoom.showGame(gi);
                        }
                        else {
                            liveRoom.showGameList();
                        }
                    }
                });

        // Vibrates for 200 ms only when the winner's id equals this user's id; a null userId never
        // matches.
        if (message.data.userId != null && message.data.userId.equals(liveRoom.userId)) {
            AppUtils.vibrate(liveRoom, 200L);
        }
    }

    @Override
    public void onRtmChannelGameBigGift(GameWinMessage message) {
        // Logged before the ignore check, unlike the other handlers, so dropped big-gift events
        // still leave a trace.
        Log.d(LiveRoomActivity.TAG3, "xdf game big gift onRtmChannelGameBigGift");
        if (liveRoom.shouldIgnoreRtmEvent("game_big_gift")) {
            Log.d(LiveRoomActivity.TAG3, "xdf game big gift message ignored");
            return;
        }

        // Queued, not shown here; enqueueGameWin decides when it is displayed.
        liveRoom.enqueueGameWin(message);
    }

    @Override
    public void onRtmChannelMessageReceived(String peerId, ChatMessage.ChatMessageData data) {
        if (liveRoom.shouldIgnoreRtmEvent("chat_message")) {
            return;
        }
        // Chat lines that arrive before messageList exists are dropped, not buffered.
        if (liveRoom.messageList == null) {
            return;
        }
        String userName = data.isHidden
                ? liveRoom.getHiddenString(data.isBoy())
                : data.fromUserName;
        // Unlike channel notifications, chat entries carry the sender's id along with the name,
        // text, level and level icon.
        liveRoom.messageList.addSimpleMessage(1,
                data.fromUserId,
                userName,
                data.message,
                data.level, data.levelIcon);
    }

    @Override
    public void onRtmTokenExpired() {

    }

    @Override
    public void onRtmPeersOnlineStatusChanged(Map status) {

    }

    @Override
    public void onRtmAttributesUpdated(List attributeList) {

    }

    @Override
    public void onRtmSeatApplied(String account, String userId, int position) {
        if (liveRoom.shouldIgnoreRtmEvent("seat_applied")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf handle seat applied " + position);
        // Seat applications are offered only while the live connection is up; otherwise they are
        // dropped and no seat request is sent.
        if (!liveRoom.isLiveConnected()) {
            return;
        }

        String title = liveRoom.getResources().getString(R.string.live_room_host_in_audience_apply_title);
        // The applicant's userId fills the message's format placeholder.
        String message = String.format(liveRoom.getResources().getString(
                R.string.live_room_host_in_audience_apply_owner_message), userId);

        // The dialog is stored in liveRoom.dialog, replacing whatever reference was there.
        // Accepting sends a seat request with code 5 for the given position and account; declining
        // sends nothing.
        liveRoom.dialog = liveRoom.showTwoButtonDialog(
                title, message, R.string.dialog_positive_button_accept,
                R.string.dialog_negative_button, view -> {
                    liveRoom.sendSeatRequest(position, account, 5);
                }, view -> {
                }
        );
    }

    @Override
    public void onRtmSeatInvited(String account, String userId, int position) {
        if (liveRoom.shouldIgnoreRtmEvent("seat_invited")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf handle seat invited");
        if (!liveRoom.isOwner) { // only handle invitations when we are audience
            String title = liveRoom.getResources().getString(R.string.live_room_host_in_invite_user_list_action_sheet_title);
            String message = String.format(liveRoom.getResources().getString(
                    R.string.live_room_host_in_invited_by_owner), userId);
            // Accepting first asks for permissions of type 2 and sends code 6 only from the
            // permission callback, whatever result that callback carries. Refusing sends code 4 at
            // once.
            liveRoom.dialog = liveRoom.showTwoButtonDialog(
                    title, message, R.string.dialog_positive_button_accept,
                    R.string.dialog_negative_button_refuse, view -> {
                        liveRoom.requestPermissionsForType(2,
                                (result) -> {
                                    liveRoom.sendSeatRequest(position, account, 6);
                                });
                    }, view -> {
                        liveRoom.sendSeatRequest(position, account, 4);
                    }
            );
        }
    }

    @Override
    public void onRtmSeatStateChanged(List states) {
        if (liveRoom.shouldIgnoreRtmEvent("seat_state")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf onRtmSeatStateChanged: " + states + ", " + Thread.currentThread());
        // The state list is passed on unchanged; updateSeats decides how each seat changes.
        liveRoom.updateSeats(states);
    }

    @Override
    public void onRtmHostLeaveSeat(String account, String userId, int position) {

    }

    @Override
    public void onRtmApplicationRejected(long applicationId, String hostId, String hostUid, int index) {
        if (liveRoom.shouldIgnoreRtmEvent("application_rejected")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf handle seat application accepted");
        String title = liveRoom.getResources().getString(R.string.live_room_host_in_apply_rejected);
        // The host's uid, not hostId, fills the message placeholder.
        String message = String.format(liveRoom.getResources().getString(
                R.string.live_room_host_in_apply_rejected_message), hostUid);
        // The single button only closes the dialog; no seat request or state change follows.
        liveRoom.dialog = liveRoom.showDefaultSingleButtonDialog(title, message, view -> {

        });
    }

    @Override
    public void onRtmInvitationRejected(long invitationId, String hostUserId, String userId, int index) {
        if (liveRoom.shouldIgnoreRtmEvent("invitation_rejected")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf handle seat invitation rejected");
        String title = liveRoom.getResources().getString(R.string.live_room_host_in_invite_rejected);
        // The id of the user who refused fills the message placeholder.
        String message = String.format(liveRoom.getResources().getString(
                R.string.live_room_host_in_invite_rejected_message), userId);

        liveRoom.dialog = liveRoom.showDefaultSingleButtonDialog(title, message, view -> {
        });
    }

    @Override
    public void onRtmApplicationAccepted(long applicationId, String hostId, String hostUserId, int index) {
        if (liveRoom.shouldIgnoreRtmEvent("application_accepted")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf handle seat application accepted");
        // Acceptance only shows a toast; no seat, dialog or flag is changed here.
        liveRoom.showToast(liveRoom.getResources().getString(R.string.apply_seat_success));
    }

    @Override
    public void onRtmInvitationAccepted(long invitationId, String hostId, String hostUserId, int index) {
        if (liveRoom.shouldIgnoreRtmEvent("invitation_accepted")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf handle seat invitation accepted");
        // Like an accepted application, this only toasts.
        liveRoom.showToast(liveRoom.getResources().getString(R.string.invite_success));

    }

    @Override
    public void onRtmOwnerStateChanged(String channel, String account, int remoteUid, int isMicOn, int isVideoOn) {

    }

    @Override
    public void onRtmConnectionStateChanged(int state, int reason) {
        // The whole handler runs on the UI thread and does nothing once the activity is finishing
        // or destroyed, so no heartbeat or delayed check is started for a closing screen.
        liveRoom.runOnUiThread(() -> {
            if (liveRoom.isFinishing() || liveRoom.isDestroyed()) {
                return;
            }
            // 3: connected, 5: aborted
            if (state == 3) {
                liveRoom.sendHeartbeat("rtm_connected");
            } else if (state == 5) {
                Log.w(LiveRoomActivity.TAG3, "xdf rtm aborted reason " + reason);
                // The identity check runs 3000 ms later on the activity's handler. States other
                // than 3 and 5 do nothing.
                liveRoom.handler.postDelayed(() -> liveRoom.checkRtmIdentity("rtm_aborted"), 3000L);
            }
        });
    }

    @Override
    public void onRtmKick(String from, KickMessage message) {
        if (liveRoom.shouldIgnoreRtmEvent("kick")) {
            return;
        }
        // Verify sender is room owner
        if (from == null || !from.equals(liveRoom.ownerId)) {
            return;
        }
        // The room screen is closed first, then the kicked notice is shown through AppUtils.
        liveRoom.finish();
        AppUtils.toast(AppUtils.getString(R.string.party_kicked));
    }

    @Override
    public void onRtmManager(String from, ManagerMessage message) {
        if (liveRoom.shouldIgnoreRtmEvent("manager")) {
            return;
        }
        // Verify sender is room owner
        if (from == null || !from.equals(liveRoom.ownerId)) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf rtm kicked");
        // Only isManager == 1 grants manager rights; any other value, such as 0 or 2, removes
        // them.
        liveRoom.isManager = (message.data.isManager == 1);
        if (liveRoom.isManager) {
            AppUtils.toastRes(R.string.party_manager_add_msg);
        } else {
            AppUtils.toastRes(R.string.party_manager_remove_msg);
        }
        // Runs after the flag is set and the toast is shown, so it sees the new value.
        liveRoom.updateManagerState();
    }

    @Override
    public void onRtmLeaveMessage() {
        if (liveRoom.shouldIgnoreRtmEvent("leave_message")) {
            return;
        }
        // Captured on arrival, before the UI hop, so that when the task runs
        // shouldIgnoreRoomCallback can compare them with the values current at that time.
        final int capturedSeq = liveRoom.requestSeq;
        final String capturedRoomId = liveRoom.roomId;
        liveRoom.runOnUiThread(() -> {
            if (liveRoom.shouldIgnoreRoomCallback(capturedSeq, capturedRoomId, "leave_message_ui") || liveRoom.shouldIgnoreRtmEvent("leave_message_ui")) {
                return;
            }
            // cleanupLive(true) runs only on the UI thread, and only after both checks pass.
            liveRoom.cleanupLive(true);
        });
    }

    @Override
    public void onRtmChannelBigGift(BigGiftMessage message) {
        if (liveRoom.shouldIgnoreRtmEvent("big_gift")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf hanlde big gift " + message);
        // Queued for display rather than drawn here.
        liveRoom.enqueueBigGift(message);
    }

    @Override
    public void onRtmChannelLuckyGift(LuckyGiftMessage message) {
        if (liveRoom.shouldIgnoreRtmEvent("lucky_gift")) {
            return;
        }
        // Ordinary lucky gifts and the lucky-gift top notice go to separate queues.
        liveRoom.enqueueLuckyGift(message);
    }

    @Override
    public void onRtmChannelLuckyGiftTop(LuckyGiftMessage message) {
        if (liveRoom.shouldIgnoreRtmEvent("lucky_gift_top")) {
            return;
        }
        liveRoom.enqueueLuckyTop(message);
    }

    @Override
    public void onRtmChannelUpdateRoom(UpdateRoomMessage message) {
        if (liveRoom.shouldIgnoreRtmEvent("update_room")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf handle update room " + message.data);
        // Room updates that arrive before roomInfo is loaded are dropped and are not applied
        // later.
        if (liveRoom.roomInfo == null) {
            return;
        }

        // Five fields are overwritten from the message as they are, including null or empty
        // values. All other roomInfo fields keep their current values.
        liveRoom.roomInfo.noticTitle = message.data.noticTitle;
        liveRoom.roomInfo.notic = message.data.notic;
        liveRoom.roomInfo.noticStatus = message.data.noticStatus;
        liveRoom.roomInfo.roomName = message.data.roomName;
        liveRoom.roomInfo.isOpen = message.data.isOpen;
        // Runs after all five fields are set, so it reads the new notice and room values together.
        liveRoom.refreshNotice();
    }

    @Override
    public void onRtmMemberJoined(RtmChannelMember member) {

    }

    @Override
    public void onRtmMemberLeft(RtmChannelMember member) {

    }

    @Override
    public void onRtmMemberCountUpdated(int count) {

    }

    @Override
    public void onRtmFireworks(FireworkMessage message) {
        if (liveRoom.shouldIgnoreRtmEvent("fireworks")) {
            return;
        }
        Log.d(LiveRoomActivity.TAG3, "xdf on rtm fireworks " + message + " thread " + Thread.currentThread());
        // Plays the fireworks effect, then shows the coins from the payload.
        liveRoom.showFireworks();
        liveRoom.showFireworksWon(message.data.coins);
    }

    @Override
    public void onRtmRoomGiftRankChanged(int totalValue, List giftRankList) {
    }

    @Override
    public void onRtmPkInvite(String fromRoomId, String fromRoomName) {
        if (liveRoom.shouldIgnoreRtmEvent("pk_invite")) {
            return;
        }
        // If RTM is logged in under an id other than liveRoom.userId, the invite is dropped and
        // checkRtmIdentity runs. A null loginId skips this test.
        String loginId = AgoraContext.getInstance().rtmLoginId();
        if (loginId != null && !TextUtils.equals(loginId, liveRoom.userId)) {
            Log.w(LiveRoomActivity.TAG3, "xdf ignore pk invite from " + fromRoomId + ": rtm " + loginId + " != me " + liveRoom.userId);
            liveRoom.checkRtmIdentity("pk_invite");
            return;
        }
        // The arrival time comes from elapsedRealtime, a monotonic clock that wall-clock changes
        // do not affect. "rtm" labels the invite's source.
        liveRoom.showPkInviteDialog(fromRoomId, fromRoomName, SystemClock.elapsedRealtime(), "rtm");
    }

    @Override
    public void onRtmPkReject(String fromRoomId, String fromRoomName) {
        if (liveRoom.shouldIgnoreRtmEvent("pk_reject")) {
            return;
        }
        AppUtils.toast(String.format(liveRoom.getResources().getString(
                R.string.live_room_pk_rejected), fromRoomName));
        // Resets joinPkDeadline to 0, as onRtmChannelPkInfo does when an invite with time left
        // arrives.
        liveRoom.joinPkDeadline = 0;
    }

    @Override
    public void onRtmPkAccept(String fromRoomId, String fromRoomName) {
        if (liveRoom.shouldIgnoreRtmEvent("pk_accept")) {
            return;
        }
        AppUtils.toast(String.format(liveRoom.getResources().getString(
                R.string.live_room_pk_accepted), fromRoomName));
        // Acceptance only toasts and sends a heartbeat tagged peer_accept; PK mode is not entered
        // here.
        liveRoom.sendHeartbeat("peer_accept");
    }

    @Override
    public void onRtmChannelPkInfo(PKInfoMessage msg) {
        if (liveRoom.shouldIgnoreRtmEvent("pk_info")) {
            return;
        }
        final int capturedSeq = liveRoom.requestSeq;
        final String capturedRoomId = liveRoom.roomId;
        Log.d(LiveRoomActivity.TAG3, "xdf invite receive pk info msg");
        liveRoom.runOnUiThread(() -> {
            if (liveRoom.shouldIgnoreRoomCallback(capturedSeq, capturedRoomId, "pk_info_ui") || liveRoom.shouldIgnoreRtmEvent("pk_info_ui")) {
                return;
            }
            Log.d(LiveRoomActivity.TAG3, "xdf invite pk info " + msg.data);
            // Invites with no time left are dropped. For example, timeLeft 0 leaves
            // joinPkDeadline, pkInfo and the invite UI untouched.
            if (msg.data.timeLeft > 0) {
                liveRoom.joinPkDeadline = 0;
                // A repeat invite also resets lastPkTime to 0 before the invite is stored and
                // shown.
                if (msg.data.isRepeatInvite > 0) {
                    liveRoom.lastPkTime = 0;
                }
                // Stored before showPkInvite, so pkInfo already holds the data being shown.
                liveRoom.pkInfo = msg.data;
                liveRoom.showPkInvite(msg.data);
            }
        });
    }

    @Override
    public void onRtmChannelPkUpdate(PKUpdateMessage msg) {
        if (liveRoom.shouldIgnoreRtmEvent("pk_update")) {
            return;
        }
        final int capturedSeq = liveRoom.requestSeq;
        final String capturedRoomId = liveRoom.roomId;
        liveRoom.runOnUiThread(() -> {
            if (liveRoom.shouldIgnoreRoomCallback(capturedSeq, capturedRoomId, "pk_update_ui") || liveRoom.shouldIgnoreRtmEvent("pk_update_ui")) {
                return;
            }
            // The whole update payload is handed over; updatePkState applies it.
            liveRoom.updatePkState(msg.data);
        });
    }

    @Override
    public void onRtmChannelPkResult(PKInfoMessage msg) {
        if (liveRoom.shouldIgnoreRtmEvent("pk_result")) {
            return;
        }
        final int capturedSeq = liveRoom.requestSeq;
        final String capturedRoomId = liveRoom.roomId;
        liveRoom.runOnUiThread(() -> {
            if (liveRoom.shouldIgnoreRoomCallback(capturedSeq, capturedRoomId, "pk_result_ui") || liveRoom.shouldIgnoreRtmEvent("pk_result_ui")) {
                return;
            }
            Log.d(LiveRoomActivity.TAG3, "xdf invite pk result " + msg.data);
            // Only a result with timeLeftStatus 0 ends PK; any other status, or a null payload,
            // leaves PK running. The end sequence is endPkMode, a reset of lastPkTime, then a
            // heartbeat tagged pk_result.
            if (msg.data != null && msg.data.timeLeftStatus == 0) {
                liveRoom.endPkMode();
                liveRoom.lastPkTime = 0;
                liveRoom.sendHeartbeat("pk_result");
            }
        });
    }

    /**
     * PK state events are ignored here; PK changes are handled through the pk_info, pk_update and
     * pk_result handlers.
     */
    @Override
    public void onRtmReceivePKEvent(PKStateMessage.PKStateMessageBody msg) {

    }

    @Override
    public void onRtmPkReceivedFromAnotherHost(String fromRoomId, String fromRoomName, String toRoomId) {
    }

    @Override
    public void onRtmPkAcceptedByTargetHost(String fromRoomId, String fromRoomName, String toRoomId) {
    }

    @Override
    public void onRtmPkRejectedByTargetHost(String fromRoomId, String fromRoomName, String toRoomId) {
    }

    @Override
    public void onRtmGiftMessage(GiftMessage.GiftMessageData data) {
        if (liveRoom.shouldIgnoreRtmEvent("gift_message")) {
            return;
        }
        final int capturedSeq = liveRoom.requestSeq;
        final String capturedRoomId = liveRoom.roomId;
        Log.d(LiveRoomActivity.TAG3, "xdf receive gift message: " + data.from + ", " + data.to + ", isPK " + liveRoom.isPkActive);
        // The gift is shown at once, without the UI hop the PK handlers use, and whether or not PK
        // is active.
        liveRoom.showGiftMessage(data, 0);

        if (liveRoom.isPkActive) {
            // Refresh the PK state shortly after a gift arrives
            liveRoom.handler.postDelayed(() -> {
                // The delayed task checks the captured request and room, and isPkActive again,
                // because the room or the PK may have ended during the 1000 ms wait.
                if (liveRoom.shouldIgnoreRoomCallback(capturedSeq, capturedRoomId, "gift_message_pk_state") || liveRoom.shouldIgnoreRtmEvent("gift_message_pk_state")) {
                    return;
                }
                if (liveRoom.isPkActive) {
                    liveRoom.fetchPkState(true);
                }
            }, 1000L);
        }
    }

    @Override
    public void onRtmProductPurchased(String productName, int price) {

    }

    @Override
    public void onRtmProductStateChanged(String productName, int state) {

    }

    @Override
    public void onRtmOwnerForceLeaveSeat(String from, String s1, int s2) {
    }
}
