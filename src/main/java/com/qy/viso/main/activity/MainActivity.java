/*
 * Hosts the home screen. Six bottom tab slots get fragments that are created on first use, cached
 * in tabFragments, and shown or hidden in one container. A chain of server calls decides which
 * start-up dialogs appear. onCreate builds the views, restores the hidden tabs and the focus tab,
 * then runs parseIntentAndInit, which handles deep links, jump extras and push payloads and loads
 * words, gifts and backpack data. It also starts the user info check, whose success leads to the
 * task light, push settings, tip, dialog list and second VIP check in that order. onResume
 * refreshes the current tab and unread counts, and attaches any floating room recorded by
 * showVideoFloat or showAudioFloat.
 */
package com.qy.viso.main.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.rxbus2.RxBus;
import com.netease.nim.uikit.ChatDialogNoticeCallBack;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nim.uikit.TodayCallBack;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.helper.SystemMessageUnreadManager;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.qy.viso.agora.summary.AgoraSummaryManager;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DailyGuideDialog;
import com.qy.viso.base.view.dialog.DailyLoginRewardDialog;
import com.qy.viso.base.view.dialog.NotificationGuideDialog;
import com.qy.viso.base.view.dialog.RegisterRewordDialog;
import com.qy.viso.base.view.dialog.VipDialog;
import com.qy.viso.base.view.dialog.VipRemindDialog;
import com.qy.viso.common.bean.CheckVipV2Bean;
import com.qy.viso.common.bean.CheckVipV2DataBean;
import com.qy.viso.common.bean.IMPushBean;
import com.qy.viso.common.bean.IsPwdRoomResponse;
import com.qy.viso.common.bean.RegRewordV2Response;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ActicityTaskResponse;
import com.qy.viso.common.bean.http.BackpackGetResponse;
import com.qy.viso.common.bean.http.CfgResourceResponse;
import com.qy.viso.common.bean.http.CheckUpdateResponse;
import com.qy.viso.common.bean.http.DialogResponse;
import com.qy.viso.common.bean.http.FirstChargeResponse;
import com.qy.viso.common.bean.http.GetSignedCfgResponse;
import com.qy.viso.common.bean.http.IMDirkWordResponse;
import com.qy.viso.common.bean.http.MatchAnchorResponse;
import com.qy.viso.common.bean.http.MsgPushResponse;
import com.qy.viso.common.bean.http.NewRewardResponse;
import com.qy.viso.common.bean.http.SkillGirlResponse;
import com.qy.viso.common.bean.http.TaskMyResponse;
import com.qy.viso.common.bean.http.TipMainResponse;
import com.qy.viso.common.bean.http.TipMainResponseData;
import com.qy.viso.common.bean.http.dynamic.DynamicMsgResponse;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.view.ChatInviteCallback;
import com.qy.viso.find.view.TipsDialog;
import com.qy.viso.h5.activity.H5WebViewActivity;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.login.activity.LoginActivity;
import com.qy.viso.login.activity.PerfectDataActivity;
import com.qy.viso.login.activity.RegisteredActivity;
import com.qy.viso.login.activity.SkillSelectActivity;
import com.qy.viso.main.bean.EvenFindSelected;
import com.qy.viso.main.bean.EventisVideoCouponNUMChange;
import com.qy.viso.main.bean.PartyGuidePartyResponseBean;
import com.qy.viso.main.fragment.ActionFragment;
import com.qy.viso.me.fragment.MyBoyFragment;
import com.qy.viso.me.fragment.MyGirlFragment;
import com.qy.viso.msg.ReMsgFragment;
import com.qy.viso.msg.activity.OfficialMsgActivity;
import com.qy.viso.msg.reminder.ReminderItem;
import com.qy.viso.msg.reminder.ReminderManager;
import com.qy.viso.msg.session.SessionHelper;

import io.agora.rtc.RtcEngine;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsEvents;
import bind.BindPromptDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import core.AppContext;
import prefs.SpUtils;
import app.dialog2.DailySignInDialog;
import app.dialog2.MissionStartDialog;
import app.dialog2.PerfectUserInfoDialog;
import app.dialog2.PopBackDialog;
import app.dialog2.SayHelloSignInDialog;
import app.banner.SignInChangedEvent;
import app.home.HomeTabFragment;
import app.textfilter.WordFilter;
import app.dialog3.InAppReviewHelper;
import app.dialog3.InstallReferrerReporter;
import giftanim.BigGiftHelper;
import app.home2.HomeFindFragment;
import app.home2.HomeFragment;
import app.home2.HomeLiveFragment;
import lifecycle.ForegroundChecker;
import app.ui.ViewClickListener;
import logging.Logger2;
import app.login.LoginManager;
import compat.party.PkProcessHolder;
import app.prefs.LoveClubPrefs;
import app.chat.JumpRouter;
import com.gyf.immersionbar.ImmersionBar;
import task.TaskActivityDialog;
import upgrade.AppVersionChecker;
import app.util.AppUtils;
import app.util.BadgeUpdater;
import app.util.FloatWindow;
import app.util.GameUtil;
import app.util.NotificationPermissionUtils;
import util.PermissionUtils;
import app.util.StoragePaths;
import app.util.VideoFloatWindow;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements ReminderManager.ReminderListener, View.OnClickListener, TodayCallBack {
    private static final String TAG = MainActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SpUtils spUtils;
    // bottom tab views
    private View[] tabViews = new View[6];
    /**
     * Indexed like tabViews by the INDEX_ constants; switchTab flips the selected state of each
     * icon and label pair.
     */
    private ImageView[] tabIcons = new ImageView[6];
    /**
     * initViews never fills slot 5, so every use of a label checks for null first.
     */
    private View[] tabLabels = new View[6];
    // cached fragments
    private ActionFragment[] tabFragments = new ActionFragment[6];

    /**
     * -1 means no tab has been shown yet, so the first switchTab skips deselecting an old icon;
     * onResume also range-checks it before indexing tabFragments.
     */
    private int currentTab = -1;
    /**
     * Created in initViews with a match listener that jumps to the find tab; it is not placed in
     * tabFragments, so switchFragment never shows or hides it.
     */
    private HomeFragment matchRoomBar;
    /**
     * Last unread total received from ReminderManager, drawn by updateUnreadBadge.
     */
    private int unreadCount;
    private TextView unreadView;
    private ImageView msgImg;
    private DailyGuideDialog dailyGuideDialog;
    /**
     * Built while the activity is constructed on the main thread, so it posts to the main looper;
     * loadTaskActivities schedules its timed dialogs on it.
     */
    private Handler handler = new Handler();
    /**
     * Set by the first loadTaskLightStatus call, which first runs from a network reply; until then
     * onResume neither reloads the task light nor preloads big gifts.
     */
    private boolean hasInitialized = false;

    /**
     * Jump extras from the launch or newest intent; jumpKey is cleared right after handling so the
     * same jump is not replayed.
     */
    private String jumpKey;
    private String jumpValue;
    /**
     * Weak reference to this activity; timed task dialogs take their context from it when they
     * fire.
     */
    private WeakReference activityRef;
    /**
     * Turned on at the end of parseIntentAndInit; onResume repeats the user info check only when
     * it is true.
     */
    private boolean needsTaskRefresh;
    /**
     * Last push payload given to handlePushMessage, taken from stored prefs, the pushMsg extra or
     * the IM notification list.
     */
    private String pushMsg;

    /**
     * Created by the first loadHiGirl result and kept; while it is set, later results do not show
     * anything.
     */
    SayHelloSignInDialog skillGirlDialog;

    /**
     * A new dialog per call, used by the second VIP check for sex 2.
     */
    private void showVipDialog(CheckVipV2Bean vipV2) {
        new VipDialog(this, vipV2).show();
    }

    /**
     * Opens the room screen as a non-owner. An empty roomname falls back to the room id for the
     * displayed name, so id 88 with no name is shown as 88.
     */
    final void openLiveRoom(String roomId, String roomname, int roomtype) {
        Intent intent = new Intent(this, LiveRoomActivity.class);
        intent.putExtra("is-room-owner", false);
        intent.putExtra("room-name", TextUtils.isEmpty(roomname) ? roomId : roomname);
        intent.putExtra("room-id", roomId);
        intent.putExtra("room-type", roomtype);
        startActivity(intent);
    }

    /**
     * Sends the room id with the typed password. Result 1 opens the room with the same name and
     * type. Any other result shows the server message when there is one, and a network failure
     * shows the generic network toast.
     */
    final void checkRoomPassword(String roomId, String roomname, int roomtype, String pwd) {
        String url = ApiDomains.buildApiUrl("/live/party/checkPwd");
        Map nowMap = AppUtils.newParamMap();
        nowMap.put("roomId", roomId);
        nowMap.put("pwd", pwd);
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new DataJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null && response.getResult() == 1) {
                    openLiveRoom(roomId, roomname, roomtype);
                } else {
                    if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                        AppUtils.showToast(response.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToastRes(R.string.fail_to_net);
            }
        });
    }

    /**
     * A 500 ms pulse: scale runs 1.25, 0.75, 1.0 and alpha 1.0, 0.85, 1.0. With three keyframes
     * and a linear interpolator, each leg takes 250 ms. The view ends at normal size and opacity,
     * so quick repeated taps do not leave it scaled.
     */
    private void playTabBounceAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.25f, 0.75f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.25f, 0.75f, 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.85f, 1.0f)).setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    long lastClickTime = 0;

    /**
     * Attempt counters for loadGiftConfig and loadBackpackGifts. They are never reset, so each
     * request is tried at most three times over the activity's life.
     */
    private int giftRetryCount = 0;
    private int backpackRetryCount = 0;

    @Override
    public void onClick(View v) {
        // The tag is the index set in initViews, so it matches the INDEX_ constants.
        int index = (Integer) v.getTag();
        // Tapping the tab already shown only pulses its icon and calls onTabReselected on the
        // fragment; no transaction runs.
        if (currentTab == index && tabFragments[index] != null) {
            playTabBounceAnimation(tabIcons[index]);
            tabFragments[index].onTabReselected();
            return;
        }
        switchTab(index);
    }

    /**
     * Adds the fragment to the container only on first use, then shows it and hides every other
     * cached tab fragment in one transaction. Added fragments are hidden rather than removed, so
     * they keep their views between switches. commit() throws once the activity state is saved, so
     * this must run while the activity is active.
     */
    private void switchFragment(Fragment fragment, boolean isNew) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (isNew) {
            fragmentTransaction.add(R.id.home_content_main, fragment);
        }
        for (ActionFragment f : tabFragments) {
            // equals is called on the target, since f is null for tabs never opened.
            if (fragment.equals(f)) {
                fragmentTransaction.show(f);
            } else if (f != null) {
                fragmentTransaction.hide(f);
            }
        }
        fragmentTransaction.commit();//提交
    }

    private EnterRoomResponse.RoomInfo floatRoomInfo = null;
    private boolean isVideoFloat = false;

    /**
     * Only records the room and marks video mode; the window itself is attached in onResume.
     */
    public void showVideoFloat(EnterRoomResponse.RoomInfo roomInfo) {
        Log.d(TAG, "show video float: " + roomInfo);
        floatRoomInfo = roomInfo;
        isVideoFloat = true;
    }

    /**
     * The engine argument is not stored; onResume hands the engine from AgoraContext to the audio
     * window.
     */
    public void showAudioFloat(EnterRoomResponse.RoomInfo roomInfo, RtcEngine engine) {
        Log.d(TAG, "show audio float: " + roomInfo);
        floatRoomInfo = roomInfo;
        isVideoFloat = false;
    }


    /**
     * Must run before the first switchTab, which indexes tabIcons and tabViews. Each tab view
     * found gets this activity as its click listener and its array index as its tag.
     */
    private void initViews() {
        chargeTipsLayout = findViewById(R.id.bottom_charge_tips_btn);
        chargeTipsGif = findViewById(R.id.iv_charge_tips_animation_gif);
        chargeTipsClose = findViewById(R.id.app_close_animal_img);
        unreadView = findViewById(R.id.home_message_unread_view);
        tabViews[0] = findViewById(R.id.home_newhome);
        tabViews[1] = findViewById(R.id.home_find);
        tabViews[2] = findViewById(R.id.home_feed);
        tabViews[3] = findViewById(R.id.home_msg);
        tabViews[4] = findViewById(R.id.home_my);
        tabViews[5] = findViewById(R.id.home_live);

        tabIcons[0] = findViewById(R.id.home_newhome_img);
        tabIcons[1] = findViewById(R.id.home_find_img);
        tabIcons[2] = findViewById(R.id.home_feed_img);
        tabIcons[3] = findViewById(R.id.home_msg_img);
        tabIcons[4] = findViewById(R.id.home_my_img);
        tabIcons[5] = findViewById(R.id.home_live_img);

        tabLabels[0] = findViewById(R.id.home_newhome_label);
        tabLabels[1] = findViewById(R.id.home_find_label);
        tabLabels[2] = findViewById(R.id.home_feed_label);
        tabLabels[3] = findViewById(R.id.home_msg_label);
        tabLabels[4] = findViewById(R.id.home_my_label);
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] != null) {
                tabViews[i].setOnClickListener(this);
                tabViews[i].setTag(i);
            }
        }

        matchRoomBar = HomeFragment.newInstance();
        matchRoomBar.setMatchListener(new ViewClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.iv_match_room) {
                    switchTab(1);
                }
            }
        });
        msgImg = findViewById(R.id.home_my_msgimg);

        //隐藏直播tab
        tabViews[5].setVisibility(View.GONE);
    }


    // check whether the incoming call can be answered
    private void handleImCheck(String uid, int type, String from, String talnevia, String tappface, IMPushBean.PushBean bean) {
        // Callers pass the push's rt_id as talnevia, and it goes to the receive check. The handler
        // gets tappface as its channel id and the same talnevia value as its rtId.
        RechargeHelper rechargeHelper = new RechargeHelper();
        rechargeHelper.setRechargeResultListener(new RechargeResultHandler(this, tappface, from, uid, type, talnevia, bean));
        rechargeHelper.agoraAVChatReceiveCheck(null, talnevia);
    }

    /**
     * Stores the check time in LoginManager before sending, so the time is set even when the
     * request fails. A failure retries while userInfoRetryCount is below 2. The counter is never
     * reset, so after two attempts in this activity later failures get no retry.
     */
    public void loadUserInfoCheck() {
        LoginManager.getInstance().setLastCheckTime(System.currentTimeMillis());
        userInfoRetryCount++;
        String url = ApiDomains.buildApiUrl("/check/finsih_userinfo");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(CfgResourceResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                CfgResourceResponse baseResponse = (CfgResourceResponse) response;
                // A non-1 result or missing data ends here with no follow-up. unfinish 1 opens
                // profile completion prefilled with the server's talnevia and nickname, and 2 opens
                // skill selection. Any other value starts the task light, push settings and tip
                // dialog chain.
                if (baseResponse.getResult() == 1 && baseResponse.getData() != null) {// success
                    if (baseResponse.getData().getUnfinish() == 1) {
                        Intent perfectIntent = new Intent(MainActivity.this, PerfectDataActivity.class);
                        perfectIntent.putExtra("talnevia", baseResponse.getData().getTalnevia());
                        perfectIntent.putExtra("nickname", baseResponse.getData().getNickname());
                        startActivity(perfectIntent);
                    } else if (baseResponse.getData().getUnfinish() == 2) {
                        Intent selectSkillIntent = new Intent(MainActivity.this, SkillSelectActivity.class);
                        startActivity(selectSkillIntent);
                    } else {
                        loadTaskLightStatus();
                        loadPushSettings();
                        loadTipDialog();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (userInfoRetryCount < 2) {
                    loadUserInfoCheck();
                }
            }
        });
    }

    private int userInfoRetryCount = 0;

    /**
     * The order of setup matters. spUtils is assigned here before loadDirtyWords writes through
     * it. The filter gets the cached word list before the network copy replaces it.
     * needsTaskRefresh is turned on only after the first user info check has been sent.
     */
    private void parseIntentAndInit() {
        Intent intent = getIntent();
        jumpKey = intent.getStringExtra("jump_key");
        jumpValue = intent.getStringExtra("jump_value");
        activityRef = new WeakReference(this);
        spUtils = SpUtils.getInstance(this, "dirty_word_file_settings");
        // The cached value is the whole response JSON saved by loadDirtyWords. When nothing is
        // cached, or the parsed response has no data, the filter gets an empty array.
        String json = (String) spUtils.get("dirty_word", "");
        IMDirkWordResponse result = new Gson().fromJson(json, IMDirkWordResponse.class);
        if (result != null && result.getData() != null) {
            WordFilter.getInstance().setWords(result.getData());
        } else {
            WordFilter.getInstance().setWords(new String[]{});
        }

        loadUserInfoCheck();
        // A deep link in the intent data wins over the jump_key extra; either way jumpKey is
        // cleared afterwards.
        if (handleIntentJump(intent)) {
            jumpKey = null;
        } else if (!TextUtils.isEmpty(jumpKey)) {
            pageJump(jumpKey, jumpValue);
        }
        jumpKey = null;
        loadGiftConfig();
        loadBackpackGifts();
        // The game switch and game list, once: the home tab's extra tile (re-evaluated here when
        // it is on screen) and the chat's games row read them.
        GameUtil.initConfig(enabled -> {
            ActionFragment home = tabFragments[INDEX_NEW_HOME];
            if (home != null && home.isVisible()) {
                home.onHiddenChanged(false);
            }
        });
        // UPDATE LOCATION
        UserLoginInfo.getInstance().getUpdateLocationHelper().updateLocation(true, this);
        loadDirtyWords();
        // enable the user info check on resume
        needsTaskRefresh = true;

        // A payload stored under open_mimpushbean is used once and then blanked; the intent's
        // pushMsg extra applies only when that stored value is empty.
        String push = (String) UserLoginInfo.getInstance().getSpUtils().get("open_mimpushbean", "");
        if (!TextUtils.isEmpty(push)) {
            pushMsg = push;
            UserLoginInfo.getInstance().getSpUtils().put("open_mimpushbean", "");
        } else {
            pushMsg = intent.getStringExtra("pushMsg");
        }
        handlePushMessage(pushMsg);
        // For sex 1, the tip is offered on first run and then only after more than 7 days since
        // the stored time, and the time is rewritten each time it is offered. Any other sex calls
        // showNotificationTipDelayed every launch, and that method acts only for sex 2.
        if (UserLoginInfo.getInstance().getSex() == 1) {
            boolean sp1 = (boolean) UserLoginInfo.getInstance().getSpUtils().get("SYSTEM_NOTIFICATION_TIPS_TIME_WEATHER", false);
            long lastTiemTip = (long) UserLoginInfo.getInstance().getSpUtils().get("system_notification_tips_time", 0L);
            if (!sp1) {
                UserLoginInfo.getInstance().getSpUtils().put("SYSTEM_NOTIFICATION_TIPS_TIME_WEATHER", true);
                UserLoginInfo.getInstance().getSpUtils().put("system_notification_tips_time", System.currentTimeMillis());
                showNotificationTipDelayed();
            } else {
                // 7 days is 604,800,000 ms, well within int range. Example: last tip on day 0 and
                // now day 8, so the gap exceeds the limit and the tip is offered; on day 6 nothing
                // happens.
                if (System.currentTimeMillis() - lastTiemTip > 7 * 24 * 60 * 60 * 1000) {
                    //大于 7天
                    UserLoginInfo.getInstance().getSpUtils().put("system_notification_tips_time", System.currentTimeMillis());
                    showNotificationTipDelayed();
                }
            }
        } else {
            showNotificationTipDelayed();
        }
        Log.e("checkPushAuth", "----start------  ");
        // Both permission reports are sent on every setup, each as 1 or 0 for the current state.
        checkPushAuth(NotificationPermissionUtils.isEnabled(MainActivity.this));
        checkFloatWindowAuth(AndPermissionCheck.isFloatWindowOpAllowed(this));
    }

    /**
     * Only for sex 2. After 15 s it shows at most one prompt: the notification guide when
     * notifications are off; otherwise the pop-back dialog when overlay permission is missing, or,
     * with overlays allowed, when background pop-ups are not. Each show is wrapped so that a
     * throw, such as a show after the activity has gone, is logged.
     */
    private void showNotificationTipDelayed() {
        if (UserLoginInfo.getInstance().getSex() == 2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!NotificationPermissionUtils.isEnabled(MainActivity.this)) {
                        long last = (long) UserLoginInfo.getInstance().getSpUtils().get("system_notification_tips_time2", 0L);
                        try {
                            NotificationGuideDialog guideDialog = new NotificationGuideDialog(MainActivity.this);
                            guideDialog.show();
                            // The guide time is stored only when show() returned without throwing.
                            UserLoginInfo.getInstance().getSpUtils().put("system_notification_tips_time2", System.currentTimeMillis());
                        } catch (Exception e) {
                            Logger2.getInstance().logException(e);
                        }

                    } else {
                        //表示已经允许了通知的弹框，提示权限开启
                        if (!Settings.canDrawOverlays(MainActivity.this)) {
                            //需要申请权限
                            PopBackDialog dialog = new PopBackDialog(MainActivity.this);
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                Logger2.getInstance().logException(e);
                            }

                        } else {
                            //已经开启了
                            if (!PermissionUtils.INSTANCE.canPopBackground(MainActivity.this)) {
                                PopBackDialog dialog = new PopBackDialog(MainActivity.this);
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    Logger2.getInstance().logException(e);
                                }
                            }
                        }
                    }
                }
            }, 15000);
        }
    }

    /**
     * Asks the server whether the room has a password. RoomPasswordCheckCallback then either opens
     * the room or prompts for the password first.
     */
    private void joinPartyRoom(String roomId, String roomname, int roomtype) {
        String url = ApiDomains.buildApiUrl("/live/party/isPwdRoom");
        Map nowMap = AppUtils.newParamMap();
        nowMap.put("roomId", roomId);
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(
                url,
                requestParams,
                new RoomPasswordCheckCallback(this, IsPwdRoomResponse.class, roomId, roomname, roomtype)
        );
    }

    /**
     * A non-numeric id such as abc makes Integer.valueOf throw NumberFormatException, which is
     * logged, and no screen opens.
     */
    private void openUserProfile(String userId) {
        try {
            JumpRouter.openUserInfo(this, Integer.valueOf(userId), null);
        } catch (NumberFormatException e) {
            Logger2.getInstance().logException(e);
        }
    }

    /**
     * 1 or party in any letter case gives 1; every other value, including null, gives 2. The
     * literals are the receivers of equals, so null input is safe.
     */
    private int parseRoomType(String roomtype) {
        if ("1".equals(roomtype) || "party".equalsIgnoreCase(roomtype)) {
            return 1;
        }
        return 2;
    }

    /**
     * Runs 1 s later. Payloads of two characters or fewer, such as "{}", are ignored, as is JSON
     * that fails to parse. Type 234 goes through the expiry check, 300 opens a chat with the
     * sender and 2003 opens official messages; other types do nothing. The IM's notices of an
     * open app come here too (NIMInitManager).
     */
    public void handlePushMessage(final String pushMsg) {
        // new Handler() binds to the calling thread's looper, so callers must be on a looper
        // thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(pushMsg) && pushMsg.length() > 2) {
                    IMPushBean pushBean = null;
                    try {
                        pushBean = JSON.parseObject(pushMsg, IMPushBean.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A parse failure is printed and leaves pushBean null, which ends the handling
                    // here.
                    if (pushBean == null) {
                        Log.d(TAG, "dbg invalid push bean.");
                        return;
                    }
                    if (pushBean.getType() == 234) {
                        checkImTimeExpired(pushBean.getData());
                    } else if (pushBean.getType() == 300) {
                        SessionHelper.startP2PSession(MainActivity.this, "" + pushBean.getData().getFrom_uid(), null, pushBean.getData().getNickname());
                    } else if (pushBean.getType() == 2003) {
                        openOfficialMsg();
                    } else {
                        pushBean.getType();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Clears AgoraSummaryManager, then sends the push's time and rt_id to the expiry check. Result
     * 1 runs the receive check, using the inner type minus 2 as the call type (inner type 3 gives
     * 1). Any other result opens a plain chat with the uid, and a network failure only shows a
     * toast.
     */
    private void checkImTimeExpired(IMPushBean.PushBean pushBean) {
        AgoraSummaryManager.getInstance().clear();
        // The try covers building and sending the request only; the callbacks run later, outside
        // it.
        try {
            HashMap nowMap = AppUtils.newParamMap();
            nowMap.put("time", "" + pushBean.getTime());
            nowMap.put("rt_id", pushBean.getRt_id());
            String url = ApiDomains.buildApiUrl("/social/im/checkImTimeExpired");
            RequestParams requestParams = new RequestParams(nowMap);
            ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(TaskMyResponse.class) {
                @Override
                public void onSuccess(HttpBaseResponse response) {
                    if (response.getResult() == 1) {
                        handleImCheck(pushBean.getUid(), pushBean.getType() - 2, pushBean.getFrom_type(),
                                pushBean.getRt_id(), pushBean.getTappface(), pushBean);
                        return;
                    }
                    SessionHelper.startP2PSession(MainActivity.this, "" + pushBean.getUid(), null, pushBean.getNickname());
                }

                @Override
                public void onFailure(Throwable error) {
                    AppUtils.showToastRes(R.string.fail_to_net);
                }
            });
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    private void openOfficialMsg() {
        startActivity(new Intent(MainActivity.this, OfficialMsgActivity.class));
    }

    /**
     * Returns true when the intent's data URI led somewhere. First tried is a nested target link.
     * Next, jump_key (or type) with jump_value (or param) goes to pageJump. Last, the URI itself
     * is read as a room or user link. A null intent or a missing data URI returns false.
     */
    private boolean handleIntentJump(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return false;
        }
        Uri uri = intent.getData();
        String target = getQueryParam(uri, "target");
        if (!TextUtils.isEmpty(target) && handleUriJump(Uri.parse(target))) {
            return true;
        }
        String schemeJumpKey = firstNonEmpty(getQueryParam(uri, "jump_key"), getQueryParam(uri, "type"));
        String schemeJumpValue = firstNonEmpty(getQueryParam(uri, "jump_value"), getQueryParam(uri, "param"));
        // Once a jump key is present the link counts as handled, even when pageJump only passes it
        // on to JumpRouter.
        if (!TextUtils.isEmpty(schemeJumpKey)) {
            pageJump(schemeJumpKey, schemeJumpValue);
            return true;
        }
        return handleUriJump(uri);
    }

    /**
     * Room links are recognised by the host room or a first path segment room; user links by the
     * host user or userinfo, or the same first segment. Ids come from query parameters first,
     * otherwise from the path: the first segment when the host is the keyword, the second
     * otherwise. Example: host room with path 88 gives room 88, and another host with path room/88
     * gives 88 as well.
     */
    private boolean handleUriJump(Uri uri) {
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();
        List<String> paths = uri.getPathSegments();
        boolean roomJump = "room".equalsIgnoreCase(host) || (!paths.isEmpty() && "room".equalsIgnoreCase(paths.get(0)));
        // A room link with no id found falls through to the user check and, failing that, returns
        // false.
        if (roomJump) {
            String roomId = firstNonEmpty(getQueryParam(uri, "roomId"), getQueryParam(uri, "room_id"));
            if (TextUtils.isEmpty(roomId)) {
                if ("room".equalsIgnoreCase(host) && !paths.isEmpty()) {
                    roomId = paths.get(0);
                } else if (paths.size() > 1) {
                    roomId = paths.get(1);
                }
            }
            if (!TextUtils.isEmpty(roomId)) {
                String roomName = firstNonEmpty(getQueryParam(uri, "roomName"), getQueryParam(uri, "room_name"));
                // roomType is read before type, and the text goes through parseRoomType.
                int roomType = parseRoomType(firstNonEmpty(getQueryParam(uri, "roomType"), getQueryParam(uri, "type")));
                joinPartyRoom(roomId, roomName, roomType);
                return true;
            }
        }
        boolean userJump = "user".equalsIgnoreCase(host) || "userinfo".equalsIgnoreCase(host)
                || (!paths.isEmpty() && ("user".equalsIgnoreCase(paths.get(0)) || "userinfo".equalsIgnoreCase(paths.get(0))));
        if (userJump) {
            // uid takes priority over touid, which takes priority over userId.
            String userId = firstNonEmpty(
                    getQueryParam(uri, "uid"),
                    getQueryParam(uri, "touid"),
                    getQueryParam(uri, "userId")
            );
            if (TextUtils.isEmpty(userId)) {
                if (("user".equalsIgnoreCase(host) || "userinfo".equalsIgnoreCase(host)) && !paths.isEmpty()) {
                    userId = paths.get(0);
                } else if (paths.size() > 1) {
                    userId = paths.get(1);
                }
            }
            if (!TextUtils.isEmpty(userId)) {
                openUserProfile(userId);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles only a bundle whose notification_type is 4 and that carries both a title and a
     * target URL. It returns true at once while the web page opens 1890 ms later, so pageJump
     * treats the key as handled and skips JumpRouter.
     */
    private boolean handleNotificationWebView(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getBundleExtra("notification_extra_bundle");
        if (extras == null || extras.getInt("notification_type") != 4) {
            return false;
        }
        String title = extras.getString("notification_webview_title");
        String url = extras.getString("notification_target");
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return false;
        }
        final Intent webIntent = new Intent(this, H5WebViewActivity.class);
        webIntent.putExtra("hall_master_data", url);
        webIntent.putExtra("title", title);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(webIntent);
            }
        }, 1890);
        return true;
    }

    /**
     * Returns the first value that is neither null nor empty, otherwise an empty string, so the
     * result is never null.
     */
    private String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Uri.getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs; that
     * is logged and an empty string is returned. A missing key still gives null, and every caller
     * treats null as empty.
     */
    private String getQueryParam(Uri uri, String key) {
        try {
            return uri.getQueryParameter(key);
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
            return "";
        }
    }

    /**
     * Slot indexes shared by tabViews, tabIcons, tabLabels, tabFragments and the click tags; the
     * live slot's view is hidden by initViews and by onStart.
     */
    private static final int INDEX_NEW_HOME = 0;
    private static final int INDEX_FIND = 1;
    private static final int INDEX_FEED = 2;
    private static final int INDEX_MSG = 3;
    private static final int INDEX_MY = 4;
    private static final int INDEX_LIVE = 5;

    /**
     * switch to target tab
     */
    public void switchTab(int position) {
        // Out-of-range indexes and slots without a view are ignored. A hidden tab still has its
        // view, so it can still be selected from here.
        if (position < 0 || position >= tabViews.length || tabViews[position] == null) {
            return;
        }
        // The pulse plays even when the tab is already current.
        playTabBounceAnimation(tabIcons[position]);
        if (currentTab != position) {
            if (currentTab >= 0) {
                tabIcons[currentTab].setSelected(false);
                if (tabLabels[currentTab] != null) {
                    tabLabels[currentTab].setSelected(false);
                }
            }
            tabIcons[position].setSelected(true);
            if (tabLabels[position] != null) {
                tabLabels[position].setSelected(true);
            }
            // Checked before getTabFragment fills the slot, so switchFragment knows whether to add
            // the fragment to the container.
            boolean isNew = tabFragments[position] == null;
            ActionFragment fragment = getTabFragment(position);
            if (fragment != null) {
                switchFragment(fragment, isNew);
                // Dark status bar text for every tab except the my tab; 0.2f is the library's
                // status bar alpha argument for devices that cannot show dark text.
                ImmersionBar.with(this).statusBarDarkFont(position != INDEX_MY, 0.2f).init();
                // currentTab moves only after the fragment has been shown.
                currentTab = position;
            }
        }
    }

    /**
     * get or create fragment
     */
    private ActionFragment getTabFragment(int position) {
        // Each slot's fragment is created once and cached. The home and live slots get separate
        // HomeLiveFragment instances. The my slot picks the girl fragment for sex 2 and the boy
        // fragment otherwise, and keeps that choice for as long as this activity lives.
        if (tabFragments[position] != null) {
            return tabFragments[position];
        }
        ActionFragment fragment = null;
        switch (position) {
            case INDEX_NEW_HOME:
                fragment = HomeLiveFragment.newInstance();
                break;
            case INDEX_FIND:
                fragment = HomeFindFragment.newInstance();
                break;
            case INDEX_FEED:
                fragment = HomeTabFragment.newInstance();
                break;
            case INDEX_MSG:
                fragment = ReMsgFragment.newInstance();
                break;
            case INDEX_MY:
                if (UserLoginInfo.getInstance().getSex() == 2) {
                    fragment = MyGirlFragment.newInstance();
                } else {
                    fragment = MyBoyFragment.newInstance();
                }
                break;
            case INDEX_LIVE:
                fragment = HomeLiveFragment.newInstance();
                break;
        }
        tabFragments[position] = fragment;
        return fragment;
    }

    private DailyLoginRewardDialog rewardDialog;
    private BindPromptDialog bindPromptDialog;

    /**
     * setContentView, fragmentManager and initViews come before switchTab, which needs all three,
     * and parseIntentAndInit runs after the first tab is shown. A logged-out user gets the login
     * screen, but the rest of setup still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // start install referrer report
        InstallReferrerReporter.scheduleReferrerReport(this);

        // send analytics login event
        if (UserLoginInfo.getInstance().isLogin()) {
            AnalyticsEvents.setUser(UserLoginInfo.getInstance().getUid(), UserLoginInfo.getInstance().getSex());
        }

        NIMInitManager.getInstance().setChatCallBack(MainActivity.this);
        NIMInitManager.getInstance().setChatDialogCallBack(new ChatDialogNoticeCallBack() {
            @Override
            public void chatDialogCallBack() {
                Log.d(TAG, "dbg match notice callback " + ForegroundChecker.isForeground());
                if (ForegroundChecker.isForeground()) {
                    getMatchChatGirl();
                }
            }
        });

        // Each bus is registered only if not already, since EventBus throws when the same
        // subscriber registers twice; onDestroy undoes both.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!UserLoginInfo.getInstance().isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
        }

        this.fragmentManager = getSupportFragmentManager();
        initViews();

        // Hidden tabs are stored as comma-separated indexes, for example 2,5 hides the feed and
        // live tabs. Empty pieces and out-of-range numbers are skipped. The focus tab defaults to
        // 0.
        String s = (String) UserLoginInfo.getInstance().getSpUtils().get("in_home_hidden_tabs", "");
        int current = (int) UserLoginInfo.getInstance().getSpUtils().get("in_home_focus_tab", 0);
        if (!TextUtils.isEmpty(s)) {
            String[] ss = s.split(",");
            for (String cur : ss) {
                if (!TextUtils.isEmpty(cur)) {
                    int index = Integer.parseInt(cur);
                    if (index >= 0 && index < tabViews.length) {
                        View view = tabViews[index];
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // A stored focus tab outside 0 to 5 is ignored by switchTab, which leaves no tab selected.
        switchTab(current);
        registerReminder(true);
        parseIntentAndInit();
        checkAppVersion();
        checkVipDialog();
        checkGuideParty();
        // Resets the PK holder and clears both the current and the pending game session on every
        // creation.
        PkProcessHolder.getInstance().reset();
        GameUtil.setCurrentSession(null);
        GameUtil.setPendingSession(null);
    }

    private void checkAppVersion() {
        AppVersionChecker appUpgradeHelper = new AppVersionChecker();
        appUpgradeHelper.check(this);
    }

    /**
     * Result 1 whose data has isRemind equal to the text 1 shows a remind dialog that closes on an
     * outside touch. Failures are only logged.
     */
    private void checkVipDialog() {
        String url = ApiDomains.buildApiUrl("/dialog/checkVip");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(CfgResourceResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                CfgResourceResponse baseResponse = (CfgResourceResponse) response;
                if (baseResponse.getResult() == 1) {
                    if ("1".equals(baseResponse.getData().getIsRemind())) {
                        vipDialog = new VipRemindDialog(MainActivity.this, baseResponse.getData());
                        vipDialog.setCanceledOnTouchOutside(true);
                        vipDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "error: " + error);
            }
        });
    }

    private void moveToBackground() {
        moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * The first press only stores its time. A second press within 2000 ms moves the task to the
     * back, keeping the activity alive instead of finishing it. Example: presses at 10,000 ms and
     * 11,500 ms are 1,500 ms apart, so the app goes to the background.
     */
    private void handleBackPress() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000L) {
            lastBackPressTime = currentTime;
        } else {
            moveToBackground();
        }
    }


    private long lastBackPressTime = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the bind screen opened from the daily bonus prompt; a successful
        // bind claims the bonus again.
        if (resultCode == RESULT_OK && requestCode == 100) {
            //绑定
            loadDailyLoginBonus();
        }
    }

    /**
     * Undoes onCreate's registrations with both buses and with ReminderManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        registerReminder(false);
    }

    private RelativeLayout chargeTipsLayout;
    private ImageView chargeTipsGif;
    private ImageView chargeTipsClose;

    /**
     * Called on every resume. It reports whether notifications are enabled as isOpenNotice 1 or 0,
     * and neither callback acts on the reply.
     */
    private void updateAuthority() {
        String url = ApiDomains.buildApiUrl("/v1-1/user/updateAuthority");
        Map nowMap = AppUtils.newParamMap();
        if (NotificationPermissionUtils.isEnabled(this)) {
            nowMap.put("isOpenNotice", "1");
        } else {
            nowMap.put("isOpenNotice", "0");
        }
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(IMGiftBeanResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null) {
                    if (response.getResult() == 1) {

                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Reports the float window permission as float_auth 1 or 0. The reply is only logged, and a
     * throw while building the request is logged too.
     */
    private void checkFloatWindowAuth(boolean checkSuccess) {
        Log.e("checkPushAuth", "checkFloatWindow  notificationEnabled  " + checkSuccess);
        try {
            HashMap nowMap = AppUtils.newParamMap();
            String url = ApiDomains.buildApiUrl("/user/floatAuth");
            if (checkSuccess) nowMap.put("float_auth", "1");
            else nowMap.put("float_auth", "0");
            RequestParams requestParams = new RequestParams(nowMap);

            ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(HttpBaseResponse.class, false) {

                @Override
                public void onSuccess(HttpBaseResponse response) {
                    Log.e("checkPushAuth", "checkFloatWindow  " + response.getResult());
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.d(TAG, "checkFloatWindow failed", throwable);
                }

            });
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    /**
     * Same as the float report, sent as push_auth for the notification permission.
     */
    private void checkPushAuth(boolean checkSuccess) {
        Log.e("checkPushAuth", "isPush  " + checkSuccess);
        try {
            String url = ApiDomains.buildApiUrl("/user/pushAuth");
            HashMap nowMap = AppUtils.newParamMap();
            if (checkSuccess) nowMap.put("push_auth", "1");
            else nowMap.put("push_auth", "0");
            RequestParams requestParams = new RequestParams(nowMap);

            ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(HttpBaseResponse.class, false) {

                @Override
                public void onSuccess(HttpBaseResponse response) {
                    Log.e("checkPushAuth", "checkPushAuth  " + response.getResult());
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.d(TAG, "checkPushAuth failed", throwable);
                }

            });
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the video window depends on the same static firstShow flag that onResume checks.
        if (VideoFloatWindow.firstShow) {
            VideoFloatWindow.getInstance().onPause();
        }
    }

    /**
     * Runs on every return to this screen: it refreshes the shown tab, reschedules the referrer
     * report and reports notification permission again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        InstallReferrerReporter.scheduleReferrerReport(this);
        if (currentTab >= 0 && currentTab < tabFragments.length && tabFragments[currentTab] != null) {
            tabFragments[currentTab].onRefreshView();
        }
        // Recounts unread contacts when TimeUtil.checkIsTimeOut returns true for lastBackPressTime
        // and a 30000 window; lastBackPressTime stays 0 until the first back press.
        if (TimeUtil.checkIsTimeOut(lastBackPressTime, 30000)) {
            loadRecentContacts();
        }
        if (hasInitialized) {
            loadTaskLightStatus();
            BigGiftHelper.preload(AppContext.get());
        }
        if (needsTaskRefresh) {
            // The user info check repeats only when LoginManager allows it and no call is in
            // progress, so its follow-up dialogs are not started during a call.
            if (LoginManager.getInstance().shouldCheckUserInfo() && !AgoraSummaryManager.getInstance().isInCall()) {
                loadUserInfoCheck();
            }
        }
        updateAuthority();
        // The review prompt is skipped while a floating room is pending.
        if (floatRoomInfo == null) {
            InAppReviewHelper.onMainActivityLaunched(this);
        }

        // Attaches the room handed over by the room screen, or re-attaches it on return. Both close
        // callbacks clear floatRoomInfo, so a closed window is not re-attached on the next resume.
        // The video window is attached when not yet shown, and its channel is refreshed either way.
        if (floatRoomInfo != null) {
            if (isVideoFloat) {
                if (VideoFloatWindow.firstShow) {
                    VideoFloatWindow.getInstance().show(this, floatRoomInfo, view -> {
                        Log.d(TAG, "dbg remote close float video");
                        floatRoomInfo = null;
                    });
                }
                VideoFloatWindow.getInstance().onResume();
            } else {
                FloatWindow.getInstance().show(this, floatRoomInfo, AgoraContext.getInstance().rtcEngine(), v -> {
                    Log.d(TAG, "dbg remote close float audio");
                    floatRoomInfo = null;
                });
            }
        }
    }

    /**
     * Reloads the init config on every start, and applies the reply only while the activity is
     * running. Data sets GameUtil's config and the two StoragePaths values. A non-null partyConf
     * also hides the live tab and stores the coupon, video, voice, VIP and chat values in
     * LoveClubPrefs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String url = ApiDomains.buildApiUrl("/cfg/initCfg");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(PayProportionResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                PayProportionResponse baseResponse = (PayProportionResponse) response;
                if (baseResponse.getResult() == 1 && isActivityRunning()) {
                    if (baseResponse.getData() != null) {
                        GameUtil.setConfig(baseResponse.getData());
                        StoragePaths.recordState = baseResponse.getData().getMissionTickSecond();
                        StoragePaths.maxDuration = baseResponse.getData().getCancleCallMission();
                    }
                    if (baseResponse.getData() != null) {
                        if (baseResponse.getData().getPartyConf() != null) {
                            baseResponse.getData().getPartyConf().getIsOpen();
                            tabViews[5].setVisibility(View.GONE);

                            String newCouponNum = baseResponse.getData().getVideoCouponNum();
                            LoveClubPrefs.setCouponDesc(baseResponse.getData().getCouponDes());
                            LoveClubPrefs.setUserUseVideo(baseResponse.getData().getVideo());
                            LoveClubPrefs.setVoice(baseResponse.getData().getVoice());
                            LoveClubPrefs.setVideoCouponNum(newCouponNum);
                            LoveClubPrefs.setHomeMsg(baseResponse.getData().getMokoHomeMsg());
                            LoveClubPrefs.setSaveVideoSecond(baseResponse.getData().getVideoSecond());
                            LoveClubPrefs.setChatFreeTwo(baseResponse.getData().getCharge_qa().getChat_free_two());
                            LoveClubPrefs.setVipType(baseResponse.getData().getVip_type());

                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "error: " + error);
            }
        });
    }


    /**
     * Known keys switch tabs: recommend goes to find, match to feed, msg to messages, and
     * usercenter or my to the my tab. Matching is exact and case-sensitive. Other keys first try
     * the notification web page of the current intent, then JumpRouter. A null key does nothing.
     */
    public void pageJump(String jumpKey, String jumpValue) {
        if (jumpKey != null) {
            if (jumpKey.equals("recommend")) {
                // Posting 200 ms ahead runs the switch after the current message, such as
                // onCreate, has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(INDEX_FIND);
                    }
                }, 200);

            } else if (jumpKey.equals("match")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(INDEX_FEED);
                    }
                }, 200);
            } else if (jumpKey.equals("msg")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(INDEX_MSG);
                    }
                }, 200);
            } else if (jumpKey.equals("usercenter") || jumpKey.equals("my")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(INDEX_MY);
                    }
                }, 200);
            } else if (!handleNotificationWebView(getIntent())) {
                JumpRouter.jumpByAction(new WeakReference(this), jumpKey, jumpValue);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come first, because pageJump reads getIntent() for the notification web page and
        // would otherwise see the old launch intent.
        setIntent(intent);
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // With several notified messages only the last attachment survives the loop; three
        // messages leave the third one's payload.
        if (messages != null) {
            for (IMMessage message : messages) {
                pushMsg = message.getAttachStr();
            }
        } else {
            pushMsg = intent.getStringExtra("pushMsg");
        }
        handlePushMessage(pushMsg);
        // Same jump handling as parseIntentAndInit, without the user info check or the data loads.
        jumpKey = intent.getStringExtra("jump_key");
        jumpValue = intent.getStringExtra("jump_value");
        if (handleIntentJump(intent)) {
            jumpKey = null;
        } else if (!TextUtils.isEmpty(jumpKey)) {
            pageJump(jumpKey, jumpValue);
        }
        jumpKey = null;
    }

    /**
     * Sums the unread counts of person-to-person sessions, skipping account 911, and passes the
     * total to both unread managers; a null list gives 0. Example: P2P sessions with 3 and 2
     * unread plus a team session with 4 give 5. The message tab refresh follows each result.
     */
    public void loadRecentContacts() {
        // 查询最新的Recent Contact
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        // recents参数即为最近联系人列表（最近会话列表）
                        int total = 0;
                        if (recents != null) {
                            for (RecentContact recentContact : recents) {
                                if (!recentContact.getFromAccount().equals("911") && recentContact.getSessionType() == SessionTypeEnum.P2P) {
                                    total += recentContact.getUnreadCount();
                                }
                            }
                        }
                        SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(total);
                        ReminderManager.getInstance().setUnreadCount(total);
                        refreshDynamicMsg();
                    }
                });
    }


    /**
     * Only the first call creates and shows the dialog, which neither back nor an outside touch
     * can cancel. While the field is set, later calls return without showing anything.
     */
    private void showSkillGirlDialog(List<SkillGirlResponse.SkillGirlBean> list) {
        if (skillGirlDialog == null) {
            skillGirlDialog = new SayHelloSignInDialog(MainActivity.this);
            skillGirlDialog.setSkillGirls(list);
            skillGirlDialog.setCancelable(false);
            skillGirlDialog.setCanceledOnTouchOutside(false);
            if (skillGirlDialog.isShowing()) {
                skillGirlDialog.dismiss();
            }
            skillGirlDialog.show();
        }
    }

    /**
     * POSTING delivers on the poster's thread and switchTab touches views, so this event must be
     * posted from the main thread. A count of 0 stays put. A positive count switches to find once
     * per user, remembered in free_coupon_onboarding. An empty or unparsable message switches
     * every time. Example: 3 first switches and stores the flag; a second 3 returns.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void ReceiveMessage2(EventisVideoCouponNUMChange eventisVideoCouponNUMChange) {
        if (eventisVideoCouponNUMChange != null) {
            String msg = eventisVideoCouponNUMChange.getMsg();
            if (!TextUtils.isEmpty(msg)) {
                int newCount;
                try {
                    newCount = Integer.parseInt(msg.trim());
                } catch (NumberFormatException e) {
                    newCount = -1;
                }
                if (newCount == 0) {
                    return;
                }
                if (newCount > 0) {
                    String key = "coupon_tab_jump_" + UserLoginInfo.getInstance().getUid();
                    SharedPreferences sp = getSharedPreferences("free_coupon_onboarding", MODE_PRIVATE);
                    if (sp.getBoolean(key, false)) {
                        return;
                    }
                    sp.edit().putBoolean(key, true).apply();
                }
            }
            switchTab(INDEX_FIND);
        }
    }

    /**
     * MAIN mode delivers on the main thread whatever thread posted; a throw from the switch is
     * swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSelected(EvenFindSelected message) {
        if (message != null) {
            try {
                switchTab(INDEX_FIND);
            } catch (Exception e) {

            }
        }
    }

    // guide party 首充组队的入口check
    public void checkGuideParty() {
        // Shows the bottom charge tip only when the result is 1, the status is 1 and a non-empty
        // image URL is given.
        String url = ApiDomains.buildApiUrl("/user/isGuideParty");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(FirstChargeResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    FirstChargeResponse firstChargeResponse = (FirstChargeResponse) response;
                    if (firstChargeResponse.getData() != null && firstChargeResponse.getData().getStatus() == 1) {
                        if (!TextUtils.isEmpty(firstChargeResponse.getData().getGitUrl())) {
                            showChargeTips(firstChargeResponse.getData().getGitUrl());
                        }
                    }
                }
            }
        });
    }

    /**
     * On success it caches the whole response as JSON under dirty_word, the form
     * parseIntentAndInit reads at the next launch, and replaces the filter words. It needs
     * spUtils, which parseIntentAndInit assigns before calling this.
     */
    public void loadDirtyWords() {
        String url = ApiDomains.buildApiUrl("/social/im/dirty_word");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(IMDirkWordResponse.class, false) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    IMDirkWordResponse result = (IMDirkWordResponse) response;
                    spUtils.put("dirty_word", new Gson().toJson(result));
                    WordFilter.getInstance().setWords(result.getData());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "getIMDirtyWord failed", throwable);
            }
        });
    }

    /**
     * Loads the image with Glide, decoding it as a GIF only when the URL ends in gif, matched
     * case-sensitively. A click on the image fetches the guide party target. Close hides the tip
     * and clears the image.
     */
    private void showChargeTips(String gitUrl) {
        chargeTipsLayout.setVisibility(View.VISIBLE);
        if (gitUrl.endsWith("gif")) {
            Glide.with(this).asGif().load(gitUrl).into(chargeTipsGif);
        } else {
            Glide.with(this).load(gitUrl).into(chargeTipsGif);
        }
        chargeTipsGif.setOnClickListener(view -> {
            loadRegBonusDialogOnClick();
        });
        chargeTipsClose.setOnClickListener(view -> {
            chargeTipsLayout.setVisibility(View.GONE);
            if (chargeTipsGif != null) {
                chargeTipsGif.clearAnimation();
                chargeTipsGif.setImageResource(0);
            }
        });
    }

    /**
     * Type 1 opens the given room as a non-owner with no room-type extra. Type 2 opens a chat that
     * uses the id as the account. Other types and non-1 results do nothing.
     */
    public void loadRegBonusDialogOnClick() {
        String url = ApiDomains.buildApiUrl("/live/party/guideParty");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(PartyGuidePartyResponseBean.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    PartyGuidePartyResponseBean guidePartyResponseBean = (PartyGuidePartyResponseBean) response;
                    if (guidePartyResponseBean.getData() != null) {
                        if (guidePartyResponseBean.getData().getType() == 1) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, LiveRoomActivity.class);
                            intent.putExtra("is-room-owner", false);
                            intent.putExtra("room-name", guidePartyResponseBean.getData().getName());
                            intent.putExtra("room-id", guidePartyResponseBean.getData().getId());
                            startActivity(intent);
                        } else if (guidePartyResponseBean.getData().getType() == 2) {
                            SessionHelper.startP2PSession(MainActivity.this, guidePartyResponseBean.getData().getId(), null, guidePartyResponseBean.getData().getName());

                        }
                    }
                }
            }
        });
    }

    /**
     * One dialog is kept and reused: its avatars are updated on every notice, and it is shown only
     * when not already visible. Back cannot cancel it, but an outside touch can.
     */
    private void startChatDialog(MatchAnchorResponse.MatchAnchorBean data) {
        Log.d(TAG, "dbg match notice show dialog");
        if (chatDialog == null) {
            chatDialog = new MissionStartDialog(MainActivity.this);
            chatDialog.setCancelable(false);
            chatDialog.setCanceledOnTouchOutside(true);
        }
        chatDialog.showAnchorAvatars(data);
        if (!chatDialog.isShowing()) {
            chatDialog.show();
        }
    }

    private DailySignInDialog signedDialog;

    /**
     * API get_signed_cfg, get the daily sign status info
     */
    public void loadSignedConfig() {
        // Opens the sign-in dialog only when the result is 1 and both data and cfg are present;
        // failures are silent.
        String url = ApiDomains.buildApiUrl("/task/get_signed_cfg");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(GetSignedCfgResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    GetSignedCfgResponse response1 = (GetSignedCfgResponse) response;
                    if (response1.getData() != null && response1.getData().getCfg() != null) {
                        showSignedDialog(response1.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * The dialog and its confirm listener are created once. Confirm closes it, claims the bonus
     * and posts SignInChangedEvent. The new cfg is applied first, then a showing dialog is
     * dismissed and shown again.
     */
    private void showSignedDialog(GetSignedCfgResponse.GetSignedCfg cfg) {
        if (signedDialog == null) {
            signedDialog = new DailySignInDialog(MainActivity.this);
            signedDialog.setCancelable(false);
            signedDialog.setCanceledOnTouchOutside(false);
            signedDialog.setOnConfirmListener(new DailySignInDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    if (signedDialog != null) {
                        signedDialog.dismiss();
                    }
                    loadDailyLoginBonus();
                    EventBus.getDefault().post(new SignInChangedEvent());
                }
            });
        }
        signedDialog.showSignInInfo(cfg);
        if (signedDialog.isShowing()) {
            signedDialog.dismiss();
        }
        signedDialog.show();
    }

    /**
     * API daily_login_bonus, retrieve the signing reward
     */
    private void loadDailyLoginBonus() {
        // Result 1 refreshes the task light; when a dialog is included, it replaces any reward
        // dialog on screen and hides the sign-in icon. Result 24 shows the bind prompt, whose
        // button opens the register screen in bind mode with request 100, after which
        // onActivityResult calls this again. Other results show the server message.
        String url = ApiDomains.buildApiUrl("/event/daily_login_bonus");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(NewRewardResponse.class, false) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                NewRewardResponse rewardResponse = (NewRewardResponse) response;

                if (rewardResponse.getResult() == 1) { // reward success
                    loadTaskLightStatus();
                    if (rewardResponse.getData() != null && rewardResponse.getData().getDialog() != null) {
                        if (rewardDialog != null && rewardDialog.isShowing()) {
                            rewardDialog.dismiss();
                        }
                        rewardDialog = new DailyLoginRewardDialog(MainActivity.this,
                                rewardResponse.getData().getDialog().getIcon(),
                                rewardResponse.getData().getDialog().getContent(),
                                rewardResponse.getData().getDialog().getTips());
                        rewardDialog.show();
                        UserLoginInfo.getInstance().setShowSigninIcon(false);
                    }
                } else if (rewardResponse.getResult() == 24) {// 需要bind操作
                    if (bindPromptDialog == null) {
                        bindPromptDialog = new BindPromptDialog(MainActivity.this);
                        //注册点击事件
                        bindPromptDialog.setOnBindClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(MainActivity.this, RegisteredActivity.class);
                                intent.putExtra("bind", true);
                                startActivityForResult(intent, 100);
                                if (bindPromptDialog != null) {
                                    bindPromptDialog.dismiss();
                                }
                            }
                        });
                    }
                    if (bindPromptDialog.isShowing()) {
                        bindPromptDialog.dismiss();
                    }
                    bindPromptDialog.show();
                } else {
                    AppUtils.showToast(rewardResponse.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.d(TAG, "getNewUserLoginReword failed", error);
            }
        });
    }

    private MissionStartDialog chatDialog;

    /**
     * 获取提示框
     */
    private void loadTipDialog() {
        // First step of the dialog chain. Result 1 with pop 1 shows the tip and waits for it to
        // report before loading the dialog list. Any other pop value, or a network failure, goes
        // straight to the list. A non-1 result or missing data ends the chain, so the second VIP
        // check does not run either.
        String url = ApiDomains.buildApiUrl("/dialog/tipV2");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(TipMainResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    TipMainResponse tipMainResponse = (TipMainResponse) response;
                    if (tipMainResponse.getData() != null) {
                        if (tipMainResponse.getData().isPop() == 1) {
                            showTipFragment(tipMainResponse.getData());
                        } else {
                            loadDialogList();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                loadDialogList();
            }
        });
    }

    /**
     * The listener is set after showDialog; any result value continues with loadDialogList.
     */
    private void showTipFragment(TipMainResponseData data) {
        TipsDialog dialog = TipsDialog.Factory.newInstance(data);
        dialog.showDialog(getSupportFragmentManager());
        dialog.setResultListener(new ChatInviteCallback() {
            @Override
            public void onResult(int anInt, String param1, String param2) {
                loadDialogList();
            }
        });
    }

    /**
     * 获取对话框列表
     */
    private void loadDialogList() {
        // Each code in the array starts its dialog, in order: 1 reg bonus, 3 sign-in, 4 daily
        // guide, 6 profile prompt for sex 2, 8 timed task dialogs, 9 bind prompt. Codes 5, 7 and
        // unknown codes do nothing. Example: 3 then 1 fetches the sign-in config and schedules the
        // reg bonus 1.5 s later. The second VIP check follows whatever the reply, including a
        // failure.
        String url = ApiDomains.buildApiUrl("/dialog");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(DialogResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    DialogResponse dialogResponse = (DialogResponse) response;
                    if (dialogResponse.getData() != null) {
                        for (int i = 0; i < dialogResponse.getData().length; i++) {
                            if (dialogResponse.getData()[i] == 1) {
                                showRegBonusDialog();
                            } else if (dialogResponse.getData()[i] == 3) {
                                loadSignedConfig();
                            } else if (dialogResponse.getData()[i] == 4) {
                                checkDailyGuideLayer();
                            } else if (dialogResponse.getData()[i] == 5) {

                            } else if (dialogResponse.getData()[i] == 6) {
                                if (UserLoginInfo.getInstance().getSex() == 2) {
                                    PerfectUserInfoDialog perfectUserInfoDialog = new PerfectUserInfoDialog(MainActivity.this);
                                    perfectUserInfoDialog.show();
                                }
                            } else if (dialogResponse.getData()[i] == 7) {

                            } else if (dialogResponse.getData()[i] == 8) {
                                loadTaskActivities();
                            } else if (dialogResponse.getData()[i] == 9) {
                                if (bindPromptDialog == null) {
                                    bindPromptDialog = new BindPromptDialog(MainActivity.this);
                                }
                                bindPromptDialog.show();
                            }
                        }
                    }
                }
                checkVipV2();
            }

            @Override
            public void onFailure(Throwable error) {
                checkVipV2();
            }
        });
    }

    private VipRemindDialog vipDialog;

    /**
     * Only for sex 2; shows the VIP dialog when remind is 1 and the message is not empty.
     */
    private void checkVipV2() {
        if (UserLoginInfo.getInstance().getSex() == 2) {
            String url = ApiDomains.buildApiUrl("/dialog/checkVipV2");
            Map nowMap = AppUtils.newParamMap();
            RequestParams requestParams = new RequestParams(nowMap);
            ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(CheckVipV2DataBean.class) {
                @Override
                public void onSuccess(HttpBaseResponse response) {
                    if (response.getResult() == 1) {
                        CheckVipV2DataBean vipV2 = (CheckVipV2DataBean) response;
                        if (null != vipV2.getData() && vipV2.getData().isRemind() == 1 && !TextUtils.isEmpty(vipV2.getData().getMsg())) {
                            showVipDialog(vipV2.getData());
                        }
                    }

                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }
    }

    //查询新的对话框
    private void checkDailyGuideLayer() {
        // Layer 1 shows a guide dialog that neither back nor an outside touch can close; a new one
        // is made on each call.
        String url = ApiDomains.buildApiUrl("/event/daily_guide_layer");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(CheckUpdateResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CheckUpdateResponse checkUpdateResponse = (CheckUpdateResponse) response;
                    if (null != checkUpdateResponse.getData() && checkUpdateResponse.getData().getLayer() == 1) {
                        dailyGuideDialog = new DailyGuideDialog(MainActivity.this);
                        dailyGuideDialog.setCanceledOnTouchOutside(false);
                        dailyGuideDialog.setCancelable(false);
                        dailyGuideDialog.show();
                    }
                }

            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    //唤醒对话弹框
    private void showRegBonusDialog() {
        // Waits 1.5 s and then skips if the activity is being destroyed or finishing. A reply with
        // a non-empty list stores the coupon button text under two prefs, posts a coupon change
        // event and shows the reward dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.isDestroyed() || MainActivity.this.isFinishing()) {
                    return;
                }
                String url = ApiDomains.buildApiUrl("/dialog/reg_bonus_v2");
                Map nowMap = AppUtils.newParamMap();
                RequestParams requestParams = new RequestParams(nowMap);
                ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(RegRewordV2Response.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        RegRewordV2Response regRewordV2Response = (RegRewordV2Response) response;
                        if (response.getResult() == 1) {
                            //弹一个对话框
                            if (regRewordV2Response.getData() != null && regRewordV2Response.getData().getList().size() > 0) {
                                LoveClubPrefs.setUserCouponBtnDesc(((RegRewordV2Response) response).getData().getBtn_coupon_msg());
                                LoveClubPrefs.setCouponDesc(((RegRewordV2Response) response).getData().getBtn_coupon_msg());
                                EventBus.getDefault().post(new EventisVideoCouponNUMChange());

                                RegisterRewordDialog regRewordDialog = new RegisterRewordDialog(MainActivity.this, regRewordV2Response.getData());

                                regRewordDialog.show();
                            }
                        }
                    }
                });
            }
        }, 1500);
    }

    /**
     * Schedules one dialog per task after its interval in seconds, so an interval of 30 fires
     * after 30,000 ms. At fire time a dialog is shown only while the activity runs and no call is
     * active, using the weakly held activity as its context.
     */
    private void loadTaskActivities() {
        Log.d("dbg", "dbg getTaskActivity");
        String url = ApiDomains.buildApiUrl("/task/getActivity");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(ActicityTaskResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ActicityTaskResponse taskResponse = (ActicityTaskResponse) response;
                    if (taskResponse.getData() != null && taskResponse.getData() != null) {
                        for (ActicityTaskResponse.ActicityTask task : taskResponse.getData()) {
                            int seconds = Integer.parseInt(task.getInterval());
                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("dbg", "dbg showDialog");
                                        if (isActivityRunning() && !AgoraSummaryManager.getInstance().isInCall()) {
                                            TaskActivityDialog activityDialog = new TaskActivityDialog((Context) activityRef.get(), task);
                                            activityDialog.show();
                                        }
                                    }
                                }, seconds * 1000);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * API light_my_v2, get data of the task
     */
    private void loadTaskLightStatus() {
        // Also marks the activity initialised, which lets onResume refresh the light later. Data 1
        // shows msgImg and anything else hides it; a non-1 result shows the server message.
        if (!hasInitialized) {
            hasInitialized = true;
        }
        String url = ApiDomains.buildApiUrl("/task/light_my_v2");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(TaskMyResponse.class, false) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    TaskMyResponse taskResponse = (TaskMyResponse) response;
                    boolean showIcon = taskResponse.getData() == 1;
                    setMsgImgVisible(showIcon);
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {

                Log.d(TAG, "getTaskData failed", error);

            }
        });
    }

    /**
     * API giftlistV2, retrieve the gift configuration
     */
    private void loadGiftConfig() {
        // Each attempt raises giftRetryCount, and a failure retries while the count is below 3.
        // The cache is filled only when im_giftlist is present; the six lists and the V2 list are
        // then passed on as received.
        Log.d(TAG, "dbg getGiftConfig");
        giftRetryCount++;
        String url = ApiDomains.buildApiUrl("/social/gift/giftlistV2");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(IMGiftBeanResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                Log.d(TAG, "dbg getGiftConfig onSuccess");
                if (response != null) {
                    if (response.getResult() == 1) {
                        IMGiftBeanResponse giftPrice = (IMGiftBeanResponse) response;
                        if ((giftPrice.getData() != null) && (giftPrice.getData().getIm_giftlist() != null)) {
                            GiftCache.getInstance().setGiftList(giftPrice.getData().getIm_giftlist(),
                                    giftPrice.getData().getOff_giftlist(), giftPrice.getData().getSweet_giftlist()
                                    , giftPrice.getData().getLucky_giftlist(), giftPrice.getData().getIm1v1_giftlist(), giftPrice.getData().getParty_giftlist());
                            GiftCache.getInstance().setGiftListV2(giftPrice.getData().getGiftlistV2());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.d(TAG, "giftlist onFailure: " + error.getMessage());
                if (giftRetryCount < 3) {
                    loadGiftConfig();
                }
            }
        });
    }


    /**
     * Same retry rule as the gift config, counted by backpackRetryCount; the data goes to
     * GiftCache as returned.
     */
    private void loadBackpackGifts() {
        Log.d(TAG, "dbg getBackpackGiftConfig");
        backpackRetryCount++;
        String url = ApiDomains.buildApiUrl("/u/bag/get");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(BackpackGetResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                Log.d(TAG, "dbg getBackpackGiftConfig onSuccess");
                if (response != null) {
                    if (response.getResult() == 1) {
                        BackpackGetResponse backpackGetResponse = (BackpackGetResponse) response;
                        GiftCache.getInstance().setBackpackList(backpackGetResponse.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.d(TAG, "API_U_BAG_GET onFailure: " + error.getMessage());
                if (backpackRetryCount < 3) {
                    loadBackpackGifts();
                }
            }
        });
    }

    /**
     * IM callback; the greeting list is fetched only while the app is in the foreground.
     */
    @Override
    public void todayCallBack() {
        if (ForegroundChecker.isForeground()) {
            loadHiGirl();
        }
    }

    /**
     * A result of 1 with a non-null list goes to showSkillGirlDialog, which shows only the first
     * such list.
     */
    public void loadHiGirl() {
        String url = ApiDomains.buildApiUrl("/v1-1/match/get_hi_girl");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(SkillGirlResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    List<SkillGirlResponse.SkillGirlBean> skillListPrice = ((SkillGirlResponse) response).getData();
                    if (skillListPrice != null) {
                        showSkillGirlDialog(skillListPrice);
                    }
                }
            }
        });
    }

    // Reminder callbacks, refresh the unread count view
    @Override
    public void onReminderChanged(ReminderItem item) {
        // Keeps the total, redraws the tab badge and sets the launcher icon badge to the same
        // number.
        unreadCount = item.getUnread();
        updateUnreadBadge();
        // update app icon badge number
        BadgeUpdater.updateBadge(getApplicationContext(), unreadCount);
    }

    /**
     * Shows the match dialog when the result is 1 and isPop is non-zero; the IM dialog notice
     * calls this only while in the foreground.
     */
    public void getMatchChatGirl() {
        String url = ApiDomains.buildApiUrl("/social/mission/getGirl");
        Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(MatchAnchorResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                Log.d(TAG, "dbg match notice response " + response.getResult());
                if (response.getResult() == 1) {
                    MatchAnchorResponse.MatchAnchorBean data = ((MatchAnchorResponse) response).getData();
                    Log.d(TAG, "dbg match notice response data " + data);
                    if (data != null && data.getIsPop() != 0) {
                        startChatDialog(data);
                    }
                }
            }
        });
    }

    /**
     * A positive count shows its number; zero or less makes the badge INVISIBLE, which keeps its
     * layout space, unlike GONE.
     */
    public void updateUnreadBadge() {
        if (unreadCount > 0) {
            String num = unreadCount > 0 ? "" + unreadCount : "" + unreadCount;
            unreadView.setText(String.valueOf(num));
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * true registers with ReminderManager from onCreate; false unregisters from onDestroy.
     */
    private void registerReminder(boolean register) {
        if (register) {
            ReminderManager.getInstance().registerListener(this);
        } else {
            ReminderManager.getInstance().unregisterListener(this);
        }
    }

    /**
     * INVISIBLE keeps the icon's space in the layout when hidden.
     */
    public void setMsgImgVisible(boolean b) {
        if (b) {
            msgImg.setVisibility(View.VISIBLE);
        } else {
            msgImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On any successful request, whatever its result value, the message tab is refreshed if it has
     * been created, and a throw there is logged. A failed request refreshes nothing.
     */
    public void refreshDynamicMsg() {
        final String url = ApiDomains.buildApiUrl("/feed/users/message");
        final Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(DynamicMsgResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                DynamicMsgResponse baseResponse = (DynamicMsgResponse) response;
                if (baseResponse.getResult() == 1) {
                    if (baseResponse.getData() != null) {
                        baseResponse.getData().getIsnew();
                        baseResponse.getData().getTalnevia();
                    }
                }
                try {
                    if (tabFragments[INDEX_MSG] != null) {
                        ((ReMsgFragment) tabFragments[INDEX_MSG]).refreshMessages();
                    }
                } catch (Exception e) {
                    Logger2.getInstance().logException(e);
                }
            }
        });
    }

    /**
     * Copies the server's notification and privacy settings into user prefs. Most flags are stored
     * as true when the server value is 0; for example, strange 0 gives setting_stranger true.
     * only_video and video_auth are true when 1. The imdnd sex, approve, level and location values
     * and strange_realtime are stored as given.
     */
    private void loadPushSettings() {
        final String url = ApiDomains.buildApiUrl("/pushsetting/get");
        final Map nowMap = AppUtils.newParamMap();
        RequestParams requestParams = new RequestParams(nowMap);
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(MsgPushResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    MsgPushResponse msgPushResponse = (MsgPushResponse) response;
                    if (msgPushResponse.getData() != null) {
                        MsgPushResponse.MsgPush mPushSetting = msgPushResponse.getData();
                        SpUtils sp = UserLoginInfo.getInstance().getSpUtils();
                        sp.put("setting_stranger", mPushSetting.getStrange() == 0);
                        sp.put("setting_preview", mPushSetting.getPreview() == 0);
                        sp.put("setting_sweet", mPushSetting.getSweet() == 0);
                        sp.put("setting_fee", mPushSetting.getTips() == 0);
                        sp.put("fast_chat_audio", mPushSetting.getOnly_video() == 1);
                        sp.put("fast_chat_audio_Auth", mPushSetting.getVideo_auth() == 1);
                        sp.put("setting_popularize", mPushSetting.getPopularize() == 0);
                        sp.put("setting_begin", mPushSetting.getLive() == 0);
                        sp.put("setting_prevent", mPushSetting.getImdnd() == 0);
                        sp.put("setting_imdnd_sex", mPushSetting.getImdnd_sex());
                        sp.put("setting_imdnd_approve", mPushSetting.getImdnd_approve());
                        sp.put("setting_imdnd_level", mPushSetting.getImdnd_level());
                        sp.put("setting_imdnd_location", mPushSetting.getImdnd_location());
                        sp.put("strange_realtime", mPushSetting.getStrange_realtime());
                        sp.put("setting_sppedaudio", mPushSetting.getFast_chat_voice() == 0);
                        sp.put("setting_sppedviedo", mPushSetting.getFast_chat_video() == 0);
                        sp.put("hidden_location", mPushSetting.getHidden_location() == 0);
                        sp.put("shield_contact", mPushSetting.getShield_contact() == 0);
                        sp.put("hidden_wtop1", mPushSetting.getHidden_wtop1() == 0);
                        sp.put("showInvisible_Flag", mPushSetting.getInvisible() == 0);
                        sp.put("showSterious_Flag", mPushSetting.getMystery() == 0);
                        sp.put("setting_yueliao", mPushSetting.getYueliao() == 0);
                        sp.put("setting_link_mis", mPushSetting.getLinkmic() == 0);
                        sp.put("setting_pk_invite", mPushSetting.getPk_invite_set() == 0);
                        sp.put("setting_vip_invisible", mPushSetting.getMinvisible() == 0);

                    }
                }
            }
        });
    }
}
