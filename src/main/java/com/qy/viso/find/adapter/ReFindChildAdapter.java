/*
 * Binds recommended users to a two-type list: type 0 is a user card and type 1 is a banner
 * carousel built from the item's getTabs. The public homeMode flag swaps the type 0 layout for a
 * compact host card bound by bindHomeHost, and makes banner rows span every column of a staggered
 * grid. In the regular card, the action area depends on the logged-in user's sex: sex 2 gets the
 * one-key send and chat buttons through bindChatLayer, and other values get a call coupon through
 * attachCouponAnimation. Both helpers may store an attach listener in itemView's tag, which
 * convert removes before the next bind so recycled rows do not pile up listeners.
 */
package com.qy.viso.find.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.viso.base.view.TagTextView;
import com.qy.viso.base.view.banner.BannerView;
import com.qy.viso.common.bean.Banner;
import com.qy.viso.common.bean.RecommendUser;
import com.qy.viso.common.bean.Skill;
import com.qy.viso.common.bean.UserLoginInfo;

import app.analytics.AnalyticsEvents;
import app.chat.JumpRouter;
import app.util.AppUtils;
import app.util.AvatarLoader;
import app.util.ImageLoader;
import app.util.OnlineStatusStyler;
import app.util.StoragePaths;
import app.util.DensityUtil;

import io.agora.vlive.ui.components.VoiceIndicateGifView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReFindChildAdapter extends BaseMultiItemQuickAdapter<RecommendUser, BaseViewHolder> {

    /**
     * Built lazily by getColorPaint and shared by every row that resets the send button's layer to
     * full color.
     */
    private Paint colorPaint;
    private Paint grayPaint;
    /**
     * onCreateDefViewHolder reads this when a holder is created, while convert and
     * onViewAttachedToWindow read it on every bind and attach. The layout a holder gets is fixed
     * by the value it had at creation.
     */
    public boolean homeMode = false;

    public ReFindChildAdapter(List<RecommendUser> data) {
        super(data);
        // BaseMultiItemQuickAdapter picks the layout from each item's type value: 0 is the user
        // card and 1 is the banner row.
        addItemType(0, R.layout.item_wallt_item);
        addItemType(1, R.layout.fragment_find_item_banner);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Full span stretches the banner across all columns. The instanceof check leaves rows
        // under other layout managers untouched.
        if (homeMode && holder.getItemViewType() == 1) {
            android.view.ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 gets the home host layout; banner rows keep the layout registered in the
        // constructor.
        if (homeMode && viewType == 0) {
            return createBaseViewHolder(parent, R.layout.item_home_online_host);
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void convert(final BaseViewHolder holder, RecommendUser item) {
        switch (holder.getItemViewType()) {
            case 0:
                // In home mode the break ends case 0 here, so none of the regular card binding
                // below runs.
                if (homeMode) {
                    bindHomeHost(holder, item);
                    break;
                }
                ImageLoader.loadAvatar((ImageView)holder.getView(R.id.fragment_find_item_talnevia), item.getTalnevia_webp());
                ImageView vipframe = (ImageView) holder.getView(R.id.my_vip_photo_frame);
                final SVGAImageView svga = (SVGAImageView) holder.getView(R.id.svg_photo_frame);

                FrameLayout.LayoutParams face_lp = (FrameLayout.LayoutParams) holder.getView(R.id.fragment_find_item_talnevia).getLayoutParams();

                // With an honour head frame the avatar shrinks to 65dp to sit inside the frame;
                // without one it takes the full 75dp.
                if (item.getHonour() != null && !TextUtils.isEmpty(item.getHonour().getHead())) {
                    face_lp.width = DensityUtil.dpToPx(mContext, 65);
                    face_lp.height = DensityUtil.dpToPx(mContext, 65);
                    // A path ending with the SVGA directory is played as an animation; anything
                    // else is loaded as a still image with Glide.
                    if (item.getHonour().getHead().endsWith(StoragePaths.svgaDir)) {
                        vipframe.setVisibility(View.GONE);
                        svga.setVisibility(View.VISIBLE);
                        AvatarLoader.loadSvgaAvatar(mContext, svga, item.getHonour().getHead());
                    } else {
                        vipframe.setVisibility(View.VISIBLE);
                        // The holder may be recycled from a row that was playing an SVGA frame, so
                        // its animation is cleared before it is hidden.
                        svga.clearAnimation();
                        svga.setVisibility(View.GONE);
                        Glide.with(mContext).load(item.getHonour().getHead()).into(vipframe);
                    }
                } else {
                    vipframe.setVisibility(View.GONE);
                    svga.setVisibility(View.GONE);
                    face_lp.width = DensityUtil.dpToPx(mContext, 75);
                    face_lp.height = DensityUtil.dpToPx(mContext, 75);
                }

                TextView name = (TextView) holder.getView(R.id.user_name);
                TextView tv_age = holder.getView(R.id.tv_age);
                TextView tv_level = holder.getView(R.id.tv_level);
                TextView tv_location = holder.getView(R.id.tv_location);
                TextView tv_signature = holder.getView(R.id.tv_signature);
                View vdiv = holder.getView(R.id.vdiv);
                View live_indicator = holder.getView(R.id.live_indicator);
                holder.getView(R.id.tv_join_party);
                boolean isLive = item.isLive();
                live_indicator.setVisibility(isLive ? View.VISIBLE : View.GONE);
                if (isLive) {
                    VoiceIndicateGifView voiceIndicateGifView = (VoiceIndicateGifView) holder.getView(R.id.voice_indicator);
                    voiceIndicateGifView.start();
                }
                TextView tvVerification = holder.getView(R.id.tv_Verification);
                if (item.getIsVerfy() == 1) {
                    tvVerification.setVisibility(View.VISIBLE);
                    tvVerification.setText(R.string.talnevia_reality);
                } else {
                    tvVerification.setVisibility(View.GONE);
                }
                View vonline = holder.getView(R.id.vOnline);
                TextView tv_online = (TextView) holder.getView(R.id.tv_online);
                OnlineStatusStyler.applyOnlineStatus(vonline, tv_online, item.getOnline());
                final TextView sex = (TextView) holder.getView(R.id.tv_sex);
                // Sex 1 shows the man label; any other value, including 0, shows the woman label.
                if (item.getSex() == 1) {
                    sex.setText(sex.getContext().getString(R.string.man));
                } else {
                    sex.setText(sex.getContext().getString(R.string.woman));
                }
                name.setText(item.getNickname());
                // Level 0 hides the badge; any other value is shown as plain text.
                if (item.getLevel() == 0) {
                    tv_level.setVisibility(View.GONE);
                } else {
                    tv_level.setVisibility(View.VISIBLE);
                    tv_level.setText(item.getLevel() + "");
                }
                if (!TextUtils.isEmpty(item.getAge())) {
                    tv_age.setText(item.getAge());
                }
                LinearLayout lin_tag = (LinearLayout) holder.getView(R.id.lin_tag);
                ImageView ivManage = holder.getView(R.id.ivManage);
                ImageView ivGoldAgent = holder.getView(R.id.ivGoldAgent);
                ImageView ivStarHost = holder.getView(R.id.ivStarHost);
                int isManage = item.getIsManage();
                int isGoldAgent = item.getIsGoldAgent();
                boolean isStarHost = item.isStarHostUser();
                // The tag row is shown when at least one of the three badges below is visible.
                lin_tag.setVisibility((isManage == 1 || isGoldAgent == 1 || isStarHost) ? View.VISIBLE : View.GONE);
                if (isManage == 1) {
                    ivManage.setVisibility(View.VISIBLE);
                } else {
                    ivManage.setVisibility(View.GONE);
                }
                if (isGoldAgent == 1) {
                    ivGoldAgent.setVisibility(View.VISIBLE);
                } else {
                    ivGoldAgent.setVisibility(View.GONE);
                }
                ivStarHost.setVisibility(isStarHost ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(item.getIntro())) {
                    tv_signature.setVisibility(View.GONE);
                } else {
                    tv_signature.setVisibility(View.VISIBLE);
                    tv_signature.setText(item.getIntro());
                }
                // The divider is only needed beside a location, so both hide together.
                if (TextUtils.isEmpty(item.getLocation())) {
                    tv_location.setVisibility(View.GONE);
                    vdiv.setVisibility(View.GONE);
                } else {
                    vdiv.setVisibility(View.VISIBLE);
                    tv_location.setVisibility(View.VISIBLE);
                    tv_location.setText(item.getLocation());
                }
                TextView tvage = (TextView) holder.getView(R.id.info_age);
                if (!TextUtils.isEmpty(item.getAge())) {
                    // Age must be a numeric string here, because parseInt throws
                    // NumberFormatException on anything else.
                    AppUtils.applyAgeStyle(tvage, item.getSex(), Integer.parseInt(item.getAge()));
                }
                ImageView flag = (ImageView) holder.getView(R.id.info_flag);
                TextView loc = (TextView) holder.getView(R.id.tv_loc);
                // Without a flag URL the text location is shown in its place, even when that text
                // is empty.
                if (TextUtils.isEmpty(item.getFlag())) {
                    flag.setVisibility(View.GONE);
                    loc.setVisibility(View.VISIBLE);
                    loc.setText(item.getLocation());
                } else {
                    flag.setVisibility(View.VISIBLE);
                    loc.setVisibility(View.GONE);
                    ImageLoader.loadDefaultImage(flag, item.getFlag());
                }
                LinearLayout tips = holder.getView(R.id.lin_skill);
                // Recycled holders still carry the previous user's tags, so they are cleared
                // before refilling.
                tips.removeAllViews();
                if (item.getSkill() != null) {
                    tips.setVisibility(View.VISIBLE);
                    int count = 0;
                    // At most three skills are shown. With five skills, the first tag gets 0 as
                    // its third argument and the next two get 8, and the loop stops when count
                    // reaches 3.
                    for (Skill skill : item.getSkill()) {
                        if (count >= 3) {
                            break;
                        }
                        if (item.getSex() == 1) {
                            tips.addView(new TagTextView(mContext, skill.getGirl_name(), tips.getChildCount() > 0 ? 8 : 0));
                        } else {
                            tips.addView(new TagTextView(mContext, skill.getName(), tips.getChildCount() > 0 ? 8 : 0));
                        }
                        count++;
                    }
                } else {
                    tips.setVisibility(View.GONE);
                }

                // The tag holds the attach listener from the previous bind of this holder.
                // Removing it stops an old listener from replaying the animation for a different
                // user.
                if (holder.itemView.getTag() != null) {
                    holder.itemView.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) holder.itemView.getTag());
                }
                // setGone with false hides a view and true shows it. chat_along is shown only when
                // the user has no room and isTalked is "1".
                if(UserLoginInfo.getInstance().getSex() == 2){
                    holder.setGone(R.id.coupon_layout, false)
                            .addOnClickListener(R.id.iv_onekey_send)
                            .addOnClickListener(R.id.coupon_layout)
                            .addOnClickListener(R.id.chat_along)
                            .addOnClickListener(R.id.fragment_find_item_talnevia)
                            .setGone(R.id.iv_onekey_send, true)
                            .setGone(R.id.chat_along,item.getRoom() == null && "1".equals(item.getIsTalked()))
                            .setGone(R.id.tv_join_party, false);
                    // This runs after the chain above, so any click listener it clears on
                    // iv_onekey_send overrides the one addOnClickListener just set.
                    bindChatLayer(holder, item);
                }else{
                    // onlyVideo 0 gives the video call title and the hello background; any other
                    // value gives the audio call title and the circle background.
                    holder.setText(R.id.call_coupon_title, item.getOnlyVideo() == 0 ? mContext.getResources().getString(R.string.input_panel_video_call) : mContext.getResources().getString(R.string.input_panel_audio_call))
                            .setGone(R.id.iv_onekey_send, false)
                            .setGone(R.id.coupon_layout, true)
                            .setBackgroundRes(R.id.coupon_layout, item.getOnlyVideo() == 0 ? R.drawable.btn_bg_hello_selector : R.drawable.btn_circle_bg_selector)
                            .addOnClickListener(R.id.coupon_layout)
                            .addOnClickListener(R.id.iv_onekey_send)
                            .addOnClickListener(R.id.fragment_find_item_talnevia)
                            .setGone(R.id.tv_join_party, false);
                    attachCouponAnimation(holder);
                }
                break;
            case 1:

                List<Banner> banners = item.getTabs();
                final BannerView bannerView = holder.getView(R.id.fragment_find_item_banner);
                // A new factory is set on every bind. Each banner image logs an analytics event
                // with the user's sex and routes through JumpRouter, holding the context only
                // weakly.
                bannerView.setBannerFactory(new BannerView.BannerViewFactory() {
                    public View createView(final Banner banner, int position, ViewGroup parent) {
                        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(bannerView.getContext()).inflate(R.layout.banner_item_image_view, null);
                        ImageLoader.loadDefaultImage(imageView, banner.getImgUrl());
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsEvents.logLabelEvent("analy_find_check_banner", UserLoginInfo.getInstance().getSex() + "");
                                JumpRouter.jumpFromBanner(new WeakReference<Context>(bannerView.getContext()), banner, banner.getType());
                            }
                        });
                        return imageView;
                    }

                    @Override
                    public View create(Object item, int position, ViewGroup parent) {
                        // BannerView passes items untyped, so they are cast back to Banner and
                        // built by createView.
                        return createView((Banner) item, position, parent);
                    }
                });
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
                bannerView.setDataList(banners);
                bannerView.start();
                // The existing params object is changed in place: 15dp left and right, 6dp top and
                // bottom.
                layoutParams.setMargins(ScreenUtil.dip2px(15), ScreenUtil.dip2px(6), ScreenUtil.dip2px(15), ScreenUtil.dip2px(6));
                break;
        }
    }

    /**
     * Binds the compact home host card used when homeMode is on, with avatar, name, verified icon,
     * flag, location, level, online status and call button.
     */
    private void bindHomeHost(BaseViewHolder holder, RecommendUser item) {
        ImageView avatar = holder.getView(R.id.home_host_avatar);
        // Uses talnevia and falls back to talnevia_webp when talnevia is empty.
        String avatarUrl = !TextUtils.isEmpty(item.getTalnevia()) ? item.getTalnevia() : item.getTalnevia_webp();
        ImageLoader.loadDefaultImage(avatar, avatarUrl);
        TextView name = holder.getView(R.id.home_host_name);
        name.setText(item.getNickname());
        // A resource id of 0 removes the end drawable, so unverified hosts show no icon even in a
        // recycled holder.
        name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.getIsVerfy() == 1 ? R.drawable.ic_home2_verified : 0, 0);

        ImageView flag = holder.getView(R.id.home_host_flag);
        boolean hasFlag = !TextUtils.isEmpty(item.getFlag());
        flag.setVisibility(hasFlag ? View.VISIBLE : View.GONE);
        if (hasFlag) {
            ImageLoader.loadDefaultImage(flag, item.getFlag());
        }

        TextView location = holder.getView(R.id.home_host_location);
        // The null check avoids passing null to setText; the next line hides the view for both
        // null and empty.
        location.setText(item.getLocation() == null ? "" : item.getLocation());
        location.setVisibility(TextUtils.isEmpty(item.getLocation()) ? View.GONE : View.VISIBLE);
        // The location row stays visible when either the flag or the text has something to show.
        holder.setGone(R.id.home_host_location_layout, hasFlag || !TextUtils.isEmpty(item.getLocation()));

        TextView level = holder.getView(R.id.home_host_level);
        level.setVisibility(item.getLevel() > 0 ? View.VISIBLE : View.GONE);
        if (item.getLevel() > 0) {
            level.setText(String.valueOf(item.getLevel()));
            AppUtils.applyLevelStyle(level, 2, item.getLevel());
        }

        int status = item.getOnline();
        // The status row is shown only for values 0 to 4. Value 4 gets its own dot drawable and
        // text-only styling, and every other value goes through applyOnlineStatus.
        holder.setGone(R.id.home_host_status_layout, status >= 0 && status <= 4);
        View statusDot = holder.getView(R.id.home_host_status_dot);
        TextView statusText = holder.getView(R.id.home_host_status);
        if (status == 4) {
            statusDot.setBackgroundResource(R.drawable.shape_rect_corners_18ff86);
            OnlineStatusStyler.applyStatusTextVisible(statusText, status);
        } else {
            OnlineStatusStyler.applyOnlineStatus(statusDot, statusText, status);
        }
        boolean female = UserLoginInfo.getInstance().getSex() == 1;
        // The call button is shown, and its clicks routed to the adapter, only when the logged-in
        // user's sex is 1.
        holder.setGone(R.id.home_host_call, female);
        if (female) {
            holder.addOnClickListener(R.id.home_host_call);
        }
    }

    /**
     * Saturation 0 renders the layer in grayscale. bindChatLayer uses it when isTalked is "2".
     */
    private Paint getGrayPaint() {
        if (grayPaint == null) {
            grayPaint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0f);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            grayPaint.setColorFilter(f);
        }

        return grayPaint;
    }

    /**
     * Saturation 1 leaves colors unchanged. It replaces a gray layer left on a recycled send
     * button.
     */
    private Paint getColorPaint() {
        if (colorPaint == null) {
            colorPaint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(1f);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            colorPaint.setColorFilter(f);
        }

        return colorPaint;
    }

    /**
     * Plays anim_small_tobig on the coupon button each time the row is attached to the window. The
     * listener is saved in the tag so convert can remove it on the next bind.
     */
    private void attachCouponAnimation(final BaseViewHolder holder) {
        View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if(holder.getView(R.id.coupon_layout) != null) {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_small_tobig);
                    holder.getView(R.id.coupon_layout).startAnimation(animation);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        };

        holder.itemView.addOnAttachStateChangeListener(attachListener);
        holder.itemView.setTag(attachListener);
    }


    /**
     * Styles the one-key send button from isTalked. "0" keeps full color and replays the grow
     * animation on every attach; "2" grays the button and removes its click listener; any other
     * value keeps full color without animation.
     */
    private void bindChatLayer(final BaseViewHolder holder, RecommendUser item) {

        View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if(holder.getView(R.id.iv_onekey_send) != null) {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_small_tobig);
                    holder.getView(R.id.iv_onekey_send).startAnimation(animation);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        };

        if ("0".equals(item.getIsTalked())) {
            holder.getView(R.id.iv_onekey_send).setLayerType(View.LAYER_TYPE_HARDWARE, getColorPaint());
            holder.itemView.addOnAttachStateChangeListener(attachListener);
            holder.itemView.setTag(attachListener);
        } else if ("2".equals(item.getIsTalked())) {
            holder.getView(R.id.iv_onekey_send).setLayerType(View.LAYER_TYPE_HARDWARE, getGrayPaint());
            holder.getView(R.id.iv_onekey_send).setOnClickListener(null);
            // Setting the tag to null when no listener was added keeps the next bind from trying
            // to remove a listener that is no longer attached.
            holder.itemView.setTag(null);
        } else {
            holder.getView(R.id.iv_onekey_send).setLayerType(View.LAYER_TYPE_HARDWARE, getColorPaint());
            holder.itemView.setTag(null);
        }
    }
}
