/*
 * Builds the shared profile screen, which has header views, a grid of icon shortcuts and a
 * rotating VIP banner, and fills it from three POST requests for user info, task markers and VIP
 * price text. Lifecycle callbacks drive the refreshes. onViewCreated sets the context reference,
 * wires the views and calls refreshAll; onResume reloads the VIP text and the icons;
 * onHiddenChanged pauses or restarts the banner. Subclasses supply their own views, their extra
 * user fields and the final icon list, which this code then indexes by position. The icon list is
 * rebuilt from a JSON string in shared preferences only when that string changes, and a static
 * weak reference lets outside code ask the last shown instance to rebuild it.
 */
package com.qy.viso.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.NIMInitManager;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.viso.common.bean.MyIcon;
import com.qy.viso.common.bean.MyIcons;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.TaskGetAllResponse;
import com.qy.viso.common.bean.http.VipResponse;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.constant.UserSession;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.main.fragment.ActionFragment;
import com.qy.viso.me.activity.EditUserActivity;
import com.qy.viso.msg.activity.ContactListActivity;
import com.qy.viso.utils.manager.WrapContentGridLayoutManager;
import com.qy.viso.vip.VipActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chat.JumpRouter;
import app.login.UserStore;
import app.util.AppUtils;
import app.util.AvatarLoader;
import app.util.ImageLoader;
import app.util.NotificationPermissionUtils;

import logging.Logger2;

public abstract class BaseMyFragment extends ActionFragment implements View.OnClickListener {
    /**
     * The last instance that ran refreshIcons, held weakly so refreshCurrent can reach it without
     * keeping a destroyed fragment reachable.
     */
    private static WeakReference currentInstance;
    /**
     * Avatar URL from the latest user info, passed to the user page when the photo or nickname is
     * tapped.
     */
    private String talneVia;
    private SVGAImageView honourFrame;
    /**
     * The raw icon JSON last parsed by loadCachedIcons; refreshIcons compares the stored value
     * against it to skip rebuilds when nothing changed.
     */
    private String lastIconJson;
    /**
     * Weak reference to the hosting activity, set in onViewCreated; get() is cast to Context and
     * yields null once the activity is collected.
     */
    protected WeakReference contextRef;
    private View editView;
    private ImageView vipPhotoFrame;
    private ImageView photoView;
    private TextView nicknameView;
    private View followMenu;
    private View fansMenu;
    private View closeFriendMenu;
    private TextView followCountText;
    private TextView fansCountText;
    private TextView friendCountText;
    public WrapContentGridLayoutManager iconLayoutManager;
    protected RecyclerView iconList;
    /**
     * The list returned by buildIcons; its positions are the indices used by task markers, the
     * click listener and the notification tip.
     */
    protected List<MyIcon> icons;
    protected IconAdapter iconAdapter;
    private RelativeLayout vipLayout;
    private TextView vipDescText;
    private TextView vipText;
    private TextView userIdText;
    private TextView signatureText;
    private ViewFlipper bannerFlipper;
    private int slideState;
    private String vipShowValue;
    /**
     * Set in onDestroy; network callbacks that arrive late check it before touching views.
     */
    private boolean isDestroyed = false;

    /**
     * Called right after initViews with the same root view, so subclasses can find and wire their
     * own views.
     */
    protected abstract void initExtraViews(View view);

    /**
     * Called last in bindUserInfo, only after the destroyed, null and sex checks pass, so the room
     * is never null here.
     */
    protected abstract void bindExtraInfo(ToUserRoomInfoResponse.ToUserRoom room);

    /**
     * Receives the cached server icons for the current sex, or null when none could be parsed, and
     * returns the list the grid shows; refreshUnopenedTip expects the notification entry fourth
     * from the end.
     */
    protected abstract List<MyIcon> buildIcons(List<MyIcon> list);

    /**
     * Finds the header views and wires their clicks, then builds the icon grid; contextRef must
     * already be set because buildIcons and the edit click read it.
     */
    protected void initViews(View view) {

        vipLayout = view.findViewById(R.id.rel_vip);
        honourFrame = view.findViewById(R.id.svg_frame);
        userIdText = view.findViewById(R.id.tv_id);
        vipLayout.setOnClickListener(this);
        vipDescText = view.findViewById(R.id.tv_VipDesc);
        vipText = view.findViewById(R.id.tvVip);
        bannerFlipper = view.findViewById(R.id.view_flipper);
        editView = view.findViewById(R.id.view_edit);
        signatureText = view.findViewById(R.id.tv_signature);
        editView.setOnClickListener(view1 -> startActivity(new Intent((Context) contextRef.get(), EditUserActivity.class)));
        vipPhotoFrame = view.findViewById(R.id.my_vip_photo_frame);
        photoView = view.findViewById(R.id.my_photo);
        photoView.setOnClickListener(this);
        nicknameView = view.findViewById(R.id.my_nickname);
        nicknameView.setOnClickListener(this);
        followCountText = view.findViewById(R.id.my_follow_text);
        fansCountText = view.findViewById(R.id.my_fans_text);
        friendCountText = view.findViewById(R.id.my_close_friend_text);
        closeFriendMenu = view.findViewById(R.id.my_close_friend_menu);
        followMenu = view.findViewById(R.id.my_follow_menu);
        fansMenu = view.findViewById(R.id.my_fans_menu);
        followMenu.setOnClickListener(this);
        fansMenu.setOnClickListener(this);
        closeFriendMenu.setOnClickListener(this);
        iconList = view.findViewById(R.id.my_list_view);
        iconLayoutManager = new WrapContentGridLayoutManager(3, GridLayoutManager.VERTICAL);
        iconList.setLayoutManager(iconLayoutManager);
        icons = buildIcons(loadCachedIcons());
        // The adapter gets the same list object as icons, so marker changes made on icons appear
        // after notifyDataSetChanged.
        iconAdapter = new IconAdapter(R.layout.view_my_item_icon_layout, icons);

        iconAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // An icon with an explicit Intent opens it directly; otherwise its uri type and
                // param go to JumpRouter.
                MyIcon icon = icons.get(i);
                if (icon.getIntent() != null) {
                    startActivity(icon.getIntent());
                } else {
                    JumpRouter.jumpByAction(new WeakReference<>((Context) contextRef.get()), icon.getUri_type(), icon.getUri_param());
                }
            }
        });
        bindAdapter(iconList, iconAdapter);
    }

    /**
     * Hook that subclasses may override to attach the grid adapter in another way.
     */
    protected void bindAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts three independent refreshes. The two requests complete asynchronously in either
     * order, while the notification tip updates at once against the current icon list.
     */
    public void refreshAll() {
        loadUserInfo();
        loadTasks();
        refreshUnopenedTip();
    }

    /**
     * Fetches which icon positions should show a red marker. Only a result code of 1 is applied,
     * and a failure shows a toast only while the activity reference is still alive.
     */
    private void loadTasks() {

        HashMap<String, String> params = AppUtils.getBaseParams();
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/task/light_v2"), requestParams, new BaseJsonHandler(
                TaskGetAllResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                if (contextRef != null && contextRef.get() != null) {
                    AppUtils.showToast(R.string.fail_to_net);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    TaskGetAllResponse taskGetAllResponse = ((TaskGetAllResponse) response);
                    updateTaskPoints(taskGetAllResponse.getData());
                }
            }
        });
    }

    /**
     * Posts the base params plus the device brand; a result of 1 with non-null data goes on to
     * bindUserInfo.
     */
    protected void loadUserInfo() {
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("buildBrand", android.os.Build.BRAND);
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/userinfo"), requestParams, new BaseJsonHandler(
                ToUserRoomInfoResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                if (contextRef != null && contextRef.get() != null) {
                    AppUtils.showToast(R.string.fail_to_net);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse toUserRoomInfoResponse = (ToUserRoomInfoResponse) response;
                    if (toUserRoomInfoResponse.getData() != null) {
                        bindUserInfo(toUserRoomInfoResponse.getData());
                    }
                }
            }
        });

    }

    /**
     * Requests the VIP subscription text lines. A result of 1 fills the banner, and any other
     * result shows the server message.
     */
    private void loadVipPrices() {
        HashMap<String, String> params = AppUtils.getBaseParams();
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/pay/vip_sub_price_list"),
                requestParams, new BaseJsonHandler(VipResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        VipResponse response1 = ((VipResponse) response);
                        if (response1 != null && response1.getResult() == 1) {
                            showVipBanners(response1);
                        } else {
                            AppUtils.showMessage(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Marks an icon when its index appears in the returned ids; for example, ids [0, 2] over five
     * icons sets the point on icons 0 and 2 and clears it on 1, 3 and 4. A null payload or id list
     * clears every marker, and exceptions are reported rather than thrown.
     */
    private void updateTaskPoints(TaskGetAllResponse.TaskLightData taskData) {
        List<Integer> ids = null;
        if (taskData != null) {
            ids = taskData.getIcon();
        }
        if (ids == null) {
            ids = new ArrayList<>();
        }
        try {
            if (this.icons != null && this.icons.size() > 0) {
                for (int i = 0; i < icons.size(); i++) {
                    // contains receives the autoboxed loop index, so the ids are matched against
                    // list positions.
                    if (ids.contains(i)) {
                        icons.get(i).setShowPoint(true);
                    } else {
                        icons.get(i).setShowPoint(false);
                    }
                }
            }
            iconAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger2.getInstance().report(e);
        }
    }

    private void bindUserInfo(ToUserRoomInfoResponse.ToUserRoom toUserRoom) {
        // The session is updated before the destroyed check, so it stays current even when the
        // view is gone.
        UserSession.getInstance().updateToUserRoom(toUserRoom);
        if (isDestroyed || toUserRoom == null) {
            return;
        }
        // If the sex differs from the logged-in user's, binding stops and the kick-out dialog
        // appears with a fixed message.
        if (UserLoginInfo.getInstance().getSex() != toUserRoom.getSex()) {
            NIMInitManager.getInstance().showKickOutDialog("登录已过期", contextRef);
            return;
        }
        UserLoginInfo.getInstance().setBindphone(toUserRoom.getBindphone());
        UserLoginInfo.getInstance().setEmail(toUserRoom.getEmail());
        UserLoginInfo.getInstance().setAppuser(toUserRoom.getAppuser());
        UserLoginInfo.getInstance().setIsPhonePwd(toUserRoom.getIsPhonePwd());
        UserLoginInfo.getInstance().setCardType(toUserRoom.getCardType());
        talneVia = toUserRoom.getTalnevia();
        if (!TextUtils.isEmpty(toUserRoom.getNickname())) {
            nicknameView.setText(toUserRoom.getNickname());
        }
        userIdText.setText(getString(R.string.user_id) + toUserRoom.getUid());
        signatureText.setText(toUserRoom.getIntro());
        followCountText.setText(String.valueOf(toUserRoom.getFollowCount()));
        fansCountText.setText(String.valueOf(toUserRoom.getFansCount()));
        friendCountText.setText(String.valueOf(toUserRoom.getFriendCount()));

        // The avatar loads on every bind, but login info is persisted through UserStore only when
        // the URL differs from the stored one, which avoids a write on each refresh.
        String url = toUserRoom.getTalnevia();
        if (!TextUtils.isEmpty(url)) {
            AppUtils.loadImage((Context) contextRef.get(), url, R.drawable.default_circle_bg, photoView);
            if (!url.equals(UserLoginInfo.getInstance().getTalnevia())) {
                UserLoginInfo.getInstance().setTalnevia(url);
                UserStore.getInstance().saveUser(UserLoginInfo.getInstance(), UserLoginInfo.getInstance().getOpenid());
            }
        }
        // A non-empty honour head plays as an SVGA frame over the photo; otherwise the animation
        // is cleared and the view removed from layout. The VIP photo frame is set invisible in
        // both branches.
        if (toUserRoom.getHonour() != null && !TextUtils.isEmpty(toUserRoom.getHonour().getHead())) {
            vipPhotoFrame.setVisibility(View.INVISIBLE);
            honourFrame.setVisibility(View.VISIBLE);
            AvatarLoader.loadSvga(getContext(), honourFrame, toUserRoom.getHonour().getHead());
        } else {
            vipPhotoFrame.setVisibility(View.INVISIBLE);
            honourFrame.clearAnimation();
            honourFrame.setVisibility(View.GONE);
        }

        bindExtraInfo(toUserRoom);

    }


    /**
     * The flipper is emptied first so that repeated calls from onResume don't stack duplicate
     * lines. A null or empty list hides the flipper and shows the static description; otherwise
     * one inflated row is added per entry.
     */
    private void showVipBanners(VipResponse response) {
        if (isDestroyed) {
            return;
        }
        List<VipResponse.VipDetailList> lists = response.getData().getVip_detail_list();
        if (bannerFlipper != null) {
            bannerFlipper.stopFlipping();
            bannerFlipper.removeAllViews();
        }
        if (lists == null || lists.size() == 0) {
            if (bannerFlipper != null) {
                bannerFlipper.setVisibility(View.GONE);
            }
            if (vipDescText != null) {
                vipDescText.setVisibility(View.VISIBLE);
            }
        } else {
            for (VipResponse.VipDetailList list : lists) {
                View view = getLayoutInflater().inflate(R.layout.widget_scroll_text_layout, null);
                TextView textView = view.findViewById(R.id.tvBanner);
                textView.setText(list.getText());
                bannerFlipper.addView(view);
            }
            bannerFlipper.setVisibility(View.VISIBLE);
            // Flips every 2500 ms, and starts only with at least two lines, since a single line
            // has nothing to rotate to.
            bannerFlipper.setFlipInterval(2500);
            if (bannerFlipper.getChildCount() > 1) {
                bannerFlipper.startFlipping();
            }
            vipDescText.setVisibility(View.GONE);
        }
    }

    @Override
    public void render() {

    }

    @Override
    public void onVisible() {
        // initialized and visible are inherited flags; requiring both keeps requests from firing
        // before the views exist.
        if (!initialized || !visible) {
            return;
        }
        refreshAll();
    }

    @Override
    protected void onInvisible() {
    }

    /**
     * Draws each icon from a local drawable when resId is positive, and otherwise from the icon
     * URL over a transparent placeholder. The marker view is shown only when isShowPoint is true.
     */
    private class IconAdapter extends BaseQuickAdapter<MyIcon, BaseViewHolder> {
        public IconAdapter(int layoutResId, @Nullable List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MyIcon item) {
            if (item.getResId() > 0) {
                ImageLoader.loadResImage((ImageView) helper.getView(R.id.my_item_icon), item.getResId(), true);
            } else {
                ImageLoader.loadImageWithPlaceholder((ImageView) helper.getView(R.id.my_item_icon), item.getIcon(), R.color.transparent);
            }
            helper.setText(R.id.my_item_icon_title, item.getTitle());
            if (item.getTips() != null) {
                helper.setText(R.id.my_item_icon_tips, item.getTips());
            } else {
                // An empty string rather than leaving the view untouched, so a recycled row
                // doesn't keep an earlier tip.
                helper.setText(R.id.my_item_icon_tips, "");
            }
            helper.setGone(R.id.my_item_icon_point, item.isShowPoint());
        }
    }

    /**
     * Handles the shared header clicks. The VIP entry opens at position 1, and ContactListActivity
     * gets a fans extra of "0" for close friends, "1" for follows and "2" for fans. Subclass ids
     * fall through to the default branch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_vip: {
                Intent intent = new Intent(getActivity(), VipActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);

            }
            break;

            case R.id.my_photo:
            case R.id.my_nickname:
                JumpRouter.openUserInfo((Context) contextRef.get(), UserLoginInfo.getInstance().getUid(), talneVia);
                break;
            case R.id.my_close_friend_menu: {
                Intent intent1 = new Intent(getActivity(), ContactListActivity.class);
                intent1.putExtra("fans", "0");
                startActivity(intent1);
            }
            break;
            case R.id.my_follow_menu: {
                Intent intent = new Intent(getActivity(), ContactListActivity.class);
                intent.putExtra("fans", "1");
                startActivity(intent);
            }
            break;
            case R.id.my_fans_menu:
                Intent intent2 = new Intent(getActivity(), ContactListActivity.class);
                intent2.putExtra("fans", "2");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the fragment destroyed so late callbacks skip their view work, and stops the
        // flipper from scheduling further flips.
        isDestroyed = true;
        if (bannerFlipper != null) {
            bannerFlipper.stopFlipping();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (bannerFlipper != null) {
                bannerFlipper.stopFlipping();
            }
            onInvisible();
        } else {
            // Restarts flipping only when banners are showing and there are at least two, matching
            // the rule in showVipBanners.
            if (bannerFlipper != null && bannerFlipper.getVisibility() == View.VISIBLE && bannerFlipper.getChildCount() > 1) {
                bannerFlipper.startFlipping();
            }
            markVisible();
            // Picks up icon JSON that changed while the fragment was hidden.
            refreshIcons();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When is_slide is 0, a non-empty stored honor_desc is shown; any other value hides it.
        // The VIP request that follows may change this visibility again when it returns.
        slideState = (int) UserLoginInfo.getInstance().getSpUtils().get("is_slide", 0);
        if (slideState == 0) {
            String str_desc = (String) UserLoginInfo.getInstance().getSpUtils().get("honor_desc", "");
            if (!TextUtils.isEmpty(str_desc)) {
                vipDescText.setVisibility(View.VISIBLE);
                vipDescText.setText(str_desc);
            }
        } else {
            vipDescText.setVisibility(View.GONE);
        }
        loadVipPrices();
        refreshIcons();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contextRef is set before initViews because buildIcons and the click handlers read it,
        // and refreshAll comes last because its callbacks write into the views.
        initialized = true;
        contextRef = new WeakReference<>(getActivity());
        vipShowValue = (String) UserLoginInfo.getInstance().getSpUtils().get("vip_show", "");
        initViews(view);
        initExtraViews(view);
        refreshAll();
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
        refreshAll();
    }

    /**
     * Reads the my_icon JSON and keeps it in lastIconJson. Returns the boy list when sex is 1 and
     * the girl list for any other value. A malformed string is reported and, like a null parse
     * result, returns null, which buildIcons has to accept.
     */
    private List<MyIcon> loadCachedIcons() {
        try {
            lastIconJson = (String) UserLoginInfo.getInstance().getSpUtils().get("my_icon", "");
            MyIcons myIcons = new Gson().fromJson(lastIconJson, MyIcons.class);
            if (myIcons != null) {
                int sex = UserLoginInfo.getInstance().getSex();
                if (sex == 1) {
                    return myIcons.getBoy();
                } else {
                    return myIcons.getGirl();
                }
            }
        } catch (JsonSyntaxException e) {
            Logger2.getInstance().report(e);
        }
        return null;
    }


    /**
     * Static entry point for refreshing the icon grid from elsewhere; it does nothing unless the
     * last instance is still alive, added and not hidden.
     */
    public static void refreshCurrent() {
        BaseMyFragment fragment = currentInstance == null ? null : (BaseMyFragment) currentInstance.get();
        if (fragment == null || !fragment.isAdded() || fragment.isHidden()) {
            return;
        }
        fragment.refreshIcons();
    }

    private void refreshIcons() {
        // Registering here makes the most recently resumed or unhidden instance the target of
        // refreshCurrent.
        currentInstance = new WeakReference<>(this);
        if (iconAdapter == null) {
            return;
        }
        try {
            String value = (String) UserLoginInfo.getInstance().getSpUtils().get("my_icon", "");
            // Rebuilds only when the stored JSON differs from the last parse; for an equal string
            // the grid and its markers stay as they are. The new list replaces icons so that
            // position lookups match the adapter.
            if (value == null || value.equals(lastIconJson)) {
                return;
            }
            List<MyIcon> items = buildIcons(loadCachedIcons());
            this.icons = items;
            iconAdapter.setNewData(items);
        } catch (Exception e) {
            Logger2.getInstance().report(e);
        }
    }

    /**
     * Relies on the notification entry sitting fourth from the end, which is where MyBoyFragment's
     * buildIcons puts it, first of four fixed items; with six cached icons it is at index 6 of
     * ten. Any exception, such as a list shorter than four, is reported.
     */
    private void refreshUnopenedTip() {
        //通知未开启提示
        try {
            MyIcon notifyIcon = this.icons.get(this.icons.size() - 4);
            if (!NotificationPermissionUtils.isNotificationEnabled((Context) this.contextRef.get())) {
                notifyIcon.setTips(AppUtils.getResString(R.string.unopened));
            } else {
                notifyIcon.setTips(null);
            }
            iconAdapter.notifyItemChanged(this.icons.size() - 4);
        } catch (Exception e) {
            Logger2.getInstance().report(e);
        }
    }
}
