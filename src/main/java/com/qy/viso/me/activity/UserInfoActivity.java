/*
 * Shows another user's profile from two requests that start side by side and do not wait for each
 * other. /v1-1/user/space feeds bindUserRoom, which fills the header and passes the data to
 * dataFragment. /social/im/setting sets the follow state and makes the follow button visible only
 * when it succeeds. toggleFollow is guarded by followBusy so only one follow request runs at a
 * time. After a successful change it reloads the space so the counts follow. Until the space reply
 * arrives, the header uses the "webappface" extra and the static honourHeadUrl.
 */
package com.qy.viso.me.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ImSettingsResponse;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.fragment.UserInfoDataFragment;

import java.util.HashMap;

import app.analytics.AnalyticsEvents;
import app.util.AppUtils;
import app.util.AvatarLoader;

/**
 * Another user's profile. Extras: "touid" (int, required), "uinfo_tracking" (where the user was
 * opened from, for analytics) and "webappface" (avatar shown until the profile arrives). Loads the
 * user's space (/v1-1/user/space) into the header and the profile-data page, the follow state from
 * /social/im/setting, and follows or unfollows on the button.
 */
public class UserInfoActivity extends BaseActivity {

    /** Honour frame of the user being opened, set by the list that opens this screen. */
    public static String honourHeadUrl = "";
    /** Account of the chat this profile was opened from; the chat clears it when it closes. */
    public static String lastChatAccount = "";

    /**
     * Stays 0 when the "touid" extra is missing; that value is still sent to the requests as "0".
     */
    private int toUid;
    /**
     * Changed only through setFollowed, that is after a successful follow-state or follow reply,
     * never on the tap itself.
     */
    private boolean followed;
    /**
     * True while a follow or unfollow request is in flight. Both callbacks clear it, so taps in
     * between are ignored.
     */
    private boolean followBusy;

    private ImageView avatarView;
    private SVGAImageView honourFrame;
    private TextView nicknameView;
    private TextView sexAgeView;
    private TextView levelView;
    private TextView onlineView;
    private TextView countsView;
    private TextView followView;
    private TextView dynamicEmptyView;
    private UserInfoDataFragment dataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        toUid = getIntent().getIntExtra("touid", 0);
        bindViews();

        String face = getIntent().getStringExtra("webappface");
        if (!TextUtils.isEmpty(face)) {
            AppUtils.loadCircleImage(this, face, R.drawable.default_circle_bg, avatarView);
        }
        // An empty honourHeadUrl hides the frame. A later space reply can still show one.
        showHonourFrame(honourHeadUrl);
        String tracking = getIntent().getStringExtra("uinfo_tracking");
        if (!TextUtils.isEmpty(tracking)) {
            // The label joins the viewer's sex with the source. For example, sex 2 opened from
            // "nearby" logs "2_track_nearby".
            AnalyticsEvents.logLabelEvent("analy_userinfo", UserLoginInfo.getInstance().getSex() + "_track_" + tracking);
        }

        dataFragment = UserInfoDataFragment.newInstance(String.valueOf(toUid), null);
        // commitNow adds the fragment at once, so it is in place before any space reply reaches
        // bindUserRoom and calls setUserRoom on it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.user_info_data_container, dataFragment)
                .commitNow();

        // This is called again after each successful follow change, because the reply carries the
        // fan count.
        loadUserSpace();
        // One's own profile has nothing to follow.
        if (toUid != UserLoginInfo.getInstance().getUid()) {
            loadFollowState();
        }
    }

    private void bindViews() {
        findViewById(R.id.user_info_back).setOnClickListener(v -> finish());
        avatarView = findViewById(R.id.user_info_avatar);
        honourFrame = findViewById(R.id.user_info_honour_frame);
        nicknameView = findViewById(R.id.user_info_nickname);
        sexAgeView = findViewById(R.id.user_info_sex_age);
        levelView = findViewById(R.id.user_info_level);
        onlineView = findViewById(R.id.user_info_online);
        countsView = findViewById(R.id.user_info_counts);
        followView = findViewById(R.id.user_info_follow);
        dynamicEmptyView = findViewById(R.id.user_info_dynamic_empty);
        followView.setOnClickListener(v -> toggleFollow());
    }

    private void loadUserSpace() {
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("touid", String.valueOf(toUid));
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/user/space"), new RequestParams(params),
                new BaseJsonHandler<ToUserRoomInfoResponse>(ToUserRoomInfoResponse.class) {
                    @Override
                    public void onSuccess(ToUserRoomInfoResponse response) {
                        if (response.getResult() != 1) {
                            AppUtils.showToast(response.getMsg());
                            return;
                        }
                        // A reply that arrives after the screen has started finishing is dropped
                        // instead of being bound to its views.
                        if (response.getData() != null && !isFinishing()) {
                            bindUserRoom(response.getData());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    private void loadFollowState() {
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("tuid", String.valueOf(toUid));
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/im/setting"), new RequestParams(params),
                new BaseJsonHandler<ImSettingsResponse>(ImSettingsResponse.class) {
                    @Override
                    public void onSuccess(ImSettingsResponse response) {
                        if (response.getResult() == 1 && response.getData() != null) {
                            // Only isfollow 1 counts as followed. Any other value shows the follow
                            // label.
                            setFollowed(response.getData().getIsfollow() == 1);
                            followView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    /** Follows, or unfollows when already followed; the button changes once the server agrees. */
    private void toggleFollow() {
        if (followBusy) {
            return;
        }
        followBusy = true;
        // The intended state is fixed before the request, so the reply applies the change the user
        // asked for, whatever followed holds by then.
        final boolean follow = !followed;
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("follow_uid", String.valueOf(toUid));
        String path = follow ? "/live/fans/follow" : "/live/fans/cancel_follow";
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(path), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Cleared before the result is checked, so a refused request also frees
                        // the button for another tap.
                        followBusy = false;
                        if (response.getResult() == 1) {
                            // The label changes only now, after the server has agreed, so a
                            // refused or failed request leaves the button as it was.
                            setFollowed(follow);
                            // The fan count on the header follows the change.
                            loadUserSpace();
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        followBusy = false;
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    private void setFollowed(boolean value) {
        followed = value;
        followView.setText(value ? R.string.me_userinfo_following : R.string.me_userinfo_follow);
    }

    void bindUserRoom(ToUserRoomInfoResponse.ToUserRoom room) {
        // A remark name the viewer gave this user takes precedence over the nickname. For example,
        // remark "Coach" with nickname "abc" shows "Coach".
        String name = !TextUtils.isEmpty(room.getRemark_name()) ? room.getRemark_name() : room.getNickname();
        nicknameView.setText(name);
        // An empty avatar in the reply keeps the one loaded from the "webappface" extra.
        if (!TextUtils.isEmpty(room.getTalnevia())) {
            AppUtils.loadCircleImage(this, room.getTalnevia(), R.drawable.default_circle_bg, avatarView);
        }
        // The frame is replaced only when the reply has one; otherwise the frame from
        // honourHeadUrl stays as shown.
        if (room.getHonour() != null && !TextUtils.isEmpty(room.getHonour().getHead())) {
            showHonourFrame(room.getHonour().getHead());
        }
        AppUtils.setSexAge(sexAgeView, room.getSex(), room.getAge());
        AppUtils.setUserLevel(levelView, room.getSex(), room.getWealthLevel(), room.getCharmLevel());
        onlineView.setText(room.getTime());
        // Only onlineflg 1 is shown in the online colour.
        onlineView.setTextColor(getResources().getColor(room.getOnlineflg() == 1 ? R.color.color_07da66 : R.color.gray_99));
        // Missing counts read as 0. For example, a null follow count with fans "5" passes "0" and
        // "5" to the format string.
        countsView.setText(getString(R.string.me_userinfo_counts,
                valueOrZero(room.getFollowCount()), valueOrZero(room.getFansCount())));
        // The data page gets the same room object every time the space is loaded, including the
        // reload after a follow change.
        dataFragment.setUserRoom(room);
    }

    private static String valueOrZero(String count) {
        // For example, null or "" gives "0", and "12" stays "12".
        return TextUtils.isEmpty(count) ? "0" : count;
    }

    private void showHonourFrame(String url) {
        if (TextUtils.isEmpty(url)) {
            honourFrame.setVisibility(View.GONE);
            return;
        }
        honourFrame.setVisibility(View.VISIBLE);
        AvatarLoader.loadSvga(this, honourFrame, url);
    }

    /** Called when the user's last post was deleted from this screen: shows the empty state. */
    public void onEmptyDynamics() {
        // Only shows the empty view; no code on this screen hides it again.
        dynamicEmptyView.setVisibility(View.VISIBLE);
    }
}
