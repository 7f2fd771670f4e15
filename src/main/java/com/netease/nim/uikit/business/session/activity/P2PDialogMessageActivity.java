/*
 * Hosts a one-to-one chat in a dialog-style screen. It reads the peer account and nickname from
 * the launch extras, hands the whole extras bundle to a MessageFragment placed in the container,
 * and routes the top-bar buttons to back, chat settings, and audio or video calls started by that
 * fragment. A custom-notification observer, registered in onCreate and removed in onDestroy, turns
 * the peer's typing notices into a short-lived title. A WebView overlay runs games picked in the
 * fragment, exposes this activity to page script as "appJS", and reports when a game loads and
 * closes. An RTC event handler can fill a draggable floating card with the peer's remote video or
 * an away view, and an RxBus event can request a match that opens a mission dialog.
 */
package com.netease.nim.uikit.business.session.activity;

import com.yanzhenjie.permission.AndPermission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.MOKOApplication;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.MatchAnchorResponse;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.utils.SoundPlayer;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.me.activity.UserInfoActivity;
import com.qy.viso.msg.ChatTipsHelper;
import com.qy.viso.msg.activity.MsgChatSettingActivity;

import webview.WebViewRecovery;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.protocol.model.model.RoomInfo;

import java.util.HashMap;
import java.util.List;

import app.analytics.AnalyticsEvents;
import app.dialog2.MissionStartDialog;
import app.prefs.LoveClubPrefs;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.GameUtil;
import util.TRTCCall;

import org.json.JSONObject;

import logging.Logger2;

import com.gyf.immersionbar.ImmersionBar;

public class P2PDialogMessageActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = P2PDialogMessageActivity.class.getSimpleName();
    protected String account; // 聊天对象帐号, 或者讨论组tid
    MessageFragment messageFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private boolean isResume = false;
    private ImageView voiceImg;
    /**
     * Drops notifications whose session id is neither the peer account nor the current user's own
     * uid as a string. For example, with account "123" and own uid 456, session "456" passes,
     * "789" is dropped, and "123" passes. Anything kept still goes through showCommandMessage,
     * which ignores it while the screen is not resumed.
     */
    Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            if (!message.getSessionId().equals(account)) {
                if (!message.getSessionId().equals("" + UserLoginInfo.getInstance().getUid())) {
                    return;
                }
            }
            showCommandMessage(message);
        }
    };
    private TextView tvTitle;
    private View earIcon;
    private String mNickName;
    private MissionStartDialog mStartChatDialog;

    /**
     * Puts the title back to mNickName after a typing tip. showCommandMessage posts it on tvTitle,
     * and onDestroy removes it from that view's queue so it cannot run after teardown.
     */
    private Runnable mBackNicknameRunnable = new Runnable() {
        @Override
        public void run() {
            tvTitle.setText(mNickName);
        }
    };

    // api

    /**
     * 启动聊天页
     *
     * @param context     上下文
     * @param account     帐号
     * @param name        名字
     * @param chatOptions 通话类型
     */
    public static void start(Context context, String account, IMMessage anchor, String name, AgoraAVChatType chatOptions) {
        // A null chatOptions, or a type other than AUDIO or VIDEO, adds no "toStartType" extra.
        // AUDIO maps to 1 and VIDEO maps to 2. These extras reach MessageFragment because onCreate
        // passes it the whole bundle.
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("nickName", name);
        if(chatOptions!=null) {
            if(chatOptions == AgoraAVChatType.AUDIO){
                intent.putExtra("toStartType",1);
            }else if(chatOptions == AgoraAVChatType.VIDEO) {
                intent.putExtra("toStartType", 2);
            }
        }
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, P2PDialogMessageActivity.class);
        // With SINGLE_TOP, no new instance is created when this activity already sits at the top
        // of the task. The intent goes to onNewIntent instead, so onCreate does not read these
        // extras again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Replaces whatever fragment is in the container with the given id. commit() is asynchronous,
     * so the fragment is not yet attached when this returns. Both the fragmentManager and
     * transaction fields are overwritten on every call.
     */
    private void addFragment(Fragment contrainerFragment, int id) {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(id, contrainerFragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.nim_message_dialog_activity);
        // The fragment is created before the extras are read so that setArguments runs before the
        // fragment is added. Arguments must be set before the transaction commits.
        messageFragment = new MessageFragment();

        // Fires an asynchronous request that does not depend on the extras. Its result only
        // updates TRTCCall.honourHead.
        getUserInfo();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            account = bundle.getString("account");
            mNickName = bundle.getString("nickName");
            messageFragment.setArguments(bundle);
            MOKOApplication.extraData = account;
            // parseInt throws if the account is null or not a decimal number, so the account must
            // be a numeric uid. For example, "10086" becomes 10086. The RTC handler compares
            // remote uids against this value.
            toUid = Integer.parseInt(account);
        }

        mCardView = findViewById(R.id.smallCardView);
        // The floating card stays hidden until the RTC handler fills it with video or the away
        // view.
        mCardView.setVisibility(View.GONE);

        gameView = findViewById(R.id.gameView);
        // The game WebView is configured once here, before any game can be launched from the
        // fragment.
        setupGameWebView(gameView);

        mGameCloseButton = findViewById(R.id.btn_close_game);
        if (mGameCloseButton != null) {
            mGameCloseButton.setVisibility(View.GONE);
            mGameCloseButton.setOnClickListener(view -> closeGameInternal());
        }

        // Game taps inside the fragment come back here and open the WebView overlay.
        messageFragment.setOnGameClickListener(gameInfo -> showGame(gameInfo));

        addFragment(messageFragment, R.id.message_fragment_container);
        // Paired with registerObservers(false) in onDestroy. The same observer instance must be
        // used both times.
        registerObservers(true);
        initViews();
        UserInfoHelper.loadNickname(account, this::setNickname);
        // The guard prevents a second RxBus registration of this activity, for example when
        // onCreate runs again on the same object.
        if (!RxBus.getDefault().isRegistered(this))
            RxBus.getDefault().register(this);

        // Tapping the dismiss area goes through onBackPressed, so the fragment gets the first
        // chance to consume it.
        findViewById(R.id.viewdismis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void initImmersionBar() {
        // keyboardEnable lets ImmersionBar resize the layout when the soft keyboard opens, so the
        // input stays visible.
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(true, 0.2F).init();
    }

    /**
     * Posts the common parameters plus the device brand. Only a result of 1 changes
     * TRTCCall.honourHead: it becomes the honour head when data, honour and head are all present,
     * and "" otherwise. Failures and other result codes leave the previous value in place.
     */
    private void getUserInfo() {
        HashMap<String, String> params = AppUtils.getCommonParams();
        params.put("buildBrand", Build.BRAND);

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/userinfo"),
                new RequestParams(params), new BaseJsonHandler(ToUserRoomInfoResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            ToUserRoomInfoResponse userInfoResponse = (ToUserRoomInfoResponse) response;
                            if (userInfoResponse.getData() != null && userInfoResponse.getData().getHonour() != null
                                    && !TextUtils.isEmpty(userInfoResponse.getData().getHonour().getHead())) {
                                TRTCCall.honourHead = userInfoResponse.getData().getHonour().getHead();
                                return;
                            }
                            TRTCCall.honourHead = "";
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        // Only event code 102 is handled. Any other code is ignored. The subscriber runs on the
        // main thread.
        switch (event.what) {
            case 102://匹配女主播
                getMatchChatGirl();
                break;
        }

    }

    /**
     * The "type" parameter is sent as "1" only when the user's sex is 1, and is left out
     * otherwise. A dialog opens only for result 1 with non-null data whose isPop is nonzero. No
     * failure handler is overridden here.
     */
    public void getMatchChatGirl() {
        HashMap<String, String> params = AppUtils.getCommonParams();
        if (UserLoginInfo.getInstance().getSex() == 1) {
            params.put("type", "1");
        }

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/getGirl"),
                new RequestParams(params), new BaseJsonHandler(MatchAnchorResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        switch (response.getResult()) {
                            case 1:
                                MatchAnchorResponse matchAnchorResponse = (MatchAnchorResponse) response;
                                MatchAnchorResponse.MatchAnchorBean data = matchAnchorResponse.getData();
                                if (data == null || data.getIsPop() == 0) return;
                                startChatDialog(data);
                                break;
                        }
                    }
                });
    }

    /**
     * The dialog is created once and reused. One already on screen is dismissed, rebound to the
     * new match data and shown again, so a newer match replaces the older content.
     */
    private void startChatDialog(MatchAnchorResponse.MatchAnchorBean data) {
        if (mStartChatDialog == null) {
            mStartChatDialog = new MissionStartDialog(this);
            mStartChatDialog.showAnchorAvatars(data);
            mStartChatDialog.setCancelable(false);
            mStartChatDialog.setCanceledOnTouchOutside(true);
        }
        if (mStartChatDialog.isShowing()) {
            mStartChatDialog.dismiss();
        }
        mStartChatDialog.showAnchorAvatars(data);
        mStartChatDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs only ACTION_DOWN, with raw coordinates cast to int and the window focus state.
        // Every event is still passed to the base class unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d("ChatInput", TAG + " touch DOWN x=" + (int) ev.getRawX() + " y=" + (int) ev.getRawY()
                    + " windowFocus=" + hasWindowFocus());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("ChatInput", TAG + " windowFocus=" + hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, every result is also forwarded to the fragment.
        messageFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only for party role 1 or 2. The initial value, 0, gives false.
     */
    private boolean isLive() {
        return mPartyRole == 2 ||
                mPartyRole == 1;
    }

    /**
     * Asks GameUtil for a URL by game id. If that fails, it falls back to the URL already in the
     * GameInfo. Both paths hop to the UI thread because the WebView must be touched there. An
     * empty fallback URL ends quietly in loadGameWithUrl.
     */
    private void fetchGameUrlAndLoad(GameInfo gi) {
        GameUtil.fetchGameUrl(gi.id, new GameUtil.GameUrlListener() {
            @Override
            public void onGameUrlFetched(String gameUrl) {
                runOnUiThread(() -> loadGameWithUrl(gameUrl));
            }

            @Override
            public void onGameUrlFailed() {
                runOnUiThread(() -> loadGameWithUrl(gi.url));
            }
        });
    }

    private void initViews() {
        tvTitle = findViewById(R.id.p2p_top_title);
        earIcon = findViewById(R.id.p2p_top_ear_icon);
        findViewById(R.id.p2p_top_back).setOnClickListener(this);
        findViewById(R.id.p2p_top_more).setOnClickListener(this);
        findViewById(R.id.p2p_top_video).setOnClickListener(this);
        findViewById(R.id.p2p_top_voice).setOnClickListener(this);
        findViewById(R.id.p2p_top_phone).setOnClickListener(this);
        voiceImg = findViewById(R.id.p2p_top_voice);
        voiceImg.setOnClickListener(this);
        setEarIcon();
        // All four settings below depend on isOtherUserVideoAuth(). When it is true, the video
        // button is hidden, the top bar has no background, the phone button gets btn_phone and the
        // voice image is ic_chat_phone. When it is false, video is visible, the bar gets the call
        // background and the voice image is cleared with resource 0.
        findViewById(R.id.p2p_top_video).setVisibility(LoveClubPrefs.isOtherUserVideoAuth() ? View.GONE : View.VISIBLE);
        //设置背景
        findViewById(R.id.p2p_top_layout).setBackgroundResource(LoveClubPrefs.isOtherUserVideoAuth() ? 0 : R.drawable.p2p_avchat_bg);
        //设置电话
        findViewById(R.id.p2p_top_phone).setBackgroundResource(LoveClubPrefs.isOtherUserVideoAuth() ? R.drawable.btn_phone : 0);
        voiceImg.setImageResource(LoveClubPrefs.isOtherUserVideoAuth() ? R.mipmap.ic_chat_phone : 0);

    }

    /**
     * Precedence is remark name, then the launch nickname, then the UserInfoHelper title, which
     * overrides both when it is non-empty and differs from the raw account. For example, remark
     * "Bob" with title "Alice" ends as "Alice". A title equal to "123" for account "123" counts as
     * no name. mNickName is updated too, so the typing-tip restore and the settings screen use the
     * same name.
     */
    private void setNickname() {
        String remarkName = UserLoginInfo.getInstance().getRemarkName(account);
        if (!TextUtils.isEmpty(remarkName)) {
            mNickName = remarkName;
            tvTitle.setText(remarkName);
        } else if (!TextUtils.isEmpty(mNickName)) {
            tvTitle.setText(mNickName);
        }
        String title = UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P);
        if (!TextUtils.isEmpty(title) && !title.equals(account)) {
            mNickName = title;
            tvTitle.setText(title);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.p2p_top_back) {
            // Hides the soft keyboard before closing the screen. Any exception is only printed,
            // and finish() still runs.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = P2PDialogMessageActivity.this.getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if (v.getId() == R.id.p2p_top_more) {
            Intent mIntent = new Intent(P2PDialogMessageActivity.this, MsgChatSettingActivity.class);
            mIntent.putExtra("account", account);
            // The settings screen gets the resolved nickname. When none has been resolved yet, it
            // falls back to a fresh title lookup, which may be the bare account.
            if (!TextUtils.isEmpty(mNickName)) {
                mIntent.putExtra("nickname", mNickName);
            } else {
                String title = UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P);
                mIntent.putExtra("nickname", title);
            }

            startActivity(mIntent);
        } else if (v.getId() == R.id.p2p_top_video) {
            selectChat(AgoraAVChatType.VIDEO);
        } else if (v.getId() == R.id.p2p_top_voice) {
            selectChat(AgoraAVChatType.AUDIO);
        }
    }

    /**
     * Call setup is delegated entirely to the fragment. It does nothing if the fragment is null.
     */
    public void selectChat(AgoraAVChatType type) {
        if (messageFragment != null) {
            messageFragment.startAudioVideo(type);
        }
    }

    protected void onResume() {
        super.onResume();
        // Typing tips are shown only while this flag is set. setNickname runs again on every
        // resume, so a remark name changed on another screen appears here.
        isResume = true;
        setNickname();
        AnalyticsEvents.onPageStart("im_p2p");
    }

    protected void onStop() {
        super.onStop();
        // The flag is cleared in onStop rather than onPause, so tips still show while the screen
        // is paused but visible. The analytics page start and end calls are paired across resume
        // and stop.
        isResume = false;
        AnalyticsEvents.onPageEnd("im_p2p");
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: release game resources, cancel any pending title restore, and clear the
        // static app and UserInfoActivity markers for this chat. After super, it releases the
        // sound player, unregisters the observer, clears and disables chat tips, and leaves RxBus.
        GameUtil.release(this);
        tvTitle.removeCallbacks(mBackNicknameRunnable);
        MOKOApplication.extraData = null;
        UserInfoActivity.lastChatAccount = "";
        super.onDestroy();
        SoundPlayer.getInstance().release();
        registerObservers(false);
        ChatTipsHelper.pendingTips.clear();
        ChatTipsHelper.setEnabled(false);
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
    }

    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, register);
    }

    /**
     * Only JSON content with "id" equal to 1 is handled. It shows the typing tip and schedules the
     * name restore 3000 ms later. A missing id reads as 0 and is ignored. Null or malformed
     * content ends in the catch and is logged.
     */
    protected void showCommandMessage(CustomNotification message) {
        if (!isResume) { // 后台无需展示
            return;
        }
        String content = message.getContent();
        try {
            com.alibaba.fastjson.JSONObject json = JSON.parseObject(content);
            int id = json.getIntValue("id");
            if (id == 1) { // 正在输入...
                String tip = AppUtils.getString(R.string.other_party_is_typing);
                tvTitle.setText(tip);
                tvTitle.postDelayed(mBackNicknameRunnable, 3000);
            }
        } catch (Exception e) {
            Logger2.getInstance().error(e);
        }
    }

    /**
     * Binds a canvas with no view to the uid, using the same mode value 1 as setupRemoteVideo.
     * This detaches that user's rendering.
     */
    protected void removeRemoteVideo(int uid) {
        agoraContext().setupRemoteVideo(new VideoCanvas(
                null,
                1, uid
        ));
    }

    public void setEarIcon() {
        if (UserPreferences.isEarPhoneModeEnable()) {
            earIcon.setVisibility(View.VISIBLE);
        } else {
            earIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The TRTCCall run flag is cleared on every back press, even when the fragment consumes
        // it.
        TRTCCall.isRun = false;
        if (messageFragment != null && messageFragment.onBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On API 33 and above, it asks for READ_MEDIA_IMAGES. Below that, it asks for external storage
     * read and write. Both use request code 100. A denial opens the default settings dialog, and a
     * grant does nothing further.
     */
    private void checkPermission() {
        String[] Permission;
        if (Build.VERSION.SDK_INT >= 33) {
            Permission = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        } else {
            Permission = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List<String> grantPermissions) {
                AndPermission.defaultSettingDialog(P2PDialogMessageActivity.this, requestCode).show();
            }

            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {

            }
        }).checkPermission(this, 100, Permission);
    }


    //game utils
    protected void callGameApi(boolean loaded) {
        // Reports the game state for this chat account: true after a URL starts loading, false on
        // close.
        GameUtil.reportGameState(P2PDialogMessageActivity.this, loaded, account);
    }

    protected AgoraContext agoraContext() {
        return AgoraContext.getInstance();
    }

    /**
     * RTC callbacks arrive off the main thread, so view work is posted with runOnUiThread. Only
     * events for toUid act. A join fills the card with a full-size remote video surface and makes
     * it draggable, and an offline event swaps in the away view.
     */
    private IRtcEngineEventHandler mRtcHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Log.d(TAG, "xdf user joined " + uid + ", " + toUid);
            if (uid == toUid) {
                runOnUiThread(() -> {
                    View v = setupRemoteVideo(toUid);
                    if (v != null) {
                        Log.d(TAG, "xdf show surface view...");
                        mCardView.setVisibility(View.VISIBLE);
                        mCardView.setBackgroundResource(0);
                        mCardView.removeAllViews();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );
                        mCardView.addView(v, params);
                        v.setOnTouchListener(mCardViewListener);
                    }
                });
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            Log.d(TAG, "xdf user left " + uid + ", " + toUid);
            if (uid == toUid) {
                runOnUiThread(() -> showLiveAway());
            }
        }
    };

    /**
     * The view is returned whatever result code setupRemoteVideo gives. That code is only logged.
     */
    protected SurfaceView setupRemoteVideo(int uid) {
        SurfaceView view = RtcEngine.CreateRendererView(this);
        int foo = agoraContext().setupRemoteVideo(new VideoCanvas(view, 1, uid));
        Log.d(TAG, "xdf remote video " + foo + " surface " + view);
        return view;
    }

    /**
     * Stays 0 until onCreate parses the account. The RTC handler matches remote users against it.
     */
    int toUid = 0;
    private int mPartyRole = 0;
    private RoomInfo mPartyRoom = null;
    private boolean mIsPartyOwner = false;

    /**
     * The offsets are the distance from the finger's raw position to the card's origin, taken on
     * ACTION_DOWN. The down time is used to tell a tap from a drag.
     */
    private float mCardViewDX = 0, mCardViewDY = 0;
    private long mCardViewDownTime = 0;

    FrameLayout mCardView;
    WebView gameView;
    private ImageView mGameCloseButton;

    /**
     * Enables JavaScript, file access, file-URL access, DOM storage and database storage.
     * Universal access from file URLs stays off. This method runs again on every replacement view,
     * so each one gets the same settings, client and bridge.
     */
    final void setupGameWebView(WebView gameView) {
        WebSettings ws = gameView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);

        gameView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // When the render process dies, WebViewRecovery supplies a new view. If the
                // crashed view is no longer the current gameView, the replacement is destroyed.
                // Otherwise the field is swapped and the new view configured, and the game is
                // closed only while the activity is still alive. The return value tells the
                // WebView whether the crash was handled.
                return WebViewRecovery.recover("p2p_dialog", view, detail, newView -> {
                    if (view != P2PDialogMessageActivity.this.gameView) {
                        WebViewRecovery.destroyView(newView);
                        return;
                    }
                    P2PDialogMessageActivity.this.gameView = newView;

                    setupGameWebView(newView);

                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    closeGameInternal();
                });
            }
        });
        // Exposes this activity's @JavascriptInterface methods to the page as window.appJS. Those
        // methods run on a WebView background thread, which is why they post UI work with
        // runOnUiThread.
        gameView.addJavascriptInterface(this, "appJS");
    }

    /** Hides and blanks the game view, then reports the game as closed. */
    final void closeGameInternal() {
        if (gameView == null) {
            return;
        }

        gameView.setVisibility(View.GONE);
        // Loading about:blank replaces the running game page, so it does not keep executing while
        // hidden.
        gameView.loadUrl("about:blank");

        if (mGameCloseButton != null) {
            mGameCloseButton.setVisibility(View.GONE);
        }

        callGameApi(false);
    }

    @JavascriptInterface
    public void hideCloseIcon() {
        Log.i(TAG, "game callback hideCloseIcon");

        runOnUiThread(() -> {
        });
    }

    @JavascriptInterface
    public void closeGame() {
        Log.i(TAG, "game callback onClose");
        // The bridge call arrives on a background thread, so the close runs on the UI thread.
        runOnUiThread(() -> closeGameInternal());
    }

    @JavascriptInterface
    public void gameLoaded() {
        Log.i(TAG, "game callback onLoaded");
    }

    @JavascriptInterface
    public String getGameNeedInfo() {
        Log.i(TAG, "game callback getGameNeedInfo " + account);

        try {
            UserLoginInfo userInfo = UserLoginInfo.getInstance();
            JSONObject params = new JSONObject();
            params.put("userId", userInfo.getUid());
            params.put("token", userInfo.getToken());
            params.put("platform", "android");
            params.put("anchorId", account);
            params.put("language", userInfo.getLang());
            return params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    private void showGame(GameInfo gameInfo) {
        Log.d(TAG, "xdf show game: " + gameInfo);
        // An already visible game is hidden first, so resizing and the new launch happen off
        // screen.
        if (gameView.getVisibility() == View.VISIBLE) {
            gameView.setVisibility(View.GONE);
        }

        updateWebView(gameInfo.ratio, gameInfo.isHigh);
        if (mGameCloseButton != null) {
            // The close button shows only when isHigh is 1. bringToFront keeps it above the
            // WebView. Any other value hides it.
            if (gameInfo.isHigh == 1) {
                mGameCloseButton.setVisibility(View.VISIBLE);
                mGameCloseButton.bringToFront();
            } else {
                mGameCloseButton.setVisibility(View.GONE);
            }
        }

        gameView.setVisibility(View.VISIBLE);

        launchGame(gameInfo);
    }

    /**
     * Picks one of three routes. isGetUrl 1 fetches the URL from the server, with gi.url as the
     * fallback. Otherwise, a non-empty urlZip goes through GameUtil.startGame, where a failure
     * closes the game. Otherwise, gi.url is loaded directly.
     */
    private void launchGame(GameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }

        if (gameInfo.isGetUrl == 1) {
            fetchGameUrlAndLoad(gameInfo);
        } else if (!TextUtils.isEmpty(gameInfo.urlZip)) {
            GameUtil.startGame(this, gameInfo.urlZip, gameInfo.url, gameInfo, new GameUtil.GameUrlListener() {
                @Override
                public void onGameUrlFetched(String gameUrl) {
                    runOnUiThread(() -> loadGameWithUrl(gameUrl));
                }

                @Override
                public void onGameUrlFailed() {
                    runOnUiThread(() -> closeGameInternal());
                }
            });
        } else {
            loadGameWithUrl(gameInfo.url);
        }
    }

    /**
     * A missing view or an empty URL returns without reporting anything. Otherwise the game is
     * reported as loaded as soon as loadUrl starts, not when the page finishes.
     */
    final void loadGameWithUrl(String url) {
        if (gameView == null || TextUtils.isEmpty(url)) {
            return;
        }

        gameView.loadUrl(url);
        callGameApi(true);
    }

    final void showLiveAway() {
        mCardView.setVisibility(View.VISIBLE);
        mCardView.removeAllViews();
        mCardView.setBackgroundResource(R.drawable.live_bg);
        LayoutInflater li = LayoutInflater.from(this);
        // With attachToRoot true, inflate returns mCardView itself, so the drag listener is
        // attached to the card.
        li.inflate(R.layout.view_live_away_small, mCardView, true).
                setOnTouchListener(mCardViewListener);
    }

    /**
     * On DOWN, the finger-to-card offset is stored. On MOVE, the card is placed at finger plus
     * offset, keeping the grab point. For example, card x 100 and finger 150 give DX -50, and
     * moving the finger to 200 puts the card at 150. An UP within 100 ms of the DOWN counts as a
     * tap and opens the live room. Returning true consumes every event.
     */
    View.OnTouchListener mCardViewListener = (v, ev) -> {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCardViewDX = mCardView.getX() - ev.getRawX();
                mCardViewDY = mCardView.getY() - ev.getRawY();
                mCardViewDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                mCardView.setX(ev.getRawX() + mCardViewDX);
                mCardView.setY(ev.getRawY() + mCardViewDY);
                break;
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - mCardViewDownTime < 100)
                    enterLive();
                break;
        }
        return true;
    };

    /**
     * Opens the live room as a non-owner, using the name, id and type from mPartyRoom.
     */
    private void enterLive() {
        Intent intent = new Intent(this, LiveRoomActivity.class);
        intent.putExtra("is-room-owner", false);
        intent.putExtra("room-name", mPartyRoom.roomName);
        intent.putExtra("room-id", mPartyRoom.roomId);
        intent.putExtra("room-type", mPartyRoom.type);
        startActivity(intent);
    }

    void updateWebView(double ratio, int isHigh) {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // The default height is three quarters of the screen height, in integer math: 2400 gives
        // 1800. When isHigh is 0 and the ratio is positive, the height becomes floor(width /
        // ratio): a width of 1080 with ratio 1.5 gives 720. Only the layout height changes.
        int defaultHeight = DeviceInfo.getScreenHeight() * 3 / 4;
        if (isHigh == 0 && ratio > 0) {
            defaultHeight = (int) Math.floor(width / ratio);
        }
        ViewGroup.LayoutParams lp = gameView.getLayoutParams();
        lp.height = defaultHeight;
        gameView.setLayoutParams(lp);

    }


}
