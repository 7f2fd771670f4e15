package com.qy.viso.live.activity;

import android.app.Activity;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.qy.viso.live.view.LiveHostPkLayout;
import com.qy.viso.view.gift.BigGiftPanel;
import com.qy.viso.live.view.LiveMessageList;
import com.qy.viso.main.activity.MainActivity;
import com.qy.viso.me.activity.UserInfoActivity;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import io.agora.vlive.protocol.model.model.GiftUser;
import com.qy.viso.live.view.LiveRoomBottomView;
import com.qy.viso.live.view.LiveRoomTopView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.lanvonor.BlackTileWatch;
import app.livestate.LiveBackgroundState;
import app.room.RoomModel;
import app.util.AppUtils;
import app.util.CrashKeys;
import app.util.GameUtil;
import app.util.ImageLoader;
import app.util.NumberParser;
import com.qy.viso.agora.view.CountdownTipOverlay;
import com.qy.viso.msg.reminder.ReminderManager;
import lifecycle.ActivityStack;
import live.vicq.beauty.BeautyManager;
import webview.WebViewRecovery;
import compat.party.RoomList;
import dialog.PasswordDialog;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcChannel;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.agora.rtm.RtmMessageManager;
import io.agora.vlive.agora.rtm.model.BigGiftMessage;
import io.agora.vlive.agora.rtm.model.GameWinMessage;
import io.agora.vlive.agora.rtm.model.GiftMessage;
import io.agora.vlive.agora.rtm.model.LuckyGiftMessage;
import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.protocol.model.response.PKProcessResponse;
import io.agora.vlive.protocol.model.response.PKStateResponse;
import compat.party.PkProcessHolder;
import io.agora.vlive.protocol.model.response.PKSyncResponse;
import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.protocol.model.response.AudienceListResponse.AudienceInfo;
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
    /** The viewer went back: the room lives on in the main screen's floating window. */
    boolean minimized;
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
    private final RtcEventHandler2 rtcHandler = new RtcEventHandler2(this);

    /** How long a banner line shows. */
    private static final long ANNOUNCE_MS = 3000L;
    /** Time to answer a PK invitation. */
    private static final long PK_ANSWER_MS = 10_000L;
    /** Time a viewer waits for the host before the host-away view shows. */
    private static final long OWNER_ABSENT_MS = 10_000L;
    /** Seconds without a face before the owner's video is hidden. */
    private static final int FACE_COUNTDOWN_S = 30;

    // Room game.
    boolean gameLoaded;
    WebView gameWebView;
    View gameView;
    private View swipeGuide;
    private String gameUrl;
    private int currentGameId;

    // PK and cohost.
    /** Elapsed-realtime deadline to answer a PK invitation; 0 when none is pending. */
    long joinPkDeadline;
    /** State of the relay to the other host's channel: 0 none, 2 running, 3 failed. */
    int currentPkIndex;
    private int relayRetries;
    private RtcChannel relayChannel;
    boolean isCohost;
    String cohostUserId;
    /** The cohost peer came back after going offline. */
    boolean isAutoRetry;
    PKStateResponse.PKState pkState;
    /** Index of the running phase in the PK process (PkProcessHolder). */
    private int pkPhase;
    LiveHostPkLayout pkLayout;
    BigGiftPanel bigGiftPanel;
    GiftDialog giftDialog;
    Timer pkTimer;
    final BlackTileWatch videoBlackController = new BlackTileWatch(new TileHost(false), "live_video_black");
    final BlackTileWatch pkViewController = new BlackTileWatch(new TileHost(true));
    private final Runnable ownerAbsentCheck = () -> {
        if (!isOwner && !isOwnerLive && roomInfo != null) {
            showHostOnCallView();
        }
    };

    // Face check.
    long faceStartTime;
    int lastFaceState = -1;
    private CountdownTipOverlay faceOverlay;
    private final FaceTrackingListener faceListener = new FaceTrackingListener(this);
    private final Runnable faceTimeout = () -> {
        RtcEngine engine = agoraContext().rtcEngine();
        if (engine != null) {
            engine.muteLocalVideoStream(true);
        }
    };

    private final ArrayDeque<String> announcements = new ArrayDeque<>();
    private RtmMessageManager rtmMessageManager;
    private final ReminderUnreadCallback reminderCallback = new ReminderUnreadCallback(this);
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
        CrashKeys.enterState("in_live");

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
        gameView = findViewById(R.id.live_game_view);
        gameWebView = findViewById(R.id.live_game_webview);
        swipeGuide = findViewById(R.id.live_game_swipe_guide);
        setupGameWebView(gameWebView);
        pkLayout = findViewById(R.id.live_pk_layout);
        bigGiftPanel = findViewById(R.id.live_big_gift_panel);
        pkLayout.setListener(new PkViewListener());
        messageList.setOnUserClickListener(this::openUser);
        closeIcon.setOnClickListener(v -> leaveRoom());
        bottomView.setListener(new BottomListener());
        topView.setLiveRoomTopViewListener(new LiveRoomTopView.LiveRoomTopViewListener() {
            @Override
            public void onAudienceClick(AudienceInfo info) {
                openUser(info.userId);
            }

            @Override
            public void onMoreUsersClick() {
                loadAudienceList();
            }
        });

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
        bottomView.setIsHost(isAudience);

        agoraContext().addHandler(rtcHandler);
        ReminderManager.getInstance().registerListener(reminderCallback);
        bottomView.setUnreadMessageCount(ReminderManager.getInstance().getUnreadCount());
        if (isOwner && roomType == 2) {
            faceStartTime = System.currentTimeMillis();
            BeautyManager.getInstance().addFaceListener(faceListener);
        }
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
        bottomView.setIsHost(false);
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
        boolean wasAudience = isAudience;
        isAudience = !isOwner && !seated;
        RtcEngine engine = agoraContext().rtcEngine();
        if (wasAudience != isAudience && engine != null && joinedRtcChannel != null) {
            engine.setClientRole(isAudience ? Constants.CLIENT_ROLE_AUDIENCE : Constants.CLIENT_ROLE_BROADCASTER);
        }
        refreshSeatViews();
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
        bottomView.setIsHost(isAudience);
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

    // ---- RTM ----

    /** Logs in to RTM as this user; RtmLoginCallback then joins the room's channel. */
    void loginRtm(String channel) {
        agoraContext().rtmLogin(null, userId, new RtmLoginCallback(this, channel));
    }

    /** Sets up the handling of the room channel's messages and member changes. */
    void initMessageManager() {
        if (rtmMessageManager != null) {
            return;
        }
        rtmMessageManager = new RtmMessageManager(new RtmEventHandler(this));
        agoraContext().setRtmMessageManager(rtmMessageManager);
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
        rtmChannel = client.createChannel(channelName, rtmMessageManager);
        rtmChannel.join(new JoinChannelCallback(this, channelName));
    }

    /** Sends a chat line to the room channel and shows it in the own list. */
    void sendChat(String message) {
        String name = UserLoginInfo.getInstance().getNickname();
        messageList.addSimpleMessage(1, userId, name, message, null, null);
        JSONObject data = new JSONObject();
        data.put("fromUserId", userId);
        data.put("fromUserName", name);
        data.put("message", message);
        sendChannelCommand(RtmMessageManager.CMD_CHAT, data);
    }

    private void sendChannelCommand(int cmd, JSONObject data) {
        RtmClient client = agoraContext().rtmClient();
        if (rtmChannel == null || client == null || !rtmJoined) {
            return;
        }
        rtmChannel.sendMessage(client.createMessage(RtmMessageManager.encode(cmd, data)), null);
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
        if (isPkActive) {
            pkPhase = 0;
            PkProcessHolder.getInstance().fetchProcesses();
            showPkLayout(info, true);
            if (pkTimer != null) {
                pkTimer.cancel();
            }
            pkTimer = new Timer("pk-timer", true);
            pkTimer.schedule(new PkTimeoutTask(this, requestSeq, roomId), 1000L, 1000L);
            fetchPkState(false);
        }
    }

    /**
     * Both hosts side by side in the PK layout: with scores and timer for a PK, plain for a
     * cohost. The owner's own video moves into the layout meanwhile.
     */
    void showPkLayout(PKInfoMessage.PKInfo info, boolean pk) {
        cohostUserId = opponentOf(info).userId;
        pkLayout.setIsOwner(isOwner);
        pkLayout.setOwnerId(NumberParser.parseIntOrZero(ownerId));
        ownerVideoContainer.removeAllViews();
        pkLayout.setVisibility(View.VISIBLE);
        pkLayout.setPkInfo(info);
        if (pk) {
            pkLayout.showPkInfo();
            pkLayout.showPkAnimation();
        } else {
            pkLayout.resetPk();
        }
        pkViewController.start();
        restartRelay(pk ? "pk" : "cohost");
    }

    /** Back to the single host once neither a PK nor a cohost runs. */
    private void hidePkLayout() {
        if (isPkActive || isCohost || pkLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        pkLayout.resetVideos();
        pkLayout.setVisibility(View.GONE);
        cohostTextureView = null;
        pkViewController.stop("pk_hidden");
        stopRelay();
        if (isOwner) {
            bindLocalPreview();
        } else {
            ensureOwnerVideo("pk_end");
        }
    }

    /** The owner's camera preview in the main container. */
    private void bindLocalPreview() {
        SurfaceView local = RtcEngine.CreateRendererView(this);
        ownerVideoContainer.removeAllViews();
        ownerVideoContainer.addView(local);
        ((MOKOApplication) getApplication()).getCameraManager().setLocalPreview(local);
    }

    /** The video of uid for the PK layout: the own camera, or the remote user's stream. */
    private View videoViewOf(int uid) {
        SurfaceView view = RtcEngine.CreateRendererView(this);
        if (String.valueOf(uid).equals(userId)) {
            ((MOKOApplication) getApplication()).getCameraManager().setLocalPreview(view);
        } else {
            agoraContext().setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            if (!String.valueOf(uid).equals(ownerId)) {
                cohostTextureView = view;
            }
        }
        return view;
    }

    /** Opens a user's profile. */
    void openUser(String uid) {
        int id = NumberParser.parseIntOrZero(uid);
        if (id > 0) {
            startActivity(new Intent(this, UserInfoActivity.class).putExtra("touid", id));
        }
    }

    /** What the PK layout's buttons and avatars do. */
    private final class PkViewListener implements LiveHostPkLayout.PkListener {
        @Override
        public View getVideoView(int uid) {
            return videoViewOf(uid);
        }

        @Override
        public void onSupportClick(PKInfoMessage.PKUser pkUser, boolean isOpponent) {
            showGiftDialog(new GiftUser(pkUser.userId, pkUser.nickname, pkUser.talnevia), true);
        }

        @Override
        public void onEndCoHost(PKInfoMessage.PKUser opponent) {
            endCohost();
        }

        /** Invites the same host to another PK. */
        @Override
        public void onPkAgain(PKInfoMessage.PKUser opponent) {
            JSONObject data = new JSONObject();
            data.put("fromRoomId", roomId);
            data.put("fromRoomName", roomInfo == null ? null : roomInfo.roomName);
            data.put("toRoomId", opponent.roomId);
            sendPeerCommand(opponent.userId, RtmMessageManager.CMD_PK_INVITE, data);
        }

        @Override
        public void onShowInfo() {
            fetchPkState(false);
        }

        @Override
        public void onRankUserClick(PKStateResponse.RankUser rankUser) {
            openUser(rankUser.uid);
        }

        @Override
        public void onUserClick(PKInfoMessage.PKUser pkUser) {
            openUser(pkUser.userId);
        }
    }

    // ---- Gifts ----

    /**
     * The gift picker for one receiver (the owner, or in a PK the host being supported). pkSupport
     * goes with every send it starts.
     */
    void showGiftDialog(GiftUser receiver, boolean pkSupport) {
        giftDialog = new GiftDialog(this, false);
        giftDialog.showTop(receiver.userId, receiver.talnevia);
        giftDialog.setListener(new GiftSender(this, pkSupport, receiver));
        giftDialog.show();
    }

    /**
     * Sends the gift to the receivers one after another, from index on (sent have gone so far);
     * a failure stops the rest. Each gift that went shows in the room and goes to its channel.
     */
    void sendGiftRecursive(List<GiftDialog.GiftReceiver> receivers, String giftId, int count, boolean fromBag,
                           int index, int sent, String giftName, boolean pkSupport) {
        if (index >= receivers.size()) {
            Log.d(TAG3, "xdf gift " + giftId + " sent to " + sent + " of " + receivers.size());
            if (pkSupport && isPkActive) {
                fetchPkState(true);
            }
            return;
        }
        GiftDialog.GiftReceiver receiver = receivers.get(index);
        final int seq = requestSeq;
        final String id = roomId;
        Map<String, String> params = new HashMap<>();
        params.put("roomId", id);
        params.put("touid", receiver.uid);
        params.put("giftId", giftId);
        params.put("giftNum", String.valueOf(count));
        params.put("from", fromBag ? "bag" : "coin");
        agoraContext().proxy().post("/live/party/send_gift", params, new DataJsonHandler<SendGiftResponse>(SendGiftResponse.class) {
            @Override
            public void onSuccess(SendGiftResponse response) {
                if (shouldIgnoreRoomCallback(seq, id, "send_gift")) {
                    return;
                }
                if (response.code != 1 || response.data == null) {
                    AppUtils.showToast(response.msg);
                    return;
                }
                if (giftDialog != null) {
                    giftDialog.updateCoin(response.data.coins, null);
                }
                GiftMessage.GiftMessageData data = new GiftMessage.GiftMessageData();
                data.from = new GiftMessage.GiftUser(userId, UserLoginInfo.getInstance().getNickname());
                data.fromUserId = userId;
                data.fromUserName = data.from.nickname;
                data.toUserId = receiver.uid;
                data.giftId = NumberParser.parseIntOrZero(giftId);
                data.giftName = giftName;
                data.giftNum = count;
                showGiftMessage(data, 0);
                sendChannelCommand(RtmMessageManager.CMD_GIFT, (JSONObject) JSON.toJSON(data));
                sendGiftRecursive(receivers, giftId, count, fromBag, index + 1, sent + 1, giftName, pkSupport);
            }

            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
            }
        });
    }

    /** Reply of /live/party/send_gift: the sender's coins left. */
    public static class SendGiftResponse extends io.agora.vlive.protocol.model.response.Response {
        public SendGiftResult data;
    }

    public static class SendGiftResult {
        public int coins;
    }

    void showGame(GameInfo gameInfo) {
        canPlayGames = true;
        messageList.addSimpleMessage(0, null, null, gameInfo.getGameName(this), null, null);
        currentGameId = gameInfo.id;
        GameUtil.startGame(this, gameInfo.urlZip, gameInfo.url, gameInfo, new GameLoadCallback(this, gameInfo));
    }

    void showGameList() {
        canPlayGames = GameInfo.getPartyGameList() != null && !GameInfo.getPartyGameList().isEmpty();
    }

    /**
     * The game settings changed on the backend: reloads them, and a room that may no longer play
     * closes its open game.
     */
    public void loadCanPlayGames() {
        GameUtil.initConfig(enabled -> runOnUiThread(() -> {
            canPlayGames = enabled && GameUtil.canPlayGame();
            if (!canPlayGames && gameLoaded && !isDestroyed()) {
                closeGameInternal();
            }
        }));
    }

    /**
     * The room's games to pick from; the picked one opens in the game panel. With openSingle a
     * single game opens at once.
     */
    public void showGameDialog(boolean openSingle) {
        List<GameInfo> games = GameInfo.getPartyGameList();
        if (games == null || games.isEmpty() || isFinishing()) {
            return;
        }
        if (openSingle && games.size() == 1) {
            showGame(games.get(0));
            return;
        }
        String[] names = new String[games.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = games.get(i).getGameName(this);
        }
        dialog = new android.app.AlertDialog.Builder(this)
                .setItems(names, (d, which) -> showGame(games.get(which)))
                .show();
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

    // ---- Room events (RTM) ----

    /** RTM events are dropped once the screen is closing or before a room is shown. */
    boolean shouldIgnoreRtmEvent(String event) {
        if (isFinishing() || isDestroyed() || isLeaving || roomInfo == null) {
            Log.d(TAG3, "xdf ignore rtm event " + event);
            return true;
        }
        return false;
    }

    /**
     * A callback started for request seq of room id is stale once a newer request or another room
     * took over, or the screen is closing.
     */
    boolean shouldIgnoreRoomCallback(int seq, String id, String tag) {
        if (seq != requestSeq || !TextUtils.equals(id, roomId) || isFinishing() || isDestroyed()) {
            Log.d(TAG3, "xdf ignore stale callback " + tag + " seq " + seq + "/" + requestSeq + " room " + id + "/" + roomId);
            return true;
        }
        return false;
    }

    /** The name shown for a user who hides in the room. */
    String getHiddenString(boolean isBoy) {
        return getString(isBoy ? R.string.live_room_hidden_boy : R.string.live_room_hidden_girl);
    }

    /** Both the RTC channel and the RTM channel of the room are joined. */
    boolean isLiveConnected() {
        return rtmJoined && joinedRtcChannel != null;
    }

    /** After a lost RTM connection: logs in again as this user and rejoins the room channel. */
    void checkRtmIdentity(String reason) {
        if (isFinishing() || isDestroyed() || roomInfo == null) {
            return;
        }
        String loginId = agoraContext().rtmLoginId();
        if (rtmJoined && TextUtils.equals(loginId, userId)) {
            return;
        }
        Log.w(TAG3, "xdf rtm identity " + loginId + " != " + userId + " (" + reason + "), login again");
        rtmJoined = false;
        loginRtm(roomInfo.channelName);
    }

    /** The live ended under the viewer: leaves the channels and shows the summary (or closes). */
    void cleanupLive(boolean showEnd) {
        leaveChannels();
        if (showEnd) {
            endLive();
        } else {
            finish();
        }
    }

    /**
     * Answers a seat application or invitation to account: 4 the invited user refuses, 5 the owner
     * accepts an application, 6 the invited user accepts. An accepted seat is taken at once and the
     * new seat list goes to the whole room.
     */
    void sendSeatRequest(int position, String account, int type) {
        JSONObject data = new JSONObject();
        data.put("userName", UserLoginInfo.getInstance().getNickname());
        data.put("position", position);
        if (type == 4) {
            sendPeerCommand(account, RtmMessageManager.CMD_INVITE_REJECTED, data);
            return;
        }
        sendPeerCommand(account, type == 5 ? RtmMessageManager.CMD_APPLY_ACCEPTED : RtmMessageManager.CMD_INVITE_ACCEPTED, data);
        String seated = type == 5 ? account : userId;
        List<EnterRoomResponse.Seat> newSeats = new ArrayList<>();
        for (EnterRoomResponse.Seat seat : seats) {
            if (seat.index != position && !TextUtils.equals(seat.userId, seated)) {
                newSeats.add(seat);
            }
        }
        EnterRoomResponse.Seat seat = new EnterRoomResponse.Seat();
        seat.index = position;
        seat.userId = seated;
        newSeats.add(seat);
        updateSeats(newSeats);
        JSONObject states = new JSONObject();
        states.put("seats", newSeats);
        sendChannelCommand(RtmMessageManager.CMD_SEAT_STATES, states);
    }

    /** Fireworks are about to go off in a room: a line in the chat that takes a viewer there. */
    void showFireworksAlert(String fireRoomId, String fireRoomName, int idleTime) {
        String text = getString(R.string.live_room_fireworks_alert, fireRoomName, idleTime);
        messageList.addMessage(3, null, null, text, null, null, view -> {
            if (!isOwner && fireRoomId != null && !TextUtils.equals(fireRoomId, roomId)) {
                leaveChannels();
                enterRoom(fireRoomId, true, 0);
            }
        });
    }

    void showFireworks() {
        announce(getString(R.string.live_room_fireworks_now));
    }

    void showFireworksWon(int coins) {
        if (coins > 0) {
            AppUtils.showToast(getString(R.string.live_room_fireworks_won, coins));
        }
    }

    /** A gift sent in the room: a gift row in the chat, big gifts also on the banner. */
    void showGiftMessage(GiftMessage.GiftMessageData data, int source) {
        if (data == null) {
            return;
        }
        String fromId = data.from != null ? data.from.userId : data.fromUserId;
        String fromName = data.from != null ? data.from.nickname : data.fromUserName;
        if (TextUtils.isEmpty(fromName)) {
            // A sender without a nickname shows by id.
            fromName = String.valueOf(fromId);
        }
        messageList.addSimpleMessage(2, fromId, fromName, fromName, null, null, data.giftId, data.giftNum);
        if (source == 0) {
            playGiftEffect(data, data.fxOnce == null ? 0 : data.fxOnce);
        }
    }

    /** A big gift plays full screen, after the effects before it (the panel queues them). */
    void enqueueBigGift(BigGiftMessage message) {
        if (message.data != null) {
            playGiftEffect(message.data, 1);
        }
    }

    private void playGiftEffect(GiftMessage.GiftMessageData data, int effect) {
        String fromFace = data.from != null ? data.from.talnevia : null;
        String toFace = data.to != null && !data.to.isEmpty() ? data.to.get(0).talnevia : null;
        bigGiftPanel.showGift(data.giftId, data.giftNum, data.giftNum, fromFace, toFace, null, effect);
    }

    void enqueueLuckyGift(LuckyGiftMessage message) {
        LuckyGiftMessage.LuckyGiftData d = message.data;
        if (d != null) {
            announce(getString(R.string.live_room_lucky_gift, d.userName, (int) d.coins, d.times, d.giftName));
        }
    }

    void enqueueLuckyTop(LuckyGiftMessage message) {
        LuckyGiftMessage.LuckyGiftData d = message.data;
        if (d != null) {
            announce(getString(R.string.live_room_lucky_top, d.userName, (int) d.coins, d.giftName));
        }
    }

    void enqueueGameWin(GameWinMessage message) {
        GameWinMessage.GameWinData d = message.data;
        if (d != null) {
            GameInfo info = GameInfo.getGameInfo(d.gameId);
            String game = info != null ? info.getGameName(this) : d.gameName;
            announce(getString(R.string.live_room_game_win_banner, d.userName, (int) d.winCoin, game));
        }
    }

    /** Banner lines (big gifts, lucky wins, fireworks) show one after another in the notice bar. */
    private void announce(String text) {
        announcements.add(text);
        if (announcements.size() == 1) {
            showNextAnnouncement();
        }
    }

    private void showNextAnnouncement() {
        String text = announcements.peek();
        if (text == null || isDestroyed()) {
            return;
        }
        noticeView.setText(text);
        showTipFor(ANNOUNCE_MS);
        handler.postDelayed(() -> {
            announcements.poll();
            if (announcements.isEmpty()) {
                refreshNotice();
            } else {
                showNextAnnouncement();
            }
        }, ANNOUNCE_MS);
    }

    private void sendPeerCommand(String peerId, int cmd, JSONObject data) {
        RtmClient client = agoraContext().rtmClient();
        if (client == null || TextUtils.isEmpty(peerId)) {
            return;
        }
        client.sendMessageToPeer(peerId, client.createMessage(RtmMessageManager.encode(cmd, data)), null, null);
    }

    // ---- PK and cohost ----

    /**
     * Syncs the PK and cohost state of the room with the backend; reason says what prompted it.
     */
    void sendHeartbeat(String reason) {
        if (roomId == null || isFinishing() || isDestroyed()) {
            return;
        }
        final int seq = requestSeq;
        final String id = roomId;
        Map<String, String> params = new HashMap<>();
        params.put("roomId", id);
        params.put("reason", reason);
        agoraContext().proxy().post("/live/pk/sync", params, new DataJsonHandler<PKSyncResponse>(PKSyncResponse.class) {
            @Override
            public void onSuccess(PKSyncResponse response) {
                if (shouldIgnoreRoomCallback(seq, id, "heartbeat_" + reason) || response.code != 1 || response.data == null) {
                    return;
                }
                PKSyncResponse.PKSync sync = response.data;
                if (sync.isInPk()) {
                    PKInfoMessage.PKInfo info = sync.toPkInfo();
                    if (!isPkActive) {
                        showPkInvite(info);
                    }
                    pkInfo = info;
                } else if (isPkActive) {
                    endPkMode();
                }
                if (sync.hasLiveCohost() && !isPkActive && !isCohost && sync.pkUser1 != null && sync.pkUser2 != null) {
                    showCohostView(sync.toPkInfo());
                } else if (!sync.hasLiveCohost() && isCohost) {
                    endCohost();
                }
            }
        });
    }

    /** Another host invites this room's owner to a PK; the answer is due within ten seconds. */
    void showPkInviteDialog(String fromRoomId, String fromRoomName, long receivedAt, String source) {
        if (!isOwner || isPkActive) {
            return;
        }
        Log.d(TAG3, "xdf pk invite from " + fromRoomId + " via " + source);
        joinPkDeadline = receivedAt + PK_ANSWER_MS;
        dialog = showTwoButtonDialog(getString(R.string.live_room_pk_invite_title),
                getString(R.string.live_room_pk_invite_message, fromRoomName),
                R.string.dialog_positive_button_accept, R.string.dialog_negative_button_refuse, view -> {
                    if (SystemClock.elapsedRealtime() > joinPkDeadline) {
                        joinPkDeadline = 0;
                        return;
                    }
                    joinPkDeadline = 0;
                    answerPk("/live/pk/accept", fromRoomId, new PkAcceptCallback(this, PKSyncResponse.ActionResponse.class));
                }, view -> {
                    joinPkDeadline = 0;
                    answerPk("/live/pk/reject", fromRoomId, new DataJsonHandler<PKSyncResponse.ActionResponse>(PKSyncResponse.ActionResponse.class) {
                        @Override
                        public void onSuccess(PKSyncResponse.ActionResponse response) {
                        }
                    });
                });
    }

    private void answerPk(String path, String fromRoomId, DataJsonHandler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("fromRoomId", fromRoomId);
        agoraContext().proxy().post(path, params, handler);
    }

    /** The PK is over: back to the single-host room. */
    void endPkMode() {
        isPkActive = false;
        isPkRunning = false;
        pkState = null;
        if (pkTimer != null) {
            pkTimer.cancel();
            pkTimer = null;
        }
        hidePkLayout();
    }

    /** New scores and timer of the running PK. */
    void updatePkState(PKStateResponse.PKState state) {
        if (state == null) {
            return;
        }
        pkState = state;
        if (state.time_left_status == 0) {
            endPkMode();
            return;
        }
        // The phase of the PK process with this status, at or after the one running.
        PKProcessResponse.PKProcess[] phases = PkProcessHolder.getInstance().getProcesses();
        for (int i = Math.min(pkPhase, phases.length - 1); i < phases.length; i++) {
            if (phases[i].status == state.time_left_status) {
                pkPhase = i;
                break;
            }
        }
        if (isPkActive) {
            pkLayout.updatePkState(state);
        }
    }

    /**
     * One second of the PK timer. When a phase runs out the next phase of the PK process follows
     * (fight, strike, fight, result); after the last one the PK is over. The backend is asked for
     * the true state at each change.
     */
    void tickPkState() {
        if (pkState == null) {
            return;
        }
        if (pkState.time_left > 0) {
            pkState.time_left--;
        }
        if (pkState.time_left > 0) {
            return;
        }
        PKProcessResponse.PKProcess[] phases = PkProcessHolder.getInstance().getProcesses();
        pkPhase++;
        if (pkPhase >= phases.length) {
            pkState.time_left_status = 0;
            endPkMode();
            return;
        }
        pkState.time_left_status = phases[pkPhase].status;
        pkState.time_left = phases[pkPhase].seconds;
        fetchPkState(false);
    }

    /** Asks the backend for the PK's scores and timer (after a gift, or when the timer runs out). */
    void fetchPkState(boolean afterGift) {
        final int seq = requestSeq;
        final String id = roomId;
        Map<String, String> params = new HashMap<>();
        params.put("roomId", id);
        agoraContext().proxy().post("/live/pk/state", params, new DataJsonHandler<PKStateResponse>(PKStateResponse.class) {
            @Override
            public void onSuccess(PKStateResponse response) {
                if (!shouldIgnoreRoomCallback(seq, id, afterGift ? "pk_state_gift" : "pk_state") && response.code == 1) {
                    updatePkState(response.data);
                }
            }
        });
    }

    /** The uid of the host on the other side of the PK or cohost. */
    int getOpponentUid(PKInfoMessage.PKInfo info) {
        if (info == null || info.pkUser1 == null || info.pkUser2 == null) {
            return 0;
        }
        PKInfoMessage.PKUser other = TextUtils.equals(info.pkUser1.userId, ownerId) ? info.pkUser2 : info.pkUser1;
        return NumberParser.parseIntOrZero(other.userId);
    }

    private PKInfoMessage.PKUser opponentOf(PKInfoMessage.PKInfo info) {
        return TextUtils.equals(info.pkUser1.userId, ownerId) ? info.pkUser2 : info.pkUser1;
    }

    /** The other host joins this room's screen: both videos side by side. */
    void showCohostView(PKInfoMessage.PKInfo info) {
        if (info == null || info.pkUser1 == null || info.pkUser2 == null) {
            return;
        }
        pkInfo = info;
        isCohost = true;
        showPkLayout(info, false);
    }

    void endCohost() {
        isCohost = false;
        cohostUserId = null;
        hidePkLayout();
    }

    /**
     * The owner's stream reaches the other host's channel through a second channel connection;
     * this (re)opens it while a PK or cohost runs.
     */
    void restartRelay(String reason) {
        RtcEngine engine = agoraContext().rtcEngine();
        if (!isOwner || engine == null || pkInfo == null || (!isPkActive && !isCohost)) {
            return;
        }
        PKInfoMessage.PKUser other = opponentOf(pkInfo);
        if (other == null || TextUtils.isEmpty(other.channelName)) {
            return;
        }
        stopRelay();
        Log.d(TAG3, "xdf relay to " + other.channelName + " (" + reason + ")");
        relayChannel = engine.createRtcChannel(other.channelName);
        relayChannel.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        int ret = relayChannel.joinChannel(null, null, UserLoginInfo.getInstance().getUid(), null);
        onRelayStateChanged(ret == 0 ? 2 : 3, ret);
    }

    private void stopRelay() {
        if (relayChannel != null) {
            relayChannel.leaveChannel();
            relayChannel.destroy();
            relayChannel = null;
            currentPkIndex = 0;
        }
    }

    /** Relay state 2 running, 3 failed: a failed relay is tried again a few times. */
    void onRelayStateChanged(int state, int code) {
        currentPkIndex = state;
        if (state == 2) {
            relayRetries = 0;
        } else if (state == 3 && relayRetries < 3) {
            relayRetries++;
            BlackTileWatch.reportRelay("failure", code, relayRetries, roomId);
            handler.postDelayed(() -> restartRelay("retry"), 2000L);
        }
    }

    /** Viewers: the host is gone if it has not shown up within a while after joining. */
    void scheduleOwnerAbsentCheck() {
        if (isOwner) {
            return;
        }
        handler.removeCallbacks(ownerAbsentCheck);
        handler.postDelayed(ownerAbsentCheck, OWNER_ABSENT_MS);
    }

    void cancelPendingHide() {
        handler.removeCallbacks(ownerAbsentCheck);
    }

    /** The host is back in a video room: its video is bound and watched for black frames. */
    void showBlackVideoView() {
        ensureOwnerVideo("host_joined");
        overlayMask.setVisibility(View.GONE);
        videoBlackController.start();
    }

    /** The tiles a black-frame watch looks after: the owner's video, and in a PK the other host's. */
    private final class TileHost implements BlackTileWatch.WatchHost {
        private final boolean pk;

        TileHost(boolean pk) {
            this.pk = pk;
        }

        @Override
        public boolean isActive() {
            return !isFinishing() && roomInfo != null && roomInfo.hasVideo() && (!pk || isPkActive || isCohost);
        }

        @Override
        public boolean isOwner() {
            return isOwner;
        }

        @Override
        public int[] getVisibleTiles() {
            int owner = NumberParser.parseIntOrZero(ownerId);
            if (!pk) {
                return isOwner ? new int[0] : new int[]{owner};
            }
            return new int[]{owner, NumberParser.parseIntOrZero(cohostUserId)};
        }

        @Override
        public boolean isOwnTile(int uid) {
            return String.valueOf(uid).equals(userId);
        }

        @Override
        public boolean rebind(int uid) {
            if (String.valueOf(uid).equals(ownerId)) {
                ownerVideoContainer.removeAllViews();
                ensureOwnerVideo("rebind");
                return hasSurfaceView();
            }
            if (cohostTextureView instanceof SurfaceView) {
                return agoraContext().setupRemoteVideo(new VideoCanvas((SurfaceView) cohostTextureView, VideoCanvas.RENDER_MODE_HIDDEN, uid)) == 0;
            }
            return false;
        }

        @Override
        public void setBlackTile(int uid, boolean on) {
            if (String.valueOf(uid).equals(ownerId)) {
                ownerVideoContainer.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
            } else if (cohostTextureView != null) {
                cohostTextureView.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public String getRoomId() {
            return roomId;
        }
    }

    // ---- Face check (owner of a video room) ----

    /** No face in the owner's camera: a countdown, after which the owner's video is hidden. */
    void startFaceCountdown() {
        if (faceOverlay == null) {
            faceOverlay = new CountdownTipOverlay(this, (ViewGroup) findViewById(R.id.live_room_root));
        }
        faceOverlay.showTip(getString(R.string.live_room_face_tip_title), getString(R.string.live_room_face_tip_sub), FACE_COUNTDOWN_S);
        handler.removeCallbacks(faceTimeout);
        handler.postDelayed(faceTimeout, FACE_COUNTDOWN_S * 1000L);
    }

    void hideFaceCountdown() {
        handler.removeCallbacks(faceTimeout);
        if (faceOverlay != null) {
            faceOverlay.hideTip();
        }
        RtcEngine engine = agoraContext().rtcEngine();
        if (engine != null) {
            engine.muteLocalVideoStream(false);
        }
    }

    // ---- Room game ----

    /** Opens the game panel on the game's launch URL. */
    void loadGameWithUrl(String url) {
        if (isFinishing() || isDestroyed() || TextUtils.isEmpty(url)) {
            closeGameInternal();
            return;
        }
        gameUrl = url;
        gameView.setVisibility(View.VISIBLE);
        gameWebView.loadUrl(url);
        gameLoaded = true;
        GameUtil.reportGameState(this, true, null);
    }

    void closeGameInternal() {
        gameLoaded = false;
        gameUrl = null;
        gameWebView.loadUrl("about:blank");
        gameView.setVisibility(View.GONE);
        setSwipeGuideVisible(false);
        GameUtil.release(this);
    }

    void setSwipeGuideVisible(boolean visible) {
        swipeGuide.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setupGameWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new GameWebViewClient(this));
    }

    /** A new game view after a crash: the game starts over with a fresh launch URL. */
    void resetGameState() {
        gameLoaded = false;
        if (currentGameId != 0) {
            GameUtil.fetchGameUrl(currentGameId, new GameUrlCallback(this));
        } else if (gameUrl != null) {
            loadGameWithUrl(gameUrl);
        } else {
            closeGameInternal();
        }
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
        // A minimised room keeps its channel for the floating window.
        if (engine != null && joinedRtcChannel != null && !minimized) {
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
        if (!minimize()) {
            leaveRoom();
        }
    }

    /**
     * A viewer going back to the main screen hands the room to it (MainActivity shows it in a
     * floating window, whose tap opens the room again) instead of leaving. False when that does
     * not apply: the owner or a seated user, no room entered yet, or not opened from the main screen.
     */
    private boolean minimize() {
        Activity previous = ActivityStack.getPrevious(this);
        if (!isAudience || roomInfo == null || !(previous instanceof MainActivity)) {
            return false;
        }
        minimized = true;
        if (roomInfo.hasVideo()) {
            ((MainActivity) previous).showVideoFloat(roomInfo);
        } else {
            ((MainActivity) previous).showAudioFloat(roomInfo, agoraContext().rtcEngine());
        }
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        leaveChannels();
        if (isOwner) {
            stopCameraCapture();
            LiveBackgroundState.getInstance().onSelfLiveStopped(roomId);
        }
        agoraContext().removeHandler(rtcHandler);
        ReminderManager.getInstance().unregisterListener(reminderCallback);
        BeautyManager.getInstance().removeFaceListener(faceListener);
        if (agoraContext().rtmMessageManager() == rtmMessageManager) {
            agoraContext().setRtmMessageManager(null);
        }
        if (pkTimer != null) {
            pkTimer.cancel();
        }
        videoBlackController.stop("destroy");
        pkViewController.stop("destroy");
        stopRelay();
        if (faceOverlay != null) {
            faceOverlay.dismissAll();
        }
        WebViewRecovery.release(gameWebView);
        bigGiftPanel.release();
        GameUtil.release(this);
        CrashKeys.exitState("in_live");
        super.onDestroy();
    }

    private final class BottomListener implements LiveRoomBottomView.Listener {
        @Override
        public void onSendChat(String text) {
            sendChat(text);
        }

        @Override
        public void onJoinSeat() {
            JSONObject data = new JSONObject();
            data.put("userName", UserLoginInfo.getInstance().getNickname());
            data.put("position", seats.size() + 1);
            sendPeerCommand(ownerId, RtmMessageManager.CMD_SEAT_APPLY, data);
        }

        @Override
        public void onOpenGifts() {
            EnterRoomResponse.Owner owner = roomInfo == null ? null : roomInfo.owner;
            if (owner != null) {
                showGiftDialog(new GiftUser(ownerId, owner.nickname, owner.talnevia), false);
            }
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
