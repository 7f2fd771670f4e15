/*
 * Binds recommended-user rows and banner rows into one RecyclerView list through
 * BaseMultiItemQuickAdapter, which picks a layout from each item's type. User rows fill avatar,
 * profile text, badges and a randomly chosen intro, and set up the video-call and chat buttons.
 * Banner rows feed the item's tab list to a BannerView that builds one clickable image per banner.
 * Views are recycled, so every bind resets visibility and clears dynamic children rather than
 * relying on earlier state.
 */
package com.qy.viso.find.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.view.TagTextView;
import com.qy.viso.base.view.banner.BannerView;
import com.qy.viso.common.bean.Banner;
import com.qy.viso.common.bean.RecommendUser;
import com.qy.viso.common.bean.Skill;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.AppConstants;
import com.qy.viso.msg.session.SessionHelper;

import io.agora.vlive.ui.components.VoiceIndicateGifView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.analytics.AnalyticsEvents;
import app.chat.JumpRouter;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.RandomUtils;

public class FindChildAdapter extends BaseMultiItemQuickAdapter<RecommendUser, BaseViewHolder> {

    /**
     * Registers the layout for each item type; types 1 and 2 share the banner layout.
     */
    public FindChildAdapter(List<RecommendUser> list) {
        super(list);
        addItemType(0, R.layout.fragment_find_item);
        addItemType(1, R.layout.fragment_find_item_banner);
        addItemType(2, R.layout.fragment_find_item_banner);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendUser user) {
        int type = helper.getItemViewType();
        switch (type) {
            case 0:
                ImageView imgTalnevia = helper.getView(R.id.fragment_find_item_talnevia);
                ImageLoader.loadAvatar(imgTalnevia, user.getTalnevia_webp());

                helper.setText(R.id.fragment_find_item_nickname, user.getNickname());
                helper.setText(R.id.fragment_find_item_position, user.getLocation());
                helper.setText(R.id.fragment_find_item_age, user.getAge());
                View ageView = helper.getView(R.id.fragment_find_item_age);

                // The level label is shown and filled only when sex is 1; for any other value it
                // is hidden.
                if (user.getSex() == 1) {
                    helper.setGone(R.id.fragment_find_item_level, true);
                    ageView.setBackgroundResource(R.drawable.user_sex_boy);

                    TextView tvLevel = helper.getView(R.id.fragment_find_item_level);
                    AppUtils.setLevelText(tvLevel, 1, user.getLevel());
                } else {
                    ageView.setBackgroundResource(R.drawable.user_sex_girl);
                    helper.setGone(R.id.fragment_find_item_level, false);
                }

                // Lists the intro kinds this user can show: 1 (free-text intro) always, 2 (trade
                // name) only when that name is non-empty, 3 (skill tags) only when skills exist.
                List<Integer> integers = new ArrayList<>();
                integers.add(1);

                if (user.getTrade() != null && !TextUtils.isEmpty(user.getTrade().getName())) {
                    integers.add(2);
                }

                if (user.getSkill() != null && user.getSkill().size() > 0) {
                    integers.add(3);
                }

                LinearLayout llContainer = helper.getView(R.id.ll_intro_container);
                // A recycled row may still hold skill tags from an earlier user, so the container
                // is emptied before any new tags are added.
                llContainer.removeAllViewsInLayout();
                final TextView introTv = helper.getView(R.id.fragment_find_item_intro);
                ImageView ivVideo = helper.getView(R.id.iv_video_chat);
                // The listener is set again on every bind so the click uses this row's user, not
                // the user the view was bound to before.
                ivVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user != null) {
                            AnalyticsEvents.logLabelEvent("analy_chart_video", UserLoginInfo.getInstance().getSex() + "_track_" + AppConstants.UserInfoTrackingType.VIDEOBTN.getValue());

                            SessionHelper.startSession(mContext, user.getUid() + "", null, user.getNickname(), AgoraAVChatType.VIDEO);
                        }
                    }
                });

                // pick one of the available intro kinds at random
                int position = integers.get(RandomUtils.randomInt(integers.size()));
                // Caps the skill tags at two: with skills [a, b, c], only a and b are added before
                // the loop breaks.
                int count = 0;
                // Picks from the candidate list by index, so the random value must fall in
                // 0..size-1. Example: trade set and two skills gives [1, 2, 3]; an index of 2
                // picks 3 and shows tags instead of text.
                switch (position) {
                    case 1:
                        introTv.setVisibility(View.VISIBLE);
                        llContainer.setVisibility(View.GONE);
                        introTv.setText(user.getIntro() + "");
                        break;
                    case 2:
                        introTv.setText(user.getTrade().getName() + "");
                        introTv.setVisibility(View.VISIBLE);
                        llContainer.setVisibility(View.GONE);
                        break;
                    case 3:
                    // Case 3 is only offered when skills exist, so the loop below gets a non-empty
                    // list on that path.
                    default:
                        introTv.setVisibility(View.GONE);
                        llContainer.setVisibility(View.VISIBLE);
                        List<Skill> skills = user.getSkill();
                        for (Skill skill : skills) {
                            if (count >= 2) {
                                break;
                            }

                            TagTextView tag = null;
                            int sex = user.getSex();
                            // When sex is 1, each tag uses the skill's girl_name text; otherwise
                            // it uses name. The first tag gets 0 as its last argument and each
                            // later tag gets 6.
                            if (sex == 1) {
                                tag = new TagTextView(mContext, skill.getGirl_name(), llContainer.getChildCount() > 0 ? 6 : 0);
                            } else {
                                tag = new TagTextView(mContext, skill.getName(), llContainer.getChildCount() > 0 ? 6 : 0);
                            }

                            llContainer.addView(tag);
                            count++;
                        }
                        break;
                }

                // setGone shows the view when its flag is true, so the verified badge appears only
                // when isVerfy is 1.
                helper.setGone(R.id.fragment_find_item_auth, (user.getIsVerfy() == 1));
                // 是否是明星主播
                helper.setGone(R.id.ivStarHost, user.isStarHostUser());

                View onlineView = helper.getView(R.id.fragment_find_item_online);

                if (user.getOnline() == 1) {
                    onlineView.setVisibility(View.VISIBLE);
                } else {
                    onlineView.setVisibility(View.GONE);
                }

                // Rows whose user has a room show the live indicator and join-party label, and
                // start the voice animation below.
                helper.setGone(R.id.live_indicator, user.getRoom() != null)
                        .setGone(R.id.tv_join_party, user.getRoom() != null);
                if (user.getRoom() != null) {
                    VoiceIndicateGifView voiceIndicateGifView = helper.getView(R.id.voice_indicator);
                    voiceIndicateGifView.start();
                }

                // If the row view carries an attach-state listener in its tag, it is detached so
                // the recycled view stops running the earlier binding's listener; the tag must
                // hold such a listener or the cast fails.
                if (helper.itemView.getTag() != null) {
                    helper.itemView.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) helper.itemView.getTag());
                }

                // Button rules: with a room, both chat buttons are hidden and join-party shows;
                // without one, isTalked "1" shows chat_along and hides one-key send, and any other
                // value does the reverse. Clicks go to the adapter's child-click listener.
                helper.addOnClickListener(R.id.iv_onekey_send)
                        .addOnClickListener(R.id.chat_along)
                        .setGone(R.id.iv_onekey_send, user.getRoom() != null ? false : ("1".equals(user.getIsTalked()) ? false : true))
                        .setGone(R.id.chat_along, user.getRoom() != null ? false : ("1".equals(user.getIsTalked())))
                        .setGone(R.id.tv_join_party, user.getRoom() != null);
                break;
            case 1:
                List<Banner> tabs = user.getTabs();
                BannerView bannerView = helper.getView(R.id.fragment_find_item_banner);
                // The factory builds one image view per banner. A click logs the user's sex and
                // routes through JumpRouter, using the banner's own type to choose the target.
                bannerView.setBannerFactory(new BannerView.BannerViewFactory<Banner>() {
                    @Override
                    public View create(final Banner banner, int position, ViewGroup viewGroup) {
                        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(bannerView.getContext()).inflate(R.layout.banner_item_image_view, null);
                        ImageLoader.loadDefaultImage(imageView, banner.getImgUrl());
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsEvents.logLabelEvent("analy_find_check_banner", "" + UserLoginInfo.getInstance().getSex());

                                WeakReference<Context> context = new WeakReference<>(bannerView.getContext());
                                JumpRouter.jumpFromBanner(context, banner, banner.getType());
                            }
                        });
                        return imageView;
                    }
                });
                // The params are cast to FrameLayout's type, so the banner must sit in a
                // FrameLayout. setMargins changes this params object in place, giving 15dp sides
                // and 6dp top and bottom.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
                bannerView.setDataList(tabs);
                bannerView.start();
                lp.setMargins(ScreenUtil.dip2px(15), ScreenUtil.dip2px(6),
                        ScreenUtil.dip2px(15), ScreenUtil.dip2px(6));
                break;
        }
    }
}
