/*
 * Binds moments and their comments into a multi-type RecyclerView list and runs the row actions:
 * like and unlike, swipe to follow, calls, translation, image preview, block, report and delete.
 * Item types 1 to 5 are moment rows that share one layout and differ in the media block; 6 and 7
 * are comment-section rows and 0 is an empty-state layout. Actions post to the server through
 * ApiClient, change the bound model on success and then notify the adapter, so the next convert
 * call redraws from the model. The options button routes back into confirmDelete, reportDynamic
 * and blockUser.
 */
package com.qy.viso.dynamic.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.dialog.BaseDialogFragment;
import com.qy.viso.base.view.LikeView;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.dynamic.DynamicComment;
import com.qy.viso.common.bean.dynamic.DynamicImg;
import com.qy.viso.common.bean.dynamic.TranslateModel;
import com.qy.viso.common.bean.http.TranslateResponse;
import com.qy.viso.common.constant.AppConstants;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.helper.picture.PictureLauncher;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.dynamic.activity.DynamicDetailActivity;
import com.qy.viso.find.view.DynamicTipDialogFragment;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.msg.session.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsEvents;
import callback.SessionCallbacks;
import density.DensityUtils;
import dialog.ReportDialog;
import lifecycle.ActivityStack;
import logging.Logger2;
import app.prefs.LoveClubPrefs;
import app.chat.JumpRouter;
import app.util.AppUtils;
import app.util.AvatarLoader;
import app.util.ImageLoader;
import app.util.OnlineStatusStyler;
import app.util.SentinelValues;
import app.util.StoragePaths;

/**
 * Like, follow and translation state are stored on the item models, not in the adapter, so a row
 * redrawn after a notify call reflects the server-confirmed model state.
 */
public class DynamicListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public enum DynamicSourceType {
        Detail, SweetList, FeedList, UserFeed
    }

    /**
     * Chooses how a tap on a moment opens the detail screen. Only FeedList opens it without
     * waiting for a result.
     */
    DynamicSourceType sourceType;
    /**
     * When true, other users' rows hide the follow strip and use the wide 50 dp call button, the
     * same look as an already-followed author.
     */
    private boolean isInFeedMode;
    private LayoutInflater inflater;
    /**
     * Zero means not yet computed. bindSingleImage fills both bounds on its first call and reuses
     * them for every later single image.
     */
    private int imageMaxWidth = 0;//单张图片的最大宽度
    private int imageMaxHeight = 0;//单张图片的最大高度
    Context context;
    SessionCallbacks.DynamicListener listener;

    public DynamicListAdapter(Context context, List data, DynamicSourceType sourceType, boolean isInFeedMode) {
        super(data);
        this.sourceType = sourceType;
        this.context = context;
        this.isInFeedMode = isInFeedMode;
        // Type 0 uses the empty layout. Types 1 to 5 share the moment layout and differ only in
        // what convert puts into the image container. Type 6 uses the comment-title layout and
        // type 7 a comment. convert binds only types 1 to 5 and 7, so types 0 and 6 show their
        // layouts as inflated.
        addItemType(0, R.layout.dynamic_list_item_empty);
        addItemType(1, R.layout.dynamic_list_item);
        addItemType(2, R.layout.dynamic_list_item);
        addItemType(3, R.layout.dynamic_list_item);
        addItemType(4, R.layout.dynamic_list_item);
        addItemType(5, R.layout.dynamic_list_item);
        addItemType(6, R.layout.dynamic_list_item_comment_title);
        addItemType(7, R.layout.dynamic_list_item_comment);
        inflater = LayoutInflater.from(context);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getItem(position);
                if (item instanceof Dynamic) {
                    Dynamic dynamic = (Dynamic) item;
                    int roomId = dynamic.getRoomId();
                    // A positive roomId means the author is live, so the tap opens the live room
                    // instead of the detail screen. Zero or negative ids go to the detail screen.
                    if (roomId <= 0) {
                        // Detail, SweetList and UserFeed (through default) open the detail screen
                        // for a result, so a delete or block done there comes back as RESULT_OK.
                        // FeedList opens it without a result.
                        switch (DynamicListAdapter.this.sourceType){
                            case Detail:
                                JumpRouter.openDynamicDetailForResult(0,dynamic,position);
                                break;
                            case SweetList:
                                JumpRouter.openDynamicDetailForResult(0,dynamic,position);
                                break;
                            case FeedList:
                                JumpRouter.openDynamicDetail(0,dynamic,position);
                                break;
                            default:
                                JumpRouter.openDynamicDetailForResult(0,dynamic,position);
                                break;
                        }
                    } else {
                        //正在直播，开启直播间
                        Activity activity = ActivityStack.getTopActivity();
                        // With no top activity, the tap on a live author does nothing.
                        if (activity != null) {
                            // The room id travels as a string, and the viewer joins as a
                            // non-owner.
                            Intent intent = new Intent(activity, LiveRoomActivity.class);
                            intent.putExtra("is-room-owner", false);
                            intent.putExtra("room-name", "Live");
                            intent.putExtra("room-id", String.valueOf(roomId));
                            activity.startActivity(intent);
                        }
                    }
                } else if (item instanceof DynamicComment) {
                    DynamicComment comment = (DynamicComment) item;
                    // Tapping a comment opens a private chat with its author. Empty uids and the
                    // user's own comments are skipped.
                    if (!TextUtils.isEmpty(comment.getUid())) {
                        if (!UserLoginInfo.getInstance().isSelf(comment.getUid())) {
                            SessionHelper.startSession(context, comment.getUid(), null, comment.getUname());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity dynamicItem) {
        // Holders are recycled across rows of the same type, which is why these bindings set
        // visibility in both branches of a condition rather than only when showing a view.
        switch (helper.getItemViewType()) {
            case 1://一张照片
            case 2://视频
            case 3://两张照片
            case 4://多张照片
            case 5: {//纯文字类型的
                Dynamic dynamic = (Dynamic) dynamicItem;
                SimpleDraweeView avatar = helper.getView(R.id.dynamic_list_item_photo);
                SVGAImageView svg_fram = helper.getView(R.id.svg_fram);
                ImageView vip_photo_frame = helper.getView(R.id.my_vip_photo_frame);
                TextView nameView = helper.getView(R.id.dynamic_list_item_name);
                ImageView ivManage = helper.getView(R.id.ivManage);
                ImageView ivGoldAgent = helper.getView(R.id.ivGoldAgent);
                OnlineStatusStyler.applyOnlineStatus(
                        helper.getView(R.id.vOnline),
                        helper.getView(R.id.tv_online),
                        dynamic.getOnline()
                );
                ((TextView) helper.getView(R.id.tv_age)).setText(dynamic.getAge());
                // Sex 1 gets the boy badge behind the age. Any other value, including 0, gets the
                // girl badge.
                if (dynamic.getSex() == 1){
                    helper.getView(R.id.tv_age).setBackgroundResource(R.drawable.user_sex_boy);
                }else {
                    helper.getView(R.id.tv_age).setBackgroundResource(R.drawable.user_sex_girl);
                }
                if (dynamic.getIsManage() == 1){
                    ivManage.setVisibility(View.VISIBLE);
                }else {
                    ivManage.setVisibility(View.GONE);
                }
                if (dynamic.getIsGoldAgent() == 1){
                    ivGoldAgent.setVisibility(View.VISIBLE);
                }else {
                    ivGoldAgent.setVisibility(View.GONE);
                }
                TextView loction = helper.getView(R.id.tv_loction);
                if (TextUtils.isEmpty(dynamic.getLocation())){
                    loction.setVisibility(View.GONE);
                }else {
                    loction.setVisibility(View.VISIBLE);
                    loction.setText(dynamic.getLocation());
                }
                ((TextView) helper.getView(R.id.tv_level)).setText(dynamic.getLevel() + "");
                ImageLoader.loadAvatar(avatar, dynamic.getTalnevia());
                vip_photo_frame.setVisibility(TextUtils.isEmpty(dynamic.getVip_type()) ? View.GONE : View.VISIBLE);
                // A honour head URL ending in StoragePaths.svgaDir is drawn as an animated frame,
                // and the static frame is hidden. Any other URL goes into the static frame through
                // Glide. With no head, both frames are hidden. These branches decide the final
                // visibility of the static frame.
                if (dynamic.getHonour() != null && !TextUtils.isEmpty(dynamic.getHonour().getHead())) {
                    if (dynamic.getHonour().getHead().endsWith(StoragePaths.svgaDir)) {
                        vip_photo_frame.setVisibility(View.GONE);
                        AvatarLoader.loadFrame(mContext, svg_fram, dynamic.getHonour().getHead());
                    } else {
                        vip_photo_frame.setVisibility(View.VISIBLE);
                        svg_fram.setVisibility(View.GONE);
                        Glide.with(mContext).load(dynamic.getHonour().getHead()).into(vip_photo_frame);
                    }
                } else {
                    vip_photo_frame.setVisibility(View.GONE);
                    svg_fram.setVisibility(View.GONE);
                }
                nameView.setText(dynamic.getUname());
                // Tapping the avatar or name opens the author's profile. The uid string is parsed
                // with Integer.valueOf, which throws NumberFormatException for a uid that is not a
                // decimal integer.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(dynamic.getUid())) {
                            JumpRouter.openUserInfo(context,Integer.valueOf(dynamic.getUid()),dynamic.getTalnevia());
                        }
                    }
                };
                avatar.setOnClickListener(listener);
                nameView.setOnClickListener(listener);
                String text = dynamic.getContent();
                TextView contentView = helper.getView(R.id.dynamic_list_item_content);
                TextView translateView = helper.getView(R.id.dynamic_list_item_translate);
                View swipeView = helper.getView(R.id.dynamic_list_item_follow);
                View videoView = helper.getView(R.id.fragment_feed_item_video);
                TextView privateView = helper.getView(R.id.dynamic_list_item_private);
                // Own moments show the visibility label instead of the follow strip and call
                // button, and get no translate toggle. Visible 2 shows no label, 0 the
                // close-friends label and 1 the myself-only label.
                if (UserLoginInfo.getInstance().isSelf(dynamic.getUid())) {
                    swipeView.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    if (dynamic.getVisible() == 2) {
                        privateView.setVisibility(View.GONE);
                    } else if (dynamic.getVisible() == 0) {
                        privateView.setText(AppUtils.getString(R.string.close_friends_only));
                        privateView.setVisibility(View.VISIBLE);
                    } else if (dynamic.getVisible() == 1) {
                        privateView.setText(AppUtils.getString(R.string.myself_only));
                        privateView.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(text)) {
                        contentView.setText(text);
                        contentView.setVisibility(View.VISIBLE);
                    } else {
                        contentView.setVisibility(View.GONE);
                    }
                    translateView.setVisibility(View.GONE);
                } else {
                    privateView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    // For feed mode or an already-followed author (noticeflg 1), the strip keeps
                    // its space as INVISIBLE, and the call button widens to 50 dp with all corners
                    // rounded. Otherwise the strip's alpha and offset are reset, undoing a swipe
                    // animation left on a recycled view, and the button is 40 dp with only its
                    // right corners rounded.
                    if (isInFeedMode || dynamic.getNoticeflg() == 1) {
                        //Feed 或 已关注
                        swipeView.setVisibility(View.INVISIBLE);
                        videoView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_rect_corners_50_all));
                        ViewGroup.LayoutParams params = videoView.getLayoutParams();
                        params.width = DensityUtils.dp2px(mContext, 50);
                        videoView.setLayoutParams(params);
                    } else {
                        swipeView.setVisibility(View.VISIBLE);
                        swipeView.setAlpha(1f);
                        swipeView.setTranslationX(0);
                        videoView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_rect_corners_50_right));
                        ViewGroup.LayoutParams params = videoView.getLayoutParams();
                        params.width = DensityUtils.dp2px(mContext, 40);
                        videoView.setLayoutParams(params);
                    }
                    // LoveClubPrefs.isOtherUserVideoAuth() picks both the icon and the call type. When
                    // true the button places an audio call; when false it places a video call.
                    helper.setImageResource(R.id.fragment_feed_item_video,LoveClubPrefs.isOtherUserVideoAuth()?R.mipmap.ic_chat_phone:R.drawable.ic_record);
                    // Tapping the strip animates it away, and the follow request is sent when that
                    // animation ends.
                    swipeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            playSwipeAnimation(swipeView, videoView, dynamic);
                        }
                    });
                    videoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dynamic != null) {
                                if(LoveClubPrefs.isOtherUserVideoAuth()){
                                    AnalyticsEvents.logLabelEvent("analy_chart_audio",UserLoginInfo.getInstance().getSex()+"_track_"+ AppConstants.UserInfoTrackingType.FEEDVIDEOBTN.getValue());
                                    SessionHelper.startCall(mContext, "" + dynamic.getUid(),null, dynamic.getUname(), AgoraAVChatType.AUDIO);
                                }else{
                                    AnalyticsEvents.logLabelEvent("analy_chart_video",UserLoginInfo.getInstance().getSex()+"_track_"+ AppConstants.UserInfoTrackingType.FEEDVIDEOBTN.getValue());
                                    SessionHelper.startCall(mContext, "" + dynamic.getUid(),null, dynamic.getUname(), AgoraAVChatType.VIDEO);
                                }
                            }
                        }
                    });
                    // With clicked false, toggleTranslation only draws the current original or
                    // translated state and attaches the click handler for the translate button.
                    if (!TextUtils.isEmpty(text)) {
                        contentView.setVisibility(View.VISIBLE);
                        translateView.setVisibility(View.VISIBLE);
                        toggleTranslation(helper.getAdapterPosition(), contentView, translateView, dynamic,false);
                    } else {
                        contentView.setVisibility(View.GONE);
                        translateView.setVisibility(View.GONE);
                    }
                }
                FrameLayout imagesView = helper.getView(R.id.dynamic_list_item_img_parent);
                //付费动态
                TextView paynum = (TextView)helper.getView(R.id.paynum);
                // gold is a string, and a value above 0 marks a paid moment that shows paynum
                // followed by the pay-people label. An empty gold hides the label; a non-numeric
                // gold also hides it, through the catch.
                try {
                    if (!TextUtils.isEmpty(dynamic.getGold())
                            && Integer.parseInt(dynamic.getGold()) > 0) {
                        paynum.setVisibility(View.VISIBLE);
                        paynum.setText(dynamic.getPaynum()+""+ mContext.getResources().getString(R.string.dynamic_public_pay_people));
                    } else {
                        paynum.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    paynum.setVisibility(View.GONE);
                }
                // Type 5 is text only. Type 2 binds the video cover through bindSingleImage, and
                // type 1 binds the first image, so it expects imgs to hold at least one entry.
                // Types 3 and 4 bind the two-image and grid layouts.
                switch (helper.getItemViewType()) {
                    case 5:
                        imagesView.setVisibility(View.GONE);
                        break;
                    case 2:
                        bindSingleImage(imagesView, true, dynamic.getVideo(), dynamic, helper.getAdapterPosition());
                        break;
                    case 1:
                        bindSingleImage(imagesView, false, dynamic.getImgs().get(0), dynamic, helper.getAdapterPosition());
                        break;
                    case 3:
                        bindTwoImages(imagesView, dynamic.getImgs(), dynamic, helper.getAdapterPosition());
                        break;
                    case 4:
                        bindNineImages(imagesView, dynamic.getImgs(), dynamic, helper.getAdapterPosition());
                        break;
                }
                // Counts of zero show as empty text rather than 0.
                helper.setText(R.id.dynamic_list_item_love_num, dynamic.getZannum() == 0 ? "" : "" + dynamic.getZannum());
                helper.setText(R.id.dynamic_list_item_gift_num, dynamic.getGiftnum() == 0 ? "" : "" + dynamic.getGiftnum());
                helper.setText(R.id.dynamic_list_item_msg_num, dynamic.getCommentnum() == 0 ? "" : "" + dynamic.getCommentnum());
                // Gift and comment taps go through the base adapter's child-click callback, so
                // they reach whatever OnItemChildClickListener the owning screen registers.
                helper.addOnClickListener(R.id.dynamic_list_item_gift_parent);
                helper.addOnClickListener(R.id.dynamic_list_item_msg_parent);
                ImageView like = helper.getView(R.id.dynamic_list_item_love);
                LikeView likeView = helper.getView(R.id.dynamic_list_item_love_anim);
                if (dynamic.getZanflg() == 1) {
                    like.setImageResource(R.drawable.dynamic_item_love_click);
                } else {
                    like.setImageResource(R.drawable.dynamic_item_love);
                }
                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A rapid second tap is dropped, so one press sends at most one like or
                        // unlike.
                        if (DoubleUtils.isFastDoubleClick()) {
                            return;
                        }
                        if (UserLoginInfo.getInstance().isSelf(dynamic.getUid())) {
                            AppUtils.showToastRes(R.string.does_not_support_likes);
                            return;
                        }
                        // An already-liked moment sends an unlike and waits for the server before
                        // redrawing. The like path below updates the icon at once and reverts it
                        // only if the request fails.
                        if (dynamic.getZanflg() == 1) {
                            unlikeDynamic(dynamic, helper.getAdapterPosition());
                        } else {
                            //点赞后发一条私信通知动态的主人
                            dynamic.setIszan(true);
                            // A like also sends the author a custom private message with push
                            // disabled. A failed send only logs and toasts and does not undo the
                            // like. Error code 7101 gets the blocked-chat toast; every other
                            // failure gets the unstable-network toast.
                            IMMessage notification = MessageContentHelper.createCustomDynamicCommentMessage(dynamic.getUid(), SessionTypeEnum.P2P, AppUtils.getString(R.string.liked_your_moment),dynamic);
                            CustomMessageConfig config = new CustomMessageConfig();
                            config.enablePush = false;
                            notification.setConfig(config);
                            NIMClient.getService(MsgService.class).sendMessage(notification, false).setCallback(new RequestCallback() {
                                public void handleSuccess(Void param) {
                                    Logger2.getInstance().info("onSuccess:");
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    Logger2.getInstance().error(throwable);
                                    AppUtils.showToastRes(R.string.network_unstable);
                                }

                                @Override
                                public void onFailed(int errorCode) {
                                    Logger2.getInstance().error("onFailed:" + errorCode);
                                    if(errorCode==7101){
                                        AppUtils.showToastRes(R.string.blocked_cannot_chat);
                                    }else{
                                        AppUtils.showToastRes(R.string.network_unstable);
                                    }
                                }
                                @Override
                                public void onSuccess(Object param) {
                                    handleSuccess((Void) param);
                                }
                            });

                            // The LikeView is set unchecked without animation and then toggled, so
                            // every like tap starts its toggle from the same unchecked state.
                            likeView.setCheckedWithoutAnimator(false);
                            like.setImageResource(R.drawable.dynamic_item_love_click);
                            playLikeAnimation(like);
                            likeDynamic(dynamic, like, helper.getAdapterPosition());
                            likeView.toggle();
                        }
                    }
                });
                // The options button carries this row's dynamic and holder into
                // DynamicOptionsClickListener.
                helper.getView(R.id.dynamic_list_item_options).setOnClickListener(new DynamicOptionsClickListener(this, dynamic, helper));
                break;
            }
            case 7: {
                DynamicComment comment = (DynamicComment) dynamicItem;
                ImageLoader.loadAvatar(helper.getView(R.id.dynamic_list_item_photo), comment.getTalnevia());
                helper.setText(R.id.dynamic_list_item_comment_name, comment.getUname());
                TextView levelView = helper.getView(R.id.dynamic_list_item_comment_level);
                AppUtils.setSexAndLevel(levelView, comment.getSex(), comment.getLevel());
                helper.setText(R.id.dynamic_list_item_comment_time, comment.getCtime());
                TextView contentView = helper.getView(R.id.dynamic_list_item_comment_content);
                SimpleDraweeView dynamic_list_item_comment_gift_icon = helper.getView(R.id.dynamic_list_item_comment_gift_icon);
                TextView translateView = helper.getView(R.id.dynamic_list_item_comment_translate);
                if (comment.getType() != null) {
                    // A type ending in "gift" renders a pink gift line with the gift icon and no
                    // translation; giftid must parse as an integer to build the icon URL. Other
                    // types render plain text, and translation is offered only for other users'
                    // comments.
                    if (comment.getType().endsWith("gift")) {
                        dynamic_list_item_comment_gift_icon.setVisibility(View.VISIBLE);
                        translateView.setVisibility(View.GONE);
                        contentView.setTextColor(context.getResources().getColor(R.color.color_ff3473));
                        contentView.setText(AppUtils.getString(R.string.give_you) + "“" + comment.getGiftname() + "” X" + comment.getGiftnum());
                        ImageLoader.loadImageWithPlaceholder(dynamic_list_item_comment_gift_icon, ApiDomains.getGiftImageUrl(Integer.valueOf(comment.getGiftid())), R.color.transparent);
                    } else {
                        dynamic_list_item_comment_gift_icon.setVisibility(View.GONE);
                        contentView.setTextColor(context.getResources().getColor(R.color.black));
                        toggleTranslation(helper.getAdapterPosition(), contentView, translateView, comment,false);
                        if (!UserLoginInfo.getInstance().isSelf(comment.getUid())) {
                            translateView.setVisibility(View.VISIBLE);
                        } else {
                            translateView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Posts an unlike. On result 1 it clears zanflg, lowers zannum by one but not below zero (0
     * stays 0), and rebinds the row at the position captured when it was bound. The icon is not
     * changed before the reply, so a failure leaves the liked state showing.
     */
    private void unlikeDynamic(Dynamic dynamic, int adapterPosition) {
        HashMap map = AppUtils.createParams();
        map.put("dynamic_id", dynamic.getDynamic_id());
        ApiClient.post(ApiDomains.buildApiUrl("/feed/social/unzan"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse rsp) {
                if (rsp.getResult() == 1) {
                    dynamic.setZanflg(0);
                    dynamic.setZannum(dynamic.getZannum() - 1 >= 0 ? dynamic.getZannum() - 1 : 0);
                    DynamicListAdapter.this.notifyItemChanged(adapterPosition);
                } else {
                    AppUtils.showToast(rsp.getMsg());
                }
            }
        });
    }

    /**
     * Confirms the like already shown on screen. Result 1 sets zanflg, adds one to zannum and
     * rebinds the row. A network failure or any other result puts the unliked icon back, while
     * zanflg and zannum stay unchanged.
     */
    private void likeDynamic(Dynamic dynamic, ImageView likeView, int adapterPosition) {
        HashMap map = AppUtils.createParams();
        map.put("dynamic_id", dynamic.getDynamic_id());
        ApiClient.post(ApiDomains.buildApiUrl("/feed/social/zan"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                AppUtils.showToastRes(R.string.fail_to_net);
                likeView.setImageResource(R.drawable.dynamic_item_love);
            }

            @Override
            public void onSuccess(HttpBaseResponse rsp) {
                if (rsp.getResult() == 1) {
                    dynamic.setZanflg(1);
                    dynamic.setZannum(dynamic.getZannum() + 1);
                    DynamicListAdapter.this.notifyItemChanged(adapterPosition);
                } else {
                    AppUtils.showToast(rsp.getMsg());
                    likeView.setImageResource(R.drawable.dynamic_item_love);
                }
            }
        });
    }

    /**
     * Grows the view from zero to full size on both axes over 700 ms.
     */
    private void playLikeAnimation(View likeView) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                likeView,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        ).setDuration(700);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Shows the delete confirmation. Cancel only dismisses. OK hands the position and dynamic to
     * DeleteDynamicClickListener, and the dialog stays open until the server confirms.
     */
    final void confirmDelete(int position, Dynamic dynamic) {
        //确认是否要删除
        final DefaultDialog dialog = new DefaultDialog(context);
        dialog.setMessage(AppUtils.getString(R.string.sure_delete_this_moment));
        dialog.setNegativeButton(AppUtils.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(AppUtils.getString(R.string.ok3), new DeleteDynamicClickListener(this, dynamic, dialog, position));
        dialog.show();
    }

    /**
     * The report dialog receives only the moment id.
     */
    final void reportDynamic(String dynamic_id) {
        new ReportDialog(context, dynamic_id).show();
    }

    /**
     * Asks before hiding an author and posts their uid as tuid to the block endpoint. On result 1
     * the server message is shown. On the detail screen, that screen finishes with type 2 so its
     * opener can drop the moment. Elsewhere, every Dynamic by that author is removed from this
     * list. Any other outcome leaves the dialog open.
     */
    final void blockUser(Dynamic dynamic) {
        final DefaultDialog dialog = new DefaultDialog(context);
        dialog.setMessage(AppUtils.getString(R.string.dont_watch_it_moment));
        dialog.setNegativeButton(AppUtils.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(AppUtils.getString(R.string.ok3), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap map = AppUtils.createParams();
                map.put("tuid", dynamic.getUid());
                ApiClient.post(ApiDomains.buildApiUrl("/feed/users/black"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse rsp) {
                        if (rsp.getResult() == 1) {
                            AppUtils.showToast(rsp.getMsg());
                            Activity topActivity = ActivityStack.getTopActivity();
                            if (topActivity.getClass().equals(DynamicDetailActivity.class)) {
                                Intent intent = new Intent();
                                intent.putExtra("type", 2);
                                intent.putExtra("dynamic", dynamic);
                                topActivity.setResult(Activity.RESULT_OK, intent);
                                topActivity.finish();
                            } else {
                                List<MultiItemEntity> data = DynamicListAdapter.this.getData();
                                int index = -1;
                                // The loop walks from the end, so removing data[i] never shifts an
                                // index still to be visited. For example, removing items 4 and 1
                                // from six leaves items 0, 2, 3 and 5. index only records that
                                // something was removed, which triggers one full refresh.
                                for (int i = data.size() - 1; i >= 0; i--) {
                                    MultiItemEntity dataItem = data.get(i);
                                    if (dataItem instanceof Dynamic) {
                                        Dynamic d2 = (Dynamic) dataItem;
                                        if (dynamic.getUid().equals(d2.getUid())) {
                                            data.remove(i);
                                            index = i;
                                        }
                                    }
                                }
                                if (index >= 0) {
                                    DynamicListAdapter.this.notifyDataSetChanged();
                                }
                            }
                            dialog.dismiss();
                        } else {
                            AppUtils.showToast(rsp.getMsg());
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Runs only on a visible strip, so a tap after it has gone does nothing. Over 300 ms with
     * linear timing, the strip slides right by 75% of the call button's current width while fading
     * to half opacity; a 120 px button moves it 90 px. Meanwhile the button's left edge moves left
     * by up to 10 dp.
     */
    void playSwipeAnimation(View childView, View parentView, Dynamic dynamic) {
        if (childView.getVisibility() != View.VISIBLE) {
            return;
        }
        Animator childAnimator = ObjectAnimator.ofPropertyValuesHolder(
                childView,
                PropertyValuesHolder.ofFloat("translationX", 0, parentView.getWidth() * 0.75f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f)
        );
        childAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resetting the strip at the start means an animation always begins from the rest
                // position, even on a recycled view.
                childView.setAlpha(1);
                childView.setTranslationX(0);
                childView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The follow request goes out when the animation ends, and the strip then stays
                // INVISIBLE until a rebind.
                followUser(dynamic);
                childView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        Log.d("TEst", "first:" + childView.getWidth());
        // left is read once, so each frame offsets from the original edge instead of compounding.
        // The edge is moved with layout() rather than layout params, so the next layout pass or
        // rebind decides the final size.
        int left = parentView.getLeft();
        ValueAnimator parentAnimator = ValueAnimator.ofInt(0, DensityUtils.dp2px(mContext, 10));
        // The button switches to all-round corners as it widens, matching the followed look that
        // convert applies on rebind.
        parentView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_rect_corners_50_all));
        parentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                parentView.layout(left - value, parentView.getTop(), parentView.getRight(), parentView.getBottom());
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300).setInterpolator(new LinearInterpolator());
        set.playTogether(childAnimator, parentAnimator);
        set.start();
    }

    /**
     * Posts follow_uid. On result 1 it sets noticeflg 1 on this moment and on every listed moment
     * with the same uid, then redraws the whole list so all of that author's rows switch to the
     * followed layout. A failure only toasts, and the strip stays hidden by the animation.
     */
    private void followUser(Dynamic dynamic) {
        HashMap maps = AppUtils.createParams();
        maps.put("follow_uid", dynamic.getUid());
        ApiClient.post(ApiDomains.buildApiUrl("/live/fans/follow"), new RequestParams(maps), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse rsp) {
                if (rsp.getResult() == 1) {
                    AppUtils.showToast(AppUtils.getString(R.string.follow_success));
                    //关注动作成功后，更改关注的状态
                    dynamic.setNoticeflg(1);
                    List<MultiItemEntity> data = getData();
                    for (MultiItemEntity item : data) {
                        if (item instanceof Dynamic) {
                            Dynamic d = (Dynamic) item;
                            if (d.getUid().equals(dynamic.getUid())) {
                                d.setNoticeflg(1);
                            }
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    AppUtils.showToast(rsp.getMsg());
                }
            }
        });
    }

    /**
     * Inflates the two-image layout into the container on first use. Holders are recycled per view
     * type, so a container that already has a child already holds this layout. Exactly two images
     * fill both slots; any other count hides the container.
     */
    private void bindTwoImages(FrameLayout parentView, List<DynamicImg> imgs, Dynamic dynamic, int position) {
        if (parentView.getChildCount() == 0) {
            View view = inflater.inflate(R.layout.dynamic_list_item_image_two, null, false);
            parentView.addView(view);
        }
        ImageView view1 = parentView.findViewById(R.id.dynamic_list_item_image_two_img1);
        ImageView view2 = parentView.findViewById(R.id.dynamic_list_item_image_two_img2);
        if (imgs != null && imgs.size() == 2) {
            parentView.setVisibility(View.VISIBLE);
            // When is_show is not 1, images load through AppUtils.loadImage with the default
            // placeholder, and a tap opens the tip dialog with show_msg instead of the preview.
            // With is_show 1, a tap previews the tapped image at index 0 or 1.
            if (dynamic.getIs_show() != 1) {
                AppUtils.loadImage(mContext, imgs.get(0).getUrl(), R.drawable.default_img_bg, view1);
                AppUtils.loadImage(mContext, imgs.get(1).getUrl(), R.drawable.default_img_bg, view2);
            } else {
                ImageLoader.loadDefaultImage(view1, imgs.get(0).getUrl());
                ImageLoader.loadDefaultImage(view2, imgs.get(1).getUrl());
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamic.getIs_show() != 1) {
                        if (TextUtils.isEmpty(dynamic.getShow_msg())) {
                            dynamic.setShow_msg("\u67e5\u770b");
                        }
                        // The tip dialog is shown only when the top activity is a
                        // FragmentActivity; otherwise the tap does nothing.
                        BaseDialogFragment dialog = DynamicTipDialogFragment.Companion.newInstance(dynamic.getShow_msg(),dynamic,position);
                        Activity activity = ActivityStack.getTopActivity();
                        if (activity instanceof FragmentActivity) {
                            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                        }
                    } else {
                        if (v.getId() == R.id.dynamic_list_item_image_two_img1) {
                            openImagePreview(imgs, 0, false);
                        } else {
                            openImagePreview(imgs, 1, false);
                        }
                    }
                }
            };
            view1.setOnClickListener(listener);
            view2.setOnClickListener(listener);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out three or more images in a 3-column grid of nine fixed views; fewer than three hides
     * the container. Only the first nine images get a cell, but any tap previews the whole list
     * starting from that cell's index.
     */
    private void bindNineImages(FrameLayout parentView, List<DynamicImg> imgs, Dynamic dynamic, int position) {
        if (parentView.getChildCount() == 0) {
            View view = inflater.inflate(R.layout.dynamic_list_item_image_more, null, false);
            parentView.addView(view);
        }
        SimpleDraweeView[] views = new SimpleDraweeView[9];
        views[0] = parentView.findViewById(R.id.dynamic_list_item_image_img1);
        views[1] = parentView.findViewById(R.id.dynamic_list_item_image_img2);
        views[2] = parentView.findViewById(R.id.dynamic_list_item_image_img3);
        views[3] = parentView.findViewById(R.id.dynamic_list_item_image_img4);
        views[4] = parentView.findViewById(R.id.dynamic_list_item_image_img5);
        views[5] = parentView.findViewById(R.id.dynamic_list_item_image_img6);
        views[6] = parentView.findViewById(R.id.dynamic_list_item_image_img7);
        views[7] = parentView.findViewById(R.id.dynamic_list_item_image_img8);
        views[8] = parentView.findViewById(R.id.dynamic_list_item_image_img9);
        if (imgs != null && imgs.size() > 2) {
            int size = imgs.size();
            // row is the number of grid rows in use. Size 5 gives (4/3)+1 = 2, so slot 5 becomes
            // INVISIBLE to keep the second row's spacing and slots 6 to 8 become GONE. Size 3
            // gives one row, so slots 3 to 8 are hidden.
            int row = (size - 1) / 3 + 1;
            for (int i = 0; i < 9; i++) {
                if (i < size) {
                    views[i].setVisibility(View.VISIBLE);
                    // A null dynamic loads images the same way as is_show 1.
                    if (dynamic == null || dynamic.getIs_show() == 1) {
                        ImageLoader.loadDefaultImage(views[i], imgs.get(i).getUrl());
                    } else {
                        AppUtils.loadImage(mContext, imgs.get(i).getUrl(), R.drawable.default_img_bg, views[i]);
                    }
                    // A final copy of i, so each cell's handler previews its own image.
                    final int index = i;
                    views[i].setOnClickListener((view) -> {
                        if (dynamic.getIs_show() != 1) {
                            if (TextUtils.isEmpty(dynamic.getShow_msg())) {
                                dynamic.setShow_msg("\u67e5\u770b");
                            }
                            BaseDialogFragment dialog = DynamicTipDialogFragment.Companion.newInstance(dynamic.getShow_msg(),dynamic,position);
                            Activity activity = ActivityStack.getTopActivity();
                            if (activity instanceof FragmentActivity) {
                                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                            }
                        } else {
                            openImagePreview(imgs, index, false);
                        }
                    });
                } else {
                    if (i < row * 3) {
                        views[i].setVisibility(View.INVISIBLE);
                    } else {
                        views[i].setVisibility(View.GONE);
                    }
                }
            }
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求翻译内容
     *
     * @param position 在列表中属于第几位
     * @param src      原始内容
     * @param result   保存翻译结果的数据模型
     */
    private void translateContent(int position, String src, TranslateModel result) {
        //正在翻译中，不重复请求
        if (result.isTranslating()) {
            return;
        }
        // The flag is set before the request and cleared on every outcome. The guard above
        // therefore drops taps while a request is in flight and allows a retry after a failure.
        result.setTranslating(true);

        Map params = AppUtils.createParams();
        params.put("input", src);
        // target_uid is the current user's uid, not the author's.
        params.put("target_uid", "" + UserLoginInfo.getInstance().getUid());

        ApiClient.post(ApiDomains.buildApiUrl("/v1-1/im/msg_trans"), new RequestParams(params), new BaseJsonHandler(TranslateResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                result.setTranslating(false);
                notifyItemChanged(position);
                AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse respInfo) {
                TranslateResponse resp = (TranslateResponse) respInfo;
                // Only result 1 with a non-null output is stored. The translation is then shown at
                // once by setting showTransContent and rebinding the captured position, which also
                // replaces the loading label set by toggleTranslation.
                if (resp.getResult() == 1 && resp.getData() != null && resp.getData().getOutput() != null) {
                    result.setTranslate_content(resp.getData().getOutput());
                    result.setShowTransContent(true);
                    result.setTranslating(false);
                    notifyItemChanged(position);
                } else {
                    result.setTranslating(false);
                    notifyItemChanged(position);
                    AppUtils.showToast(resp.getMsg());
                }
            }
        });
    }


    /**
     * 设置查看全文/查看原文 监听
     *
     * @param position      在列表中属于第几位
     * @param contentView   显示内容的控件
     * @param translateView 翻译按钮
     * @param result        带翻译结果的数据模型
     * @param clicked       是否由点击翻译按钮触发
     */
    private void toggleTranslation(int position, TextView contentView, TextView translateView, TranslateModel result,boolean clicked) {
        String src;
        // The source text comes from the concrete model, so callers pass only a Dynamic or a
        // DynamicComment.
        if (result instanceof Dynamic) {
            src = ((Dynamic) result).getContent();
        } else {
            src = ((DynamicComment) result).getContent();
        }
        boolean doTranslate = result.isShowTransContent();
        String translated = result.getTranslate_content();
        // On bind, the translation is shown only when showTransContent is set and a translation is
        // cached; otherwise the original is shown. A click handler is installed that re-enters
        // with clicked true.
        if(!clicked){
            if (doTranslate && !TextUtils.isEmpty(translated)) {
                contentView.setText(translated);
                translateView.setText(AppUtils.getString(R.string.view_original));
            } else {
                contentView.setText(src);
                translateView.setText(AppUtils.getString(R.string.translation_full_text));
            }
            translateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleTranslation(position, contentView, translateView, result,true);
                }
            });
        }else{
            // A click has three outcomes. A cached translation is shown with no request; with no
            // cache, the loading label is shown and a request is made; a view already showing the
            // translation reverts to the original. The cache survives reverting, so translating
            // again costs no request.
            if (!doTranslate) {
                if (!TextUtils.isEmpty(translated)) {
                    contentView.setText(translated);
                    result.setShowTransContent(true);
                    translateView.setText(AppUtils.getString(R.string.view_original));
                } else {
                    translateView.setText(AppUtils.getString(R.string.loading));
                    translateContent(position, src, result);
                }
            } else {
                translateView.setText(AppUtils.getString(R.string.translation_full_text));
                result.setShowTransContent(false);
                contentView.setText(src);
            }
        }
    }

    /**
     * A video plays the first item's URL. Images become LocalMedia entries, with url2 as the path
     * and url as the compress path, and are previewed from index. A null or empty list does
     * nothing.
     */
    private void openImagePreview(List<DynamicImg> imgs, int index, boolean isVideo) {
        if (imgs == null || imgs.size() == 0) {
            return;
        }
        if (isVideo) {
            DynamicImg img = imgs.get(0);
            PictureLauncher.openVideoPlayer(context, img.getUrl());
        } else {
            List<LocalMedia> previewList = new ArrayList<>();
            for (DynamicImg img : imgs) {
                LocalMedia media = new LocalMedia();
                media.setWidth(img.getWidth());
                media.setHeight(img.getHeight());
                media.setPath(img.getUrl2());
                media.setCompressPath(img.getUrl());
                previewList.add(media);
            }
            PictureLauncher.openExternalPreview2(ActivityStack.getTopActivity(), index, previewList);
        }
    }

    /**
     * 设置图片的宽高
     */
    private void bindSingleImage(FrameLayout parentView, boolean isVideo, DynamicImg video, Dynamic dynamic, int position) {
        // The layout is inflated once per container, and recycled holders of types 1 and 2 reuse
        // it. A null item hides the image and the play icon and skips the rest.
        if (parentView.getChildCount() == 0) {
            //第一次设置
            View view = inflater.inflate(R.layout.dynamic_list_item_image_single, null, false);
            parentView.addView(view);
        }
        ImageView img = parentView.findViewById(R.id.dynamic_list_item_image_single_img);
        ImageView videoPlay = parentView.findViewById(R.id.dynamic_list_item_image_single_play);
        if (video == null) {
            img.setVisibility(View.GONE);
            videoPlay.setVisibility(View.GONE);
            return;
        }
        img.setVisibility(View.VISIBLE);
        // The base box is square, with a side equal to half of SentinelValues.unsetD minus 40 dp.
        // imageMaxWidth is SentinelValues.unsetD minus 30 dp, and imageMaxHeight is 224/168 (4:3)
        // of the side; both bounds are cached on the first call.
        int singleWdith = (int) ((SentinelValues.unsetD - ScreenUtil.dip2px(40)) / 2f);
        if (imageMaxWidth == 0) {
            imageMaxWidth = (int) (SentinelValues.unsetD - ScreenUtil.dip2px(30));
            imageMaxHeight = singleWdith * 224 / 168;
        }
        int width = video.getWidth();
        int height = video.getHeight();
        int singleHeight = singleWdith;
        // A landscape image stretches the width by its aspect ratio, and a portrait image
        // stretches the height, each up to its cap. With a 300 px side and a 400 px height cap,
        // 1600x900 gives width 533 before the width cap, and 900x1600 gives height 533, capped to
        // 400. Equal sides stay square. A zero height with a positive width makes the ratio
        // infinite, which casts to Integer.MAX_VALUE and is then capped.
        if (width > height) {
            //宽比高要多，那么放大后的宽，应该比设置的宽还要宽
            int expandWidth = (int) (singleWdith * ((float) width / (float) height));
            singleWdith = expandWidth >= imageMaxWidth ? imageMaxWidth : expandWidth;
        } else if (width < height) {
            //宽比高要少，那么放大后的高，应该比设置的高还要高
            singleHeight = (int) (singleWdith * ((float) height / (float) width));
            singleHeight = singleHeight >= imageMaxHeight ? imageMaxHeight : singleHeight;
        }
        ViewGroup.LayoutParams imgParams = img.getLayoutParams();
        imgParams.width = singleWdith;
        imgParams.height = singleHeight;
        img.setLayoutParams(imgParams);
        //开始设置照片或者视频
        if (isVideo) {
            String movie = video.getPost();
            videoPlay.setVisibility(View.VISIBLE);
            ImageLoader.loadDefaultImage(img, movie);
        } else {
            String movie = video.getUrl();
            videoPlay.setVisibility(View.GONE);
            if (dynamic.getIs_show() != 1) {
                AppUtils.loadImage(mContext, movie, R.drawable.default_img_bg, img);
            } else {
                ImageLoader.loadDefaultImage(img, movie);
            }
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked image (is_show not 1) opens the tip dialog, with a default message when
                // show_msg is empty. A video always plays, and an unlocked image opens a preview
                // of itself alone.
                if (dynamic.getIs_show() != 1 && !isVideo) {
                    if (TextUtils.isEmpty(dynamic.getShow_msg())) {
                        dynamic.setShow_msg("\u5f00\u901a\u663e\u793a\u4ed8\u8d39");
                    }
                    BaseDialogFragment dialog = DynamicTipDialogFragment.Companion.newInstance(dynamic.getShow_msg(),dynamic,position);
                    Activity activity = ActivityStack.getTopActivity();
                    if (activity instanceof FragmentActivity) {
                        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                    }
                } else {
                    List<DynamicImg> imgs = new ArrayList<>();
                    imgs.add(video);
                    openImagePreview(imgs, 0, isVideo);
                }
            }
        });
    }

    @Override
    public void addData(MultiItemEntity node) {
        // Keeps comments grouped after a leading entry. A comment added when the list is empty or
        // ends in a non-comment is preceded by a new blank DynamicComment, and both are added in
        // one call. Once the last item is a comment, later comments are appended directly.
        if (node instanceof DynamicComment) {
            int size = getData().size();
            if (size > 0 && getData().get(size - 1) instanceof DynamicComment) {
                //最后一项已是评论，直接追加
                super.addData(node);
            } else {
                List<MultiItemEntity> nodes = new ArrayList<>();
                nodes.add(new DynamicComment());
                nodes.add(node);
                addData(nodes);
            }
        } else {
            super.addData(node);
        }
    }

    public void setListener(SessionCallbacks.DynamicListener listener) {
        this.listener = listener;
    }
}
