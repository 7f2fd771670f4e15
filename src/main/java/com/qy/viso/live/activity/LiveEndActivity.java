/*
 * Fills the summary screen shown after a live room ends. onCreate reads the owner id, nickname,
 * room id, room name, icon and background from the intent and wires the buttons. It then posts
 * requests for the host's profile and the room's results, and, when the viewer is not the owner,
 * for chat settings that decide whether the follow button appears. Each reply handler writes into
 * views found in onCreate, so those fields are set before any request goes out. Tapping follow
 * posts a follow request whose FollowCallback hides the button on success.
 */
package com.qy.viso.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ImSettingsResponse;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.game.activity.FullScreenGameListActivity;
import com.qy.viso.msg.session.SessionHelper;

import io.agora.vlive.protocol.model.model.RoomInfo;
import io.agora.vlive.protocol.model.response.GetRoomResponse;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;
import app.util.ImageLoader;
import compat.coin.CoinSpanHelper;

public class LiveEndActivity extends LiveBaseActivity {
    private static final String TAG2 = LiveEndActivity.class.getSimpleName();

    private TextView durationView;
    private TextView audiencesView;
    private TextView reasonView;
    private TextView incomeView;
    private TextView giftView;
    private TextView diamondView;
    private LinearLayout sayLayout;
    private TextView diamondMsgView;
    private TextView sayView;

    /**
     * Host profile from the space request; bindHostInfo reads the flag from this field.
     */
    private ToUserRoomInfoResponse.ToUserRoom hostRoomInfo;

    /**
     * Read from the intent; stays 0 when the extra is absent.
     */
    private int ownerId = 0;
    private String roomId = null;
    private String nickname = "";

    /**
     * Package-private so FollowCallback can hide it after a successful follow.
     */
    View followView = null;

    /**
     * Formats seconds with an hours part only when hours exist; minutes and seconds are padded to
     * two digits, hours are not. Example: 3725 gives hours 1, minutes 2, seconds 5, so "1:02:05",
     * and 65 gives "01:05".
     */
    private static String formatDuration(long durationInSeconds) {
        long seconds = durationInSeconds % 60;
        long minutes = (durationInSeconds / 60) % 60;
        long hours = durationInSeconds / 3600;

        String time = "";

        if (hours > 0) {
            time = hours + ":";
        }

        if (minutes < 10) {
            time += "0";
        }

        time += minutes + ":";

        if (seconds < 10) {
            time += "0";
        }

        time += seconds;

        return time;
    }

    private void loadHostInfo() {
        Map<String, String> map = AppUtils.createParams();
        map.put("touid", String.valueOf(ownerId));
        RequestParams params = new RequestParams(map);

        String url = ApiDomains.buildApiUrl("/v1-1/user/space");

        // Posts the owner id as touid; a result other than 1 or empty data leaves the host views
        // as laid out.
        ApiClient.postWithBuvid(url, params, new BaseJsonHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() != 1) {
                    return;
                }

                ToUserRoomInfoResponse toUserRoomInfoResponse = (ToUserRoomInfoResponse)response;

                if (toUserRoomInfoResponse.getData() == null) {
                    return;
                }

                // Stored before binding because bindHostInfo reads the flag from this field.
                hostRoomInfo = toUserRoomInfoResponse.getData();
                bindHostInfo(hostRoomInfo);
            }

            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToastResource(R.string.fail_to_net);
            }
        });
    }

    private void loadRoomInfo() {
        Map<String, String> params = AppUtils.createParams();
        params.put("roomId", roomId);
        RequestParams requestParams = new RequestParams(params);

        String url = ApiDomains.buildApiUrl("/live/party/get_room");

        ApiClient.postWithBuvid(url, requestParams, new DataJsonHandler(GetRoomResponse.class) {
            public void handleRoomInfo(final GetRoomResponse roomInfoResp) {
                Log.d(TAG2, "xdf mRoomId = " + roomId + ", " + roomInfoResp.data);

                RoomInfo roomInfo = roomInfoResp.data;
                // Without room data every summary view keeps its layout default.
                if (roomInfo != null) {
                    Log.d(TAG2, "xdf room name " + roomInfo.roomName + " audiences " + roomInfo.totalUsers);

                    if (StringUtil.isEmpty(roomInfo.endReason)) {
                        reasonView.setVisibility(View.GONE);
                    }
                    else {
                        reasonView.setText(roomInfo.endReason);
                        reasonView.setVisibility(View.VISIBLE);
                    }
                    durationView.setText(formatDuration(roomInfo.getDuration()));

                    // Shows total users minus one, never below zero: 5 shows 4, while 0 or a
                    // negative count shows 0.
                    audiencesView.setText("" + (roomInfo.totalUsers > 0 ? (roomInfo.totalUsers - 1): 0));
                    incomeView.setVisibility(View.VISIBLE);
                    // Builds the income line as label, formatted points, then the bean suffix.
                    incomeView.setText(getResources().getString(R.string.live_end_income) + AppUtils.formatPoints(roomInfo.point) + getResources().getString(R.string.app_bean));

                    if (!TextUtils.isEmpty(roomInfo.giftName)) {
                        giftView.setVisibility(View.VISIBLE);
                        giftView.setText(getResources().getString(R.string.live_end_gift) + roomInfo.giftName);
                    }

                    boolean isOwner = ownerId == UserLoginInfo.getInstance().getUid();
                    // The owner sees the diamond line even with none earned; the value is clamped
                    // at zero, so -3 shows 0.
                    if (roomInfo.diamond > 0 || isOwner) {
                        diamondView.setVisibility(View.VISIBLE);
                        diamondView.setText(CoinSpanHelper.prefixIcon(
                                diamondView,
                                R.drawable.ic_moko_diamond,
                                String.valueOf(Math.max(0, roomInfo.diamond))));
                    }

                    // The message, its row and the say link become visible together, only when a
                    // message exists.
                    if (!TextUtils.isEmpty(roomInfo.diamondMsg)) {
                        sayLayout.setVisibility(View.VISIBLE);
                        sayView.setVisibility(View.VISIBLE);
                        diamondMsgView.setVisibility(View.VISIBLE);
                        diamondMsgView.setText(roomInfo.diamondMsg);
                    }
                }
            }

            @Override
            public void onSuccess(Object response) {
                // The reply is cast to GetRoomResponse, the class given to this handler.
                handleRoomInfo((GetRoomResponse)response);
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure a network toast is shown and the summary views keep their defaults.
                e.printStackTrace();
                Log.d(TAG2, "xdf enterRoom failed: " + e.getMessage());
                AppUtils.showToast(AppUtils.getStringRes(R.string.fail_to_net));
            }
        });
    }

    /**
     * Age text on a background chosen by sex: 1 selects the boy drawable and any other value the
     * girl one.
     */
    private void bindHostInfo(ToUserRoomInfoResponse.ToUserRoom userRoom) {
        TextView sexView = (TextView) findViewById(R.id.user_sex);
        sexView.setText(String.valueOf(userRoom.getAge()));

        if (userRoom.getSex() == 1) {
            sexView.setBackgroundResource(R.drawable.user_sex_boy);
        } else {
            sexView.setBackgroundResource(R.drawable.user_sex_girl);
        }

        TextView levelView = (TextView) findViewById(R.id.user_level);
        AppUtils.setUserLevel(levelView, userRoom.getSex(), userRoom.getWealthLevel(), userRoom.getCharmLevel());

        ImageView flagView = (ImageView) findViewById(R.id.user_flag);
        // Reads the hostRoomInfo field, which loadHostInfo sets to this same object just before
        // the call.
        ImageLoader.loadDefaultImage(flagView, hostRoomInfo.getFlag());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_end);

        // Pads the content below the status bar and above the navigation bar or keyboard.
        applyWindowInsetsPadding(findViewById(R.id.content_view));

        ownerId = getIntent().getIntExtra("ownerId", 0);
        nickname = getIntent().getStringExtra("nickname");
        roomId = getIntent().getStringExtra("roomid");

        String roomName = getIntent().getStringExtra("roomname");
        String icon = getIntent().getStringExtra("icon");
        // Background drawable id from the intent, falling back to live_bg.
        int bg = getIntent().getIntExtra("bg", R.drawable.live_bg);

        SimpleDraweeView imvBg = (SimpleDraweeView) findViewById(R.id.party_img_bg);
        imvBg.setImageResource(bg);

        ((TextView) findViewById(R.id.end_nickname)).setText(roomName);
        ImageView iconView = (ImageView) findViewById(R.id.end_icon);
        ImageLoader.loadAvatar(iconView, icon);

        durationView = (TextView) findViewById(R.id.tv_duration);
        audiencesView = (TextView) findViewById(R.id.tv_audiences);
        reasonView = (TextView) findViewById(R.id.tv_reason);

        incomeView = (TextView) findViewById(R.id.live_end_income);
        giftView = (TextView) findViewById(R.id.live_end_gift);
        diamondView = (TextView) findViewById(R.id.live_end_diamond);

        sayLayout = (LinearLayout) findViewById(R.id.lin_say);
        diamondMsgView = (TextView) findViewById(R.id.live_end_diamondMsg);
        sayView = (TextView) findViewById(R.id.live_end_say);

        final View backView = findViewById(R.id.end_back);
        backView.setClickable(true);
        backView.setOnClickListener(v -> {
            onBackPressed();
        });

        final View chatView = findViewById(R.id.end_chat);
        chatView.setClickable(true);
        chatView.setOnClickListener(v -> {
            // Opens a chat session with the owner, titled with the nickname from the intent.
            startActivity(SessionHelper.createSessionIntent(LiveEndActivity.this, String.valueOf(ownerId), null, nickname));
        });

        followView = findViewById(R.id.end_follow);
        followView.setClickable(true);
        followView.setOnClickListener(v -> {
            HashMap<String, String> map = AppUtils.createParams();
            map.put("follow_uid", String.valueOf(ownerId));
            RequestParams params = new RequestParams(map);
            String url = ApiDomains.buildApiUrl("/live/fans/follow");

            // Inside the lambda this is the activity itself, which FollowCallback needs to reach
            // followView.
            ApiClient.postWithBuvid(url, params, new FollowCallback(this, HttpBaseResponse.class));
        });

        Log.d("xdf", "xdf owner " + ownerId);
        // Chat and the settings request apply only to viewers who are not the owner; for the owner
        // both buttons keep their layout visibility.
        if (ownerId != UserLoginInfo.getInstance().getUid()) {
            chatView.setVisibility(View.VISIBLE);

            HashMap<String, String> params = AppUtils.createParams();
            params.put("tuid", String.valueOf(ownerId));

            final RequestParams requestParams = new RequestParams(params);
            String url = ApiDomains.buildApiUrl("/social/im/setting");

            ApiClient.postWithBuvid(url, requestParams, new DataJsonHandler(ImSettingsResponse.class) {
                @Override
                public void onSuccess(Object response) {
                    handleSettings((ImSettingsResponse) response);
                }

                public void handleSettings(ImSettingsResponse settings) {
                    // Follow appears only when settings arrive and isfollow is not 1; a missing
                    // reply or a failure leaves the button as laid out.
                    if (settings != null && settings.getData() != null
                            && settings.getData().getIsfollow() != 1) {
                        followView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable e) {

                }
            });
        }

        sayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The say link opens the full screen game list.
                Intent in = new Intent(LiveEndActivity.this, FullScreenGameListActivity.class);
                startActivity(in);
            }
        });

        // Both requests start after every view field is bound, since their handlers write to those
        // views.
        loadHostInfo();
        loadRoomInfo();
    }
}
