package com.qy.viso.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.moko.R;
import com.qy.viso.MOKOApplication;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.common.bean.UserLoginInfo;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.live.view.AudioHostLayout;
import com.qy.viso.live.view.LiveMessageList;
import com.qy.viso.live.view.LiveRoomBottomView;
import com.qy.viso.live.view.LiveRoomTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.room.RoomModel;
import app.util.AppUtils;
import app.util.ImageLoader;
import compat.party.RoomList;
import dialog.PasswordDialog;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.ui.actionsheets.BackgroundMusicActionSheet;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

/**
 * The live / party room screen. Extras: is-room-owner, room-id, room-name, room-type (1 party,
 * 2 live), and for an owner going live create-room, live-tab and room-game-id. It opens (owner) or
 * enters the room on the backend, joins the room's RTC channel and RTM channel, shows the header,
 * chat and seats, ticks presence while open, and shows the live-ended summary when the live ends.
 */
public class LiveRoomActivity extends LiveBaseActivity {
    static final String TAG3 = "LiveRoom";

    /** Presence tick period. */
    private static final long TICK_PERIOD_MS = 30_000L;

    // Room state, read by the callbacks of this package.
    int requestSeq;
    String roomId;
    String ownerId;
    String userId;
    String liveTitle;
    EnterRoomResponse.RoomInfo roomInfo;
    EnterRoomResponse.User userInfo;
    PKInfoMessage.PKInfo pkInfo;
    List<EnterRoomResponse.Seat> seats = new ArrayList<>();
    boolean isOwner;
    boolean isAudience = true;
    boolean isManager;
    boolean isPkActive;
    boolean isPkRunning;
    boolean rtmJoined;
    boolean isGiftPending;
    boolean isGameClosing;
    boolean isOwnerLive;
    boolean isLeaving;
    boolean canPlayGames;
    boolean hasRoomList;
    boolean firstFrameReady;
    long lastPkTime;
    long pkStartTime;
    int cameraIndex;
    int micIndex;
    RoomModel activeSwipeRoom;
    /** Background music the host plays: its URL and list index (-1 none). */
    String currentMusicUrl;
    int currentGiftId = -1;
    final RoomSwitcher audienceManager = new RoomSwitcher();

    final Handler handler = new Handler(Looper.getMainLooper());
    final Handler uiHandler = handler;

    // Views.
    LiveRoomTopView topView;
    LiveRoomBottomView bottomView;
    LiveMessageList messageList;
    AudioHostLayout audioHostLayout;
    ViewGroup videoContainer;
    ViewGroup ownerVideoContainer;
    ImageView coverImage;
    ImageView drawerImage;
    View overlayMask;
    View closeIcon;
    View cohostTextureView;
    private TextView titleView;
    private TextView noticeView;
    private TextView overlayText;

    private boolean createRoom;
    private int roomType;
    private int roomGameId;
    private Timer tickTimer;
    private String joinedRtcChannel;
    private RtmChannel rtmChannel;
    private RtmChannelListener rtmChannelListener;
    private final RtcEventHandler rtcHandler = new RtcEventHandler();
    private final Runnable hideNotice = () -> noticeView.setVisibility(View.GONE);

    /**
     * The rooms a viewer can swipe through, with the one now shown. Filled by the room list the
     * viewer came from; null while no list was handed over.
     */
    static final class RoomSwitcher {
        private RoomList roomList;
        private String currentRoomId;

        void setRoomList(RoomList list) {
            roomList = list;
            if (list != null && currentRoomId != null) {
                list.setCurrentRoom(currentRoomId);
            }
        }

        RoomList getRoomList() {
            return roomList;
        }

        void setCurrentRoomId(String id) {
            currentRoomId = id;
            if (roomList != null) {
                roomList.setCurrentRoom(id);
            }
        }

        String getCurrentRoomId() {
            return currentRoomId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room);
        configureWindow(getWindow(), false);

        topView = findViewById(R.id.live_top_view);
        bottomView = findViewById(R.id.live_bottom_view);
        messageList = findViewById(R.id.live_message_list);
        messageList.setup();
        audioHostLayout = findViewById(R.id.live_audio_host_layout);
        videoContainer = findViewById(R.id.live_video_container);
        ownerVideoContainer = findViewById(R.id.live_owner_video_container);
        coverImage = findViewById(R.id.live_cover_image);
        drawerImage = findViewById(R.id.live_drawer_image);
        overlayMask = findViewById(R.id.live_overlay_mask);
        overlayText = findViewById(R.id.live_overlay_text);
        closeIcon = findViewById(R.id.live_close_icon);
        titleView = findViewById(R.id.live_room_title);
        noticeView = findViewById(R.id.live_notice_tip);
        closeIcon.setOnClickListener(v -> leaveRoom());
        bottomView.setListener(new BottomListener());

        userId = String.valueOf(UserLoginInfo.getInstance().getUid());
        Intent intent = getIntent();
        isOwner = intent.getBooleanExtra("is-room-owner", false);
        isAudience = !isOwner;
        createRoom = intent.getBooleanExtra("create-room", false);
        roomId = intent.getStringExtra("room-id");
        roomType = intent.getIntExtra("room-type", 2);
        roomGameId = intent.getIntExtra("room-game-id", 0);
        micIndex = intent.getIntExtra("live-tab", 0);
        titleView.setText(intent.getStringExtra("room-name"));
        bottomView.setIsParty(roomType == 1);
        bottomView.setIsHost(isOwner);

        agoraContext().addHandler(rtcHandler);
        if (createRoom) {
            createRoom(intent.getStringExtra("room-name"));
        } else if (!TextUtils.isEmpty(roomId)) {
            enterRoom(roomId, false, 0);
        } else {
            finish();
        }
    }

    /** Owner going live: the backend opens the room, then the owner enters it like anyone else. */
    private void createRoom(String roomName) {
        Map<String, String> params = new HashMap<>();
        params.put("roomName", roomName == null ? "" : roomName);
        params.put("type", String.valueOf(roomType));
        params.put("gameId", String.valueOf(roomGameId));
        agoraContext().proxy().post("/live/party/create_room", params, new DataJsonHandler<CreateRoomResponse>(CreateRoomResponse.class) {
            @Override
            public void onSuccess(CreateRoomResponse response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (response.code != 1 || response.data == null) {
                    AppUtils.showToast(response.msg);
                    finish();
                    return;
                }
                enterRoom(response.data.roomId, false, 0);
            }

            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
                finish();
            }
        });
    }

    /** Reply of /live/party/create_room: the new room. */
    public static class CreateRoomResponse extends io.agora.vlive.protocol.model.response.Response {
        public EnterRoomResponse.RoomInfo data;
    }

    /** Asks the backend to enter a room; a newer request makes the replies of older ones stale. */
    void enterRoom(String id, boolean isSwitch, int retryCount) {
        requestSeq++;
        Map<String, String> params = new HashMap<>();
        params.put("roomId", id);
        agoraContext().proxy().post("/live/party/enter_room", params,
                new EnterRoomCallback(this, EnterRoomResponse.class, requestSeq, id, isSwitch, SystemClock.elapsedRealtime(), retryCount));
    }

    /**
     * A password room: asks for the password and lets the backend check it (PasswordVerifyCallback
     * then enters again). Closing the dialog without a good password closes the room.
     */
    void checkRoomPassword(String id) {
        final boolean[] loading = {false};
        final boolean[] succeeded = {false};
        PasswordDialog passwordDialog = new PasswordDialog(this);
        passwordDialog.setTitle(getString(R.string.room_password));
        passwordDialog.setOnDismissListener(d -> {
            if (!succeeded[0]) {
                finish();
            }
        });
        passwordDialog.setSubmitListener(password -> {
            if (loading[0]) {
                return;
            }
            loading[0] = true;
            Map<String, String> params = AppUtils.newParamMap();
            params.put("roomId", id);
            params.put("pwd", password);
            ApiClient.request(ApiDomains.buildApiUrl("/live/party/checkPwd"), new RequestParams(params),
                    new PasswordVerifyCallback(this, HttpBaseResponse.class, loading, succeeded, id, passwordDialog));
        });
        passwordDialog.show();
        dialog = passwordDialog;
    }

    /** A failed or ended room during a swipe: move on to the next room of the list, else close. */
    void checkRoomSwitch() {
        RoomList list = audienceManager.getRoomList();
        RoomModel next = list == null ? null : list.getNext();
        if (next == null || TextUtils.equals(next.roomId, roomId)) {
            finish();
            return;
        }
        leaveChannels();
        activeSwipeRoom = next;
        titleView.setText(next.roomName);
        enterRoom(next.roomId, true, 0);
    }

    void setOwnerMode() {
        isOwner = true;
        isAudience = false;
        bottomView.setIsHost(true);
        bottomView.setShowJoinButton(false);
    }

    void updateSeats(List<EnterRoomResponse.Seat> newSeats) {
        seats = newSeats == null ? new ArrayList<>() : new ArrayList<>(newSeats);
        // The user is a host while the owner or seated.
        boolean seated = false;
        for (EnterRoomResponse.Seat seat : seats) {
            if (TextUtils.equals(seat.userId, userId)) {
                seated = true;
            }
        }
        isAudience = !isOwner && !seated;
    }

    void refreshSeatViews() {
        audioHostLayout.setSeats(seats);
        if (roomInfo != null && !roomInfo.isParty()) {
            audioHostLayout.setVisibility(View.GONE);
        }
    }

    boolean hasUnmutedCoVideoSeat(EnterRoomResponse.RoomInfo room) {
        if (room == null || room.coVideoSeats == null) {
            return false;
        }
        for (EnterRoomResponse.Seat seat : room.coVideoSeats) {
            if (seat != null && seat.userId != null && seat.muted == 0) {
                return true;
            }
        }
        return false;
    }

    /** A new room starts with an empty chat. */
    void requestChatRoom() {
        messageList.clearMessages();
        titleView.setText(roomInfo.roomName);
    }

    void refreshCallButton() {
        bottomView.setIsHost(isOwner || !isAudience);
    }

    void updateManagerState() {
        bottomView.setIsManager(isOwner || isManager);
    }

    void refreshNotice() {
        if (roomInfo == null || TextUtils.isEmpty(roomInfo.notic)) {
            noticeView.setVisibility(View.GONE);
            return;
        }
        noticeView.setText(TextUtils.isEmpty(roomInfo.noticTitle) ? roomInfo.notic : roomInfo.noticTitle + ": " + roomInfo.notic);
    }

    void showTipFor(long millis) {
        if (TextUtils.isEmpty(noticeView.getText())) {
            return;
        }
        noticeView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideNotice);
        handler.postDelayed(hideNotice, millis);
    }

    // ---- RTC ----

    /** Joins the room's RTC channel: the owner publishes (camera in live rooms), viewers listen. */
    void joinRtcChannel(String channel) {
        RtcEngine engine = agoraContext().rtcEngine();
        if (engine == null || TextUtils.isEmpty(channel)) {
            Log.w(TAG3, "xdf no engine or channel for " + channel);
            return;
        }
        if (joinedRtcChannel != null) {
            engine.leaveChannel();
        }
        boolean publish = isOwner || !isAudience;
        engine.setClientRole(publish ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE);
        engine.enableAudio();
        if (roomInfo != null && roomInfo.hasVideo()) {
            engine.enableVideo();
            if (isOwner) {
                // The owner's camera feeds the engine; its preview fills the main container.
                SurfaceView local = RtcEngine.CreateRendererView(this);
                ownerVideoContainer.removeAllViews();
                ownerVideoContainer.addView(local);
                ((MOKOApplication) getApplication()).getCameraManager().setLocalPreview(local);
                startCameraCapture();
            }
        }
        engine.joinChannel(null, channel, null, UserLoginInfo.getInstance().getUid());
        joinedRtcChannel = channel;
    }

    RtcEngine getRtcEngine() {
        return agoraContext().rtcEngine();
    }

    boolean hasSurfaceView() {
        return ownerVideoContainer.getChildCount() > 0;
    }

    /** Shows the owner's remote video in the main container. */
    void ensureOwnerVideo(String reason) {
        RtcEngine engine = agoraContext().rtcEngine();
        if (engine == null || isOwner || hasSurfaceView() || ownerId == null) {
            return;
        }
        Log.d(TAG3, "xdf bind owner video: " + reason);
        SurfaceView remote = RtcEngine.CreateRendererView(this);
        ownerVideoContainer.addView(remote);
        agoraContext().setupRemoteVideo(new VideoCanvas(remote, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(ownerId)));
        isOwnerLive = true;
    }

    /** Forwards the engine's events of this room to the screen. */
    private final class RtcEventHandler extends io.agora.rtc.IRtcEngineEventHandler {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.d(TAG3, "xdf rtc joined " + channel + " as " + uid);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            runOnUiThread(() -> {
                if (roomInfo != null && !isOwner && String.valueOf(uid).equals(ownerId)) {
                    isOwnerLive = true;
                    if (roomInfo.hasVideo()) {
                        ensureOwnerVideo("owner_joined");
                    }
                    onFirstFrameReady("owner_joined");
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(() -> {
                if (roomInfo != null && !isOwner && String.valueOf(uid).equals(ownerId)) {
                    isOwnerLive = false;
                    ownerVideoContainer.removeAllViews();
                    showHostOnCallView();
                }
            });
        }
    }

    // ---- RTM ----

    /** Logs in to RTM as this user; RtmLoginCallback then joins the room's channel. */
    void loginRtm(String channel) {
        agoraContext().rtmLogin(null, userId, new RtmLoginCallback(this, channel));
    }

    /** Sets up the handling of the room channel's messages and member changes. */
    void initMessageManager() {
        if (rtmChannelListener != null) {
            return;
        }
        rtmChannelListener = new RtmChannelListener() {
            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
                String text = message.getText();
                runOnUiThread(() -> onChannelMessage(member.getUserId(), text));
            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {
                runOnUiThread(() -> loadAudienceList());
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
                runOnUiThread(() -> loadAudienceList());
            }

            @Override
            public void onMemberCountUpdated(int count) {
                runOnUiThread(() -> topView.setOnlineCount(count));
            }
        };
    }

    void joinRtmChannel(String channelName) {
        RtmClient client = agoraContext().rtmClient();
        if (client == null) {
            return;
        }
        if (rtmChannel != null) {
            rtmChannel.leave(null);
            rtmChannel.release();
        }
        rtmChannel = client.createChannel(channelName, rtmChannelListener);
        rtmChannel.join(new JoinChannelCallback(this, channelName));
    }

    /**
     * A line in the channel: {"cmd":..,"data":{"userName":..,"message":..}}; cmd 1 is chat, 2 a
     * seat application, which only the owner and managers see.
     */
    private void onChannelMessage(String senderId, String text) {
        try {
            JSONObject json = JSON.parseObject(text);
            JSONObject data = json.getJSONObject("data");
            int cmd = json.getIntValue("cmd");
            if (data == null) {
                return;
            }
            if (cmd == 1) {
                messageList.addSimpleMessage(1, senderId, data.getString("userName"), data.getString("message"), null, null);
            } else if (cmd == 2 && (isOwner || isManager)) {
                messageList.addSimpleMessage(0, senderId, null, data.getString("message"), null, null);
            }
        } catch (RuntimeException e) {
            Log.w(TAG3, "xdf bad channel message " + text);
        }
    }

    /** Sends a chat line to the room channel and shows it in the own list. */
    void sendChat(String message) {
        messageList.addSimpleMessage(1, userId, UserLoginInfo.getInstance().getNickname(), message, null, null);
        sendChannelCommand(1, message);
    }

    private void sendChannelCommand(int cmd, String message) {
        String name = UserLoginInfo.getInstance().getNickname();
        RtmClient client = agoraContext().rtmClient();
        if (rtmChannel == null || client == null || !rtmJoined) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("userName", name);
        data.put("message", message);
        JSONObject json = new JSONObject();
        json.put("cmd", cmd);
        json.put("data", data);
        rtmChannel.sendMessage(client.createMessage(json.toJSONString()), null);
    }

    /** The host picks background music from the device (needs the media-audio permission). */
    void showMusicSheet() {
        requestPermissionsForType(3, granted -> {
            if (!granted) {
                return;
            }
            BackgroundMusicActionSheet sheet = new BackgroundMusicActionSheet(this);
            sheet.setActionSheetListener(new BackgroundMusicSheetListener(this));
            sheet.loadMusic(currentGiftId);
            showActionSheet(sheet);
        });
    }

    // ---- Room info ----

    void loadAudienceList() {
        if (roomId == null) {
            return;
        }
        final int seq = requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        agoraContext().proxy().post("/live/party/audience_list", params, new DataJsonHandler<AudienceListResponse>(AudienceListResponse.class) {
            @Override
            public void onSuccess(AudienceListResponse response) {
                if (seq == requestSeq && response.code == 1 && !isDestroyed()) {
                    topView.setUserList(response.data);
                }
            }
        });
    }

    /** Starts the presence tick of the current room (TickTask). */
    void scheduleRefresh() {
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        tickTimer = new Timer("live-tick", true);
        tickTimer.schedule(new TickTask(this), TICK_PERIOD_MS, TICK_PERIOD_MS);
    }

    /** A PK (or cohost) already running when entering: shows both hosts in the chat. */
    void showPkInvite(PKInfoMessage.PKInfo info) {
        pkInfo = info;
        isPkActive = info.timeLeft > 0;
        pkStartTime = SystemClock.elapsedRealtime();
        messageList.addSimpleMessage(0, null, null,
                getString(R.string.live_room_pk_vs, info.pkUser1.nickname, info.pkUser2.nickname), null, null);
    }

    void showGame(GameInfo gameInfo) {
        canPlayGames = true;
        messageList.addSimpleMessage(0, null, null, gameInfo.getGameName(this), null, null);
    }

    void showGameList() {
        canPlayGames = GameInfo.getPartyGameList() != null && !GameInfo.getPartyGameList().isEmpty();
    }

    // ---- Viewer overlay and first frame ----

    void loadRoomCover(ImageView view, RoomModel room) {
        ImageLoader.loadDefaultImage(view, room.coverUrl());
    }

    /** The cover of the room while the host's video is not there yet. */
    void showOverlay(RoomModel room) {
        firstFrameReady = false;
        loadRoomCover(coverImage, room);
        coverImage.setVisibility(View.VISIBLE);
        overlayText.setText(R.string.live_room_waiting_host);
        overlayMask.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.VISIBLE);
    }

    /** Viewers can leave from the overlay before the video shows. */
    void showHandoffView() {
        closeIcon.setVisibility(View.VISIBLE);
        drawerImage.setVisibility(View.GONE);
    }

    void showHostOnCallView() {
        overlayText.setText(R.string.live_room_host_away);
        overlayMask.setVisibility(View.VISIBLE);
    }

    void restartVoiceAnimation() {
        topView.setSpeaking(false);
        topView.setSpeaking(true);
    }

    void stopVoiceAnimation() {
        topView.setSpeaking(false);
    }

    /** Waits for the host's first frame; the overlay stays until onFirstFrameReady. */
    void waitForFirstFrame() {
        if (isOwnerLive) {
            onFirstFrameReady("owner_already_live");
        }
    }

    void onFirstFrameReady(String reason) {
        Log.d(TAG3, "xdf first frame ready: " + reason);
        if (firstFrameReady && !isGameClosing) {
            return;
        }
        firstFrameReady = true;
        isGameClosing = false;
        if (!"host_away_server".equals(reason)) {
            hideOverlayAnimated();
        }
    }

    void hideOverlayAnimated() {
        overlayMask.animate().alpha(0f).setDuration(200).withEndAction(() -> {
            overlayMask.setVisibility(View.GONE);
            overlayMask.setAlpha(1f);
        }).start();
        coverImage.setVisibility(View.GONE);
    }

    /** Parties and the owner's own room show no cover behind the content. */
    void onPlaceholder() {
        if (isOwner || roomInfo == null || roomInfo.isParty()) {
            coverImage.setVisibility(View.GONE);
        }
        audioHostLayout.setVisibility(roomInfo != null && roomInfo.isParty() && !seats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // ---- Leaving ----

    /** The live is over: show the summary screen for this room. */
    void endLive() {
        if (isLeaving) {
            return;
        }
        isLeaving = true;
        // Named rather than referenced: the summary screen links to the game centre, which this
        // screen does not need to build.
        Intent intent = new Intent().setClassName(this, "com.qy.viso.live.activity.LiveEndActivity");
        if (roomInfo != null) {
            intent.putExtra("ownerId", roomInfo.ownerId);
            intent.putExtra("roomid", roomInfo.roomId);
            intent.putExtra("roomname", roomInfo.roomName);
            if (roomInfo.owner != null) {
                intent.putExtra("nickname", roomInfo.owner.nickname);
                intent.putExtra("icon", roomInfo.owner.talnevia);
            }
        }
        startActivity(intent);
        finish();
    }

    /** Leaves the room on the backend (the owner's leaving ends the live) and closes. */
    void leaveRoom() {
        if (roomId != null) {
            Map<String, String> params = new HashMap<>();
            params.put("roomId", roomId);
            agoraContext().proxy().post("/live/party/leave_room", params, new DataJsonHandler<EnterRoomResponse>(EnterRoomResponse.class) {
                @Override
                public void onSuccess(EnterRoomResponse response) {
                }
            });
        }
        if (isOwner) {
            endLive();
        } else {
            finish();
        }
    }

    private void leaveChannels() {
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        RtcEngine engine = agoraContext().rtcEngine();
        if (engine != null && currentMusicUrl != null) {
            engine.stopAudioMixing();
            currentMusicUrl = null;
            currentGiftId = -1;
        }
        if (engine != null && joinedRtcChannel != null) {
            engine.leaveChannel();
            joinedRtcChannel = null;
        }
        ownerVideoContainer.removeAllViews();
        if (rtmChannel != null) {
            rtmChannel.leave(null);
            rtmChannel.release();
            rtmChannel = null;
            rtmJoined = false;
        }
    }

    @Override
    public void onBackPressed() {
        leaveRoom();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        leaveChannels();
        if (isOwner) {
            stopCameraCapture();
        }
        agoraContext().removeHandler(rtcHandler);
        super.onDestroy();
    }

    private final class BottomListener implements LiveRoomBottomView.Listener {
        @Override
        public void onSendChat(String text) {
            sendChat(text);
        }

        @Override
        public void onJoinSeat() {
            sendChannelCommand(2, getString(R.string.live_room_seat_applied, UserLoginInfo.getInstance().getNickname()));
        }

        @Override
        public void onOpenMusic() {
            showMusicSheet();
        }

        @Override
        public void onOpenMessages() {
            bottomView.setUnreadMessageCount(0);
        }

        @Override
        public void onClose() {
            leaveRoom();
        }
    }
}
