/*
 * Shows a swipeable stack of waiting users fetched page by page from the server, with a video or
 * image preview, an optional voice intro, a follow button and a call or standby action.
 * onViewCreated creates the list and RechargeHelper, then initViews starts the first load, then
 * setupRecyclerView builds the adapter and swipe controller around that same list. The top card is
 * the last element of waitList; binding, the call button and page changes all rely on that. When
 * every card is swiped away, the next page is requested. Users whose sex value is 1 call the top
 * card through a permission check and RechargeHelper, whose result goes to CallResultListener;
 * everyone else enters standby.
 */
package app.home2;

import com.yanzhenjie.permission.AndPermission;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYVideoView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.SkillBean;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.WaitResponse;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.adapter.CardViewHolder;
import com.qy.viso.find.adapter.UniversalRecyclerAdapter;
import com.qy.viso.find.adapter.WaitSkillAdapter;
import com.qy.viso.find.custom.CustomRvLayoutManager;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.main.bean.EventisVideoCouponNUMChange;
import com.qy.viso.main.fragment.BaseFragment;
import com.qy.viso.me.activity.UserInfoActivity;
import com.qy.viso.view.RippleImageView;
import com.wang.avi.AVLoadingIndicatorView;

import fa.DialogFactory;
import ui.LoadingDialog;

import io.agora.rtc.video.VideoCanvas;
import io.agora.vlive.AgoraContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.OnlineStatusStyler;

import prefs.SpUtils;

import org.greenrobot.eventbus.ThreadMode;

import app.card.CardInitializer;
import wa.VideoCardController;

import call.CallManager;

import app.analytics.AnalyticsEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ui.DisplayHelper;

public class WaitFragment extends BaseFragment implements OnClickListener {
    private static final String TAG = "e0";
    private RecyclerView recyclerView;
    private RippleImageView ripple;
    private LinearLayout emptyLayout;

    /**
     * applyWaitList refills this same instance in place rather than assigning a new list, because
     * the adapter and VideoCardController were both handed this reference.
     */
    private List waitList;
    private VideoCardController cardHelper;
    private ItemTouchHelper snapHelper;
    private RecyclerView.LayoutManager layoutManager;
    private UniversalRecyclerAdapter adapter;
    private ScrollView emptyScrollView;
    private Animator animator;
    private TextView stateText;
    private ImageView heartIcon;
    private Animation animation;
    private RechargeHelper rechargeHelper;
    /**
     * Package-private so CallResultListener can create it on the first -10008 result and reuse it
     * afterwards; null until then.
     */
    DefaultDialog tipDialog;
    /**
     * Set from the top card just before the permission check. RechargeHelper checks this uid and
     * CallResultListener sends the invitation to it.
     */
    String targetUid;
    /**
     * Read from the same card as targetUid and passed unchanged to avChatCheck.
     */
    private String videoPricePopup;


    private MediaPlayer mediaPlayer;
    private CountDownTimer countDownTimer;
    private ObjectAnimator bounceAnimator;
    private LinearLayout callLayout;
    /**
     * The card currently on top. It is set on each page change, and filled from the last list item
     * when it is still null at a call click or a state-text refresh.
     */
    private WaitResponse.WaitData currentWaitData;

    private int displayWidth;
    private int displayHeight;
    private boolean loadSucceeded; // 是否成功加载

    private ImageView animalCard1;//小卡片1
    private ImageView animalCard2;//小卡片2
    private ImageView animalCard3;//小卡片3
    private ImageView animalCard4;//小卡片4
    private ImageView animalBg;
    private ImageView animalBox;
    private ImageView animalAll;
    private FrameLayout animalLayout;

    private ImageView callButton;
    private RelativeLayout callButtonLayout;
    private LinearLayout couponLayout;
    private TextView couponDesc;

    /**
     * Runs the 45-second empty check and the delayed next-page load.
     */
    private Handler uiHandler = new Handler();
    /**
     * Page number sent to the server. It is reset to 1 on the initial load and on a tap on the
     * empty view, and increased by one each time the stack runs out.
     */
    private int currentPage=1;
    private ImageView callCoupon;

    @Override
    public View getEmptyView() {
        return null;
    }

    @Override
    public void onEmptyRefresh() {

    }

    /**
     * Both empty views reload from page 1. Both call views either start a call to the top card or
     * enter standby, depending on the user's sex value.
     */
    @Override
    public void onClick(View view) {


        switch (view.getId()){
            case R.id.empty_layout:
            case R.id.empty_scrollview:
                currentPage=1;
                loadWaitList();
                break;
            case R.id.linCall:
            case R.id.rl_call_button:

                // Before the first swipe no page change has set it, so the top card is taken as
                // the last element of waitList.
                if (currentWaitData == null){
                    currentWaitData= (WaitResponse.WaitData) adapter.getItem(waitList.size()-1);
                }

                // Only users with sex value 1 place calls, and only when the top card has a
                // non-empty nickname. targetUid and videoPricePopup are stored before the
                // permission request because its callback and CallResultListener read them later.
                if (UserLoginInfo.getInstance().getSex()==1){
                    if (currentWaitData!=null&&!TextUtils.isEmpty(currentWaitData.getNickname())){
                        targetUid=currentWaitData.getUid();
                        videoPricePopup=currentWaitData.getVideopricePopup();
                        requestCallPermissions();
                        AnalyticsEvents.logSimpleEvent("analy_standby_call");
                    }
                }
                else {
                    AnalyticsEvents.logSimpleEvent("analy_standby_woman");
                    CallManager.getInstance().startStandby();
                }
                break;
        }
    }

    private int mode=0;
    private int remoteUid=0;
    private boolean inChannel=false;

    /**
     * Passes a canvas with no view for this uid, which removes any surface from that user's remote
     * video.
     */
    protected void setupRemoteVideo2(final int uid) {
        AgoraContext.getInstance().setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    /**
     * Clears and hides the given container, removes the remote video surface when remoteUid is
     * non-zero, and leaves the RTC channel only while inChannel is set. The flag is reset so a
     * second call does not leave again. onPause passes null, so only the engine steps run.
     */
    private void hideVideoLayout(FrameLayout video_layout) {
        Log.d(TAG,"xdf live hide "+mode +", "+remoteUid);

        if (video_layout != null){
            video_layout.removeAllViews();
            video_layout.setVisibility(View.GONE);
        }
        if (remoteUid !=0){
            setupRemoteVideo2(remoteUid);
        }

        if (inChannel){
            AgoraContext.getInstance().rtcEngine().leaveChannel();
            inChannel=false;
        }
    }


    /**
     * Posts follow_uid to the follow endpoint. On result 1 the card's follow overlay is hidden;
     * the server message is toasted for any result, and a network failure shows the generic error.
     */
    public void followUser(CardView cardAdd,String touid) {

        HashMap map= AppUtils.getBaseParams();
        map.put("follow_uid",touid);

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/fans/follow"), new RequestParams(map), new BaseJsonHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult()==1){
                    cardAdd.setVisibility(View.GONE);
                }
                AppUtils.showToast(response.getMsg());
            }
        });

    }


    /**
     * Fires once, 45000 ms after the views are set up. If the list is still empty by then, the
     * ripple is swapped for the empty view, whatever state the load is in.
     */
    private void scheduleEmptyCheck() {
        if (uiHandler != null){
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitList!=null&&waitList.size()==0){
                        ripple.setVisibility(View.GONE);
                        emptyScrollView.setVisibility(View.VISIBLE);
                    }
                }
            },45*1000);
        }
    }
    /**
     * Requests the page in currentPage. Failure shows the empty view and hides the ripple. Result
     * 1 with at least one item replaces the list and hides the ripple. Result 1 with no items, or
     * any other result, shows the empty view while the ripple stays visible. Exceptions while
     * building the request are caught and dropped.
     */
    private void loadWaitList() {
        try {
            HashMap map = AppUtils.getBaseParams();
            map.put("page",""+currentPage);
            ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/videopa/getLiveV2"), new RequestParams(map), new BaseJsonHandler(WaitResponse.class) {
                @Override
                public void onFailure(Throwable e) {
                    loadSucceeded = false;
                    ripple.setVisibility(View.GONE);
                    emptyScrollView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(HttpBaseResponse response) {
                    loadSucceeded = true;
                    WaitResponse liveListResponse = (WaitResponse) response;
                    if (liveListResponse.getResult() == 1) {
                        if (liveListResponse.getData() != null && liveListResponse.getData().size() > 0) {
                            applyWaitList(liveListResponse.getData());
                            ripple.setVisibility(View.GONE);
                        }else {
                            emptyScrollView.setVisibility(View.VISIBLE);

                        }

                    }else {
                        emptyScrollView.setVisibility(View.VISIBLE);

                    }
                }
            });

        }catch (Exception e){

        }
    }


    /**
     * Builds the card adapter over waitList, the VideoCardController that handles swipes and page
     * changes, the ItemTouchHelper that attaches it, and the tap routing for cards.
     */
    private void setupRecyclerView() {
        layoutManager = new CustomRvLayoutManager(getContext());
        recyclerView.setVisibility(View.VISIBLE);


        adapter = new UniversalRecyclerAdapter(getContext(), waitList, R.layout.item_data) {
            @Override
            public void bindItem(CardViewHolder holder, Object item) {
                // Every item must be a WaitResponse.WaitData, or the cast throws.
                bindWaitItem(holder,(WaitResponse.WaitData)item);
            }

            public void bindWaitItem(CardViewHolder holder, final WaitResponse.WaitData waitData) {

                holder.setText(R.id.tv_name,waitData.getNickname()+"  "+waitData.getAge()) ;
                holder.setText(R.id.tv_loction,waitData.getLocation());
                TextView txState = (TextView)holder.getView(R.id.tv_state);
                OnlineStatusStyler.applyStatusTextVisible(txState,waitData.getOnline());

                ImageView iv_girl = (ImageView)holder.getView(R.id.iv_girl);
                AVLoadingIndicatorView avi = (AVLoadingIndicatorView)holder.getView(R.id.avi);
                KSYVideoView videoView = (KSYVideoView)holder.getView(R.id.video_view);
                SimpleDraweeView sDraweeView = (SimpleDraweeView)holder.getView(R.id.sDraweeView);

                FrameLayout video_layout = (FrameLayout)holder.getView(R.id.liveView);

                RecyclerView skil_recy = (RecyclerView)holder.getView(R.id.skil_recy);
                // A null or empty skill list hides the row; otherwise each bind creates a new
                // horizontal adapter for that card's skills.
                if (waitData.getSkill()==null||waitData.getSkill().size()==0){
                    skil_recy.setVisibility(View.GONE);
                }else {
                    skil_recy.setVisibility(View.VISIBLE);
                    skil_recy.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                    BaseQuickAdapter<SkillBean, BaseViewHolder> quickAdapter=new WaitSkillAdapter(R.layout.wait_skil_item);
                    skil_recy.setAdapter(quickAdapter);
                    quickAdapter.setNewData(waitData.getSkill());
                }


                Log.d("xdf","xdf data type "+waitData.getType()+" "+waitData.getRoomId());

                // On every bind, the card's uid is parsed as an int and its remote video surface
                // is removed, and the live container is hidden, so a recycled view does not keep
                // another card's stream. A uid that is not numeric throws NumberFormatException
                // here.
                setupRemoteVideo2(Integer.parseInt(waitData.getUid()));
                video_layout.setVisibility(View.GONE);



                // Types 1, 2 and 4 use the video view, and only the top card (the last position)
                // plays; every other card's player is stopped, so at most one preview decodes at a
                // time. All other types show the image instead.
                if (waitData.getType()==1||waitData.getType()==2||waitData.getType()==4){
                    videoView.setVisibility(View.VISIBLE);
                    sDraweeView.setVisibility(View.GONE);
                    if (waitList.size()-1==holder.getAdapterPosition()){
                        playVideo(avi,videoView,waitData.getUrl());
                    }else {
                        videoView.stop();
                    }
                }else {
                    sDraweeView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    avi.setVisibility(View.GONE);
                    AppUtils.loadDraweeImage(sDraweeView,waitData.getUrl());
                }
                CardView cardViewAdd=(CardView) holder.getView(R.id.cardViewAdd);
                ImageView followButton = (ImageView) holder.getView(R.id.iv_follow_btn);
                TextView meetButton = (TextView) holder.getView(R.id.tv_join_party_btn);

                TextView liveLevel = (TextView)holder.getView(R.id.tv_level) ;

                LinearLayout voiceImgLay= (LinearLayout) holder.getView(R.id.activity_userinfo_play_voice);
                TextView voiceTimeTv=(TextView) holder.getView(R.id.activity_userinfo_play_time);
                ImageView voicePlay=(ImageView) holder.getView(R.id.activity_userinfo_play_voice_image);

                // Hidden on the user's own card, and on other cards unless the voice intro has a
                // non-empty duration. voiceDuration and voiceUrl are overwritten by each card
                // bound this way, so they hold the most recently bound card's values.
                if (UserLoginInfo.getInstance().isSelf(waitData.getUid())){
                    voiceImgLay.setVisibility(View.GONE);
                }else {
                    if (waitData.getVoiceIntro()!=null&& !TextUtils.isEmpty(waitData.getVoiceIntro().getDuration())){
                        voiceImgLay.setVisibility(View.VISIBLE);
                        voiceDuration=waitData.getVoiceIntro().getDuration();
                        voiceUrl=waitData.getVoiceIntro().getUrl();
                        voiceTimeTv.setText(voiceDuration+"s");
                    }else
                        voiceImgLay.setVisibility(View.GONE);
                }

                // Reads the voice intro from this card's data at click time, so playback and the
                // countdown belong to the tapped card.
                voiceImgLay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playVoice(waitData.getVoiceIntro().getUrl(),waitData.getVoiceIntro().getDuration(),voicePlay,voiceTimeTv);
                    }
                });

                // Follow overlay visibility is decided only for the top card. It is hidden on the
                // user's own card and on cards already followed; for isFollow 0 the follow button
                // shows and the meet button hides.
                if (waitList.size()-1==holder.getAdapterPosition()){
                    if (Integer.parseInt(waitData.getUid())==UserLoginInfo.getInstance().getUid()){
                        cardViewAdd.setVisibility(View.GONE);
                    }else if(waitData.getIsFollow()==0){
                        cardViewAdd.setVisibility(View.VISIBLE);
                        followButton.setVisibility(View.VISIBLE);
                        meetButton.setVisibility(View.GONE);
                    }else {
                        cardViewAdd.setVisibility(View.GONE);
                    }
                }

                // Level 0 hides the badge; any other value is shown as plain text.
                if (waitData.getLevel()!=0){
                    liveLevel.setVisibility(View.VISIBLE);
                    liveLevel.setText(waitData.getLevel()+"");
                }else {
                    liveLevel.setVisibility(View.GONE);
                }

                cardViewAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        followUser(cardViewAdd,waitData.getUid());
                    }
                });
                // vertical space (dp) left free around the card, by screen height
                int screenHeightPx;
                // The screen height in dp picks the amount subtracted: 140 at 685 dp, 216 at 780
                // dp, 196 otherwise. For example, a 685 dp screen gives a 545 dp tall image and a
                // 780 dp screen gives 564 dp.
                if (DisplayHelper.getInstance().getScreenHeightDp(getContext())==685){
                    screenHeightPx=140;
                }else if (DisplayHelper.getInstance().getScreenHeightDp(getContext())==780){
                    screenHeightPx=216;
                }else {
                    DisplayHelper.getInstance().getScreenHeightDp(getContext());
                    screenHeightPx=196;
                }
                // Width is the screen width minus 40 dp and height is the screen height minus the
                // amount above, both converted to pixels. For example, a 360 x 685 dp screen gives
                // 320 x 545 dp.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayHelper.getInstance().dpToPx(DisplayHelper.getInstance().getScreenWidthDp(getContext())-40,getContext()),DisplayHelper.getInstance().dpToPx(DisplayHelper.getInstance().getScreenHeightDp(getContext())-screenHeightPx,getContext()));

                iv_girl.setLayoutParams(layoutParams);

                ImageLoader.loadImage(iv_girl,waitData.getTalnevia());

                    Log.d("xdf","xdf screen "+screenHeightPx);


                if (waitData.getType()!=1&&waitData.getType()!=2&&waitData.getType()!=4){
                    videoView.setVisibility(View.GONE);
                }
            }

        };
        cardHelper = new VideoCardController(recyclerView, adapter, waitList);
        // The code treats i as the number of cards left, so item i-1 becomes the new top; with
        // three cards left the top is item 2. At 0 the animations pause, the coupon row hides, the
        // ripple shows and the next page is requested after 1500 ms.
        cardHelper.setOnPageChangedListener(new VideoCardController.OnPageChangedListener() { //监听每页滑动情况
            @Override
            public void onPageChanged(int i) {
                Log.e("mVideoView", "mVideoView  size    " + i);
                if (i==0){
                    pauseAnimations();
                }
                currentWaitData= (WaitResponse.WaitData) adapter.getItem(i-1);
                updateStateText();
                if (i==0){
                    ripple.setVisibility(View.VISIBLE);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The page is advanced before the request, so each emptied stack loads
                            // the following page, whose items replace the list contents.
                            currentPage++;
                            loadWaitList();
                        }
                    },1500);
                }
            }
        });

        cardHelper.setOnScrollEndListener(new VideoCardController.OnScrollEndListener() {
            @Override
            public void onScrollEnd() {
            }
        });

        // Swipe gestures on the RecyclerView are delivered to cardHelper through this helper.
        snapHelper = new ItemTouchHelper(cardHelper);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        snapHelper.attachToRecyclerView(recyclerView);
        adapter.setItemListener(new UniversalRecyclerAdapter.OnItemEventListener() {
            @Override
            public boolean onItemLongClick(ViewGroup viewGroup, View view, Object o, int i) {
                return false;
            }

            // Cards with a positive room id open that live room as a viewer; all others open the
            // user's profile, with the uid parsed as an int.
            @Override
            public void onItemClick(ViewGroup viewGroup, View view, Object data, int i) {
                if (adapter!=null){
                    WaitResponse.WaitData waitData = (WaitResponse.WaitData) adapter.getItem(i);
                    if (waitData.getRoomId()>0){
                        openLiveRoom(waitData.getRoomId());

                    }else {
                        openUserInfo(getContext(), Integer.parseInt(waitData.getUid()),waitData.getTalnevia());
                    }

                }
            }
        });
    }

    /**
     * Opens the profile for uid. The image extra is added only when talnevia is non-empty.
     */
    private void openUserInfo(Context context,int uid,String talnevia) {
        Intent intent =new Intent(context, UserInfoActivity.class);
        intent.putExtra("touid",uid);
        if (!TextUtils.isEmpty(talnevia)){
            intent.putExtra("webappface",talnevia);
        }
        context.startActivity(intent);
    }

    /**
     * Replaces the list contents in place, redraws every card, hides the empty view and refreshes
     * the state text.
     */
    private void applyWaitList(List list) {
        waitList.clear();
        waitList.addAll(list);
        adapter.notifyDataSetChanged();
        hideEmptyView();
        updateStateText();
    }


    /**
     * Finds and wires the views, lays out the call controls by the user's sex value, starts the
     * ripple, schedules the 45-second empty check and requests page 1.
     */
    private void initViews(View view) {
        CardInitializer.init(getContext());

        ripple = (RippleImageView) view.findViewById(R.id.RippleImageView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        emptyScrollView = (ScrollView) view.findViewById(R.id.empty_scrollview);
        callLayout=(LinearLayout)view.findViewById(R.id.linCall);
        callButtonLayout=(RelativeLayout)view.findViewById(R.id.rl_call_button);
        callButton=(ImageView)view.findViewById(R.id.iv_call_button);
        heartIcon = (ImageView)view.findViewById(R.id.ivXintiao);
        stateText = (TextView) view.findViewById(R.id.tvShow);
        callLayout.setOnClickListener(WaitFragment.this);
        callButtonLayout.setOnClickListener(this);


        emptyScrollView.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);

        callCoupon=(ImageView)view.findViewById(R.id.call_coupon);
        couponLayout=(LinearLayout)view.findViewById(R.id.coupin_lay);
        couponDesc=(TextView)view.findViewById(R.id.call_coupon_desc);
        couponLayout.setOnClickListener(this);

        // For sex value 1 the call layout is made invisible but keeps its space, and the separate
        // call button is shown. The call layout is pinned bottom-right with a 130 dp bottom
        // margin, and the coupon row is right-aligned with a 30 dp right margin.
        if (UserLoginInfo.getInstance().getSex()==1){
            stateText.setText(getString(R.string.wait_state_call));
            callLayout.setVisibility(View.INVISIBLE);
            heartIcon.setVisibility(View.GONE);
            callButtonLayout.setVisibility(View.VISIBLE);
            /*相对布局，底部 居右*/
            RelativeLayout.LayoutParams layoutParams1=(RelativeLayout.LayoutParams) callLayout.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams1.bottomMargin= ScreenUtil.dip2px(130);
            callLayout.setLayoutParams(layoutParams1);
            // After 2000 ms the call button starts bouncing with a repeat count of -1, which
            // repeats it without end. It is kept in bounceAnimator so onDestroy can cancel it.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("ObjectAnimatorBinding")
                @Override
                public void run() {
                    ObjectAnimator createBounceAnimator=createBounceAnimator(callButton);
                    createBounceAnimator.setRepeatCount(-1);
                    bounceAnimator=createBounceAnimator;
                    createBounceAnimator.start();
                }
            },2*1000);


            RelativeLayout.LayoutParams layoutParams111=(RelativeLayout.LayoutParams) couponLayout.getLayoutParams();
            layoutParams111.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams111.removeRule(RelativeLayout.ALIGN_LEFT);
            layoutParams111.leftMargin=0;
            layoutParams111.rightMargin=ScreenUtil.dip2px(30);
            couponLayout.setLayoutParams(layoutParams111);

        }else {
            stateText.setText(getString(R.string.wait_state_live));
            heartIcon.setVisibility(View.VISIBLE);
            callLayout.setVisibility(View.VISIBLE);
        }
        // The ripple is visible while loading; loadWaitList hides it on failure or on a non-empty
        // page.
        if (ripple!=null){
            ripple.setVisibility(View.VISIBLE);
            ripple.animate();
        }
        scheduleEmptyCheck();
        currentPage=1;
        loadWaitList();


        // After these lines, displayWidth is fixed at 180 and displayHeight becomes half the
        // screen height minus half the call button's bottom margin, using integer division. For
        // example, 1920 px and a 100 px margin give 960 - 50 = 910.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        /**
         * 底部结束canllayout的高度
         */
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams)callButtonLayout.getLayoutParams();
        int displayHeight2=layoutParams.topMargin;
        int displayHeight4=layoutParams.bottomMargin;
        displayWidth=180;
        displayHeight=displayHeight/2-displayHeight4/2;

        Log.i("DisplayMetrics", "with = "+displayWidth+"hight = "+displayHeight);


        animalCard1=(ImageView) view.findViewById(R.id.animal_card1);
        animalCard2=(ImageView) view.findViewById(R.id.animal_card2);
        animalCard3=(ImageView) view.findViewById(R.id.animal_card3);
        animalCard4=(ImageView) view.findViewById(R.id.animal_card4);

        animalBg=(ImageView) view.findViewById(R.id.animal_bg);
        animalBox=(ImageView) view.findViewById(R.id.animal_box);

        animalAll=(ImageView) view.findViewById(R.id.animal_all);
        animalLayout=(FrameLayout)view.findViewById(R.id.animal_layout);

        TextUtils.isEmpty((String) SpUtils.getInstance(getActivity(), "buvid_file").get("FIRST_LOGIN_IN_HOME", ""));
    }

    /**
     * Opens the live room as a non-owner viewer; the room id is sent as a string.
     */
    private void openLiveRoom(int roomId) {
        Intent intentLive=new Intent(getActivity(), LiveRoomActivity.class);
        intentLive.putExtra("is-room-owner",false);
        intentLive.putExtra("room-name","Live");
        intentLive.putExtra("room-id",String.valueOf(roomId));

        startActivity(intentLive);
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static WaitFragment newInstance() {
        Bundle args = new Bundle();
        WaitFragment fragment = new WaitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String voiceDuration;                                   //录音时长
    private String voiceUrl;                                        //录音url

    /**
     * Plays the voice intro through one shared MediaPlayer, which is reset before each new source;
     * prepare() blocks until the source is ready. An IOException returns before any timer or
     * animation changes. A duration that is not numeric throws NumberFormatException, since only
     * IOException is caught.
     */
    private void playVoice(final String url, String duration, final ImageView voicePlay, TextView voiceTimeTv) {
        final AnimationDrawable background;
        long time;
        try {
            if (mediaPlayer==null){
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();
            background = (AnimationDrawable) voicePlay.getBackground();
            time = TextUtils.isEmpty(duration)?0: Integer.parseInt(duration);

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Any earlier countdown is cancelled and its onFinish run by hand, which restores that
        // row's full duration text and stops its animation before the new one starts.
        if (countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        // Counts down in one-second ticks over the duration in seconds; for example, "5" runs 5000
        // ms, then the text resets to "5s" and the animation stops.
        countDownTimer=new CountDownTimer(time*1000,1000) {
            @Override
            public void onTick(long l) {
                voiceTimeTv.setText(l/1000+"s");
            }

            @Override
            public void onFinish() {
                voiceTimeTv.setText(duration+"s");
                if (background!=null){
                    background.stop();
                }
            }
        };
        countDownTimer.start();

        // voicePlay's background must be an AnimationDrawable, or the cast above throws.
        if (!background.isRunning()) {
            background.start();
        }
    }


    /**
     * An empty url hides the video view. Otherwise the player is stopped and reset so a reused
     * view drops its old stream, then set to loop muted with software decoding and prepared
     * asynchronously; playback starts in onPrepared.
     */
    private void playVideo(AVLoadingIndicatorView avi,KSYVideoView videoView, String url) {
        Log.d("xdf","xdf playVideo "+url);
        if (TextUtils.isEmpty(url)){
            videoView.setVisibility(View.GONE);
            return;
        }
        avi.smoothToShow();
        videoView.setVisibility(View.VISIBLE);
        videoView.stop();
        videoView.reset();
        videoView.setLooping(true);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (videoView!=null){
                    int videoWidth = videoView.getVideoWidth();
                    int videoHeight = videoView.getVideoHeight();
                    videoView.setVideoScalingMode(2);
                    videoView.start();
                }
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                Log.d("mVideoView", "mVideoView  onInfo   i " + i + " i1 " + i1);
                // Only code 3 changes the UI, by hiding the loading indicator; the other codes are
                // only logged.
                switch (i) {
                    case 701:
                        Log.d("TAG", "开始缓冲数据");
                        break;
                    case 10002:
                        Log.d("TAG", "开始播放音频");
                        break;
                    case 702:
                        Log.d("TAG", "数据缓冲完毕");
                        break;
                    case 50001:
                        Log.d("TAG", "reload成功的消息通知");
                        break;
                    case 3:
                        avi.smoothToHide();
                        Log.d("TAG", "开始渲染视频");

                        break;
                }
                return false;
            }
        });
        // On a playback error the video view is hidden.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                Log.e("mVideoView", "mVideoView  onError   i " + i + " i1 " + i1);
                if (videoView!=null){
                    videoView.setVisibility(View.GONE);
                }

                return false;
            }
        });
        videoView.setVolume(0,0);

        videoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE);
        try {
            videoView.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoView.prepareAsync();

    }

    /**
     * EventBus registration is guarded so a recreated view does not register twice. The list must
     * exist before initViews starts the load and before setupRecyclerView builds the adapter
     * around it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        waitList = new ArrayList<>();
        rechargeHelper = new RechargeHelper();
        initViews(view);
        setupRecyclerView();
    }
    /**
     * If no card has been chosen yet, the last list item is used as the current card; the text
     * itself depends only on the user's sex value.
     */
    private void updateStateText() {
        if (currentWaitData==null){
            currentWaitData= (WaitResponse.WaitData) adapter.getItem(waitList.size()-1);
        }
        if (UserLoginInfo.getInstance().getSex()==1){
            stateText.setText(getString(R.string.wait_state_call));
        }else {
            stateText.setText(getString(R.string.wait_state_live));
        }
    }
    private void hideEmptyView() {
        emptyScrollView.setVisibility(View.GONE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wait_child, container, false);
    }
    @Override
    public void onFragmentHidden() {

    }
    /**
     * A coupon-count change event, delivered on the main thread, hides the empty view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(EventisVideoCouponNUMChange event) {
        hideEmptyView();
    }

    /**
     * Stops the bounce animation, releases the voice player so a later playVoice would create a
     * new one, and unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bounceAnimator!=null){
            bounceAnimator.cancel();
        }
        if (mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passing null skips the view steps, so pausing only removes the remote video surface and
     * leaves the RTC channel if joined.
     */
    @Override
    public void onPause() {
        Log.d(TAG,"xdf onPause "+mode);
        hideVideoLayout(null);
        super.onPause();
    }

    /**
     * Called when the stack runs out. It pauses and cancels the animations that are set and hides
     * the coupon row.
     */
    private void pauseAnimations() {
        if (animator!=null){
            animator.pause();
        }
        if (animation!=null){
            animation.cancel();
        }
        couponLayout.setVisibility(View.GONE);

    }

    /**
     * Rebinding every card on return runs bindItem again, which restarts the top card's preview
     * video.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same bounce with rotations of plus or minus 3 degrees.
     */
    public static ObjectAnimator createBounceAnimator(View view) {
        return createScaledBounceAnimator(view, 1);
    }
    /**
     * One 1500 ms cycle shrinks to 0.9 from 10% to 20%, grows to 1.1 from 30% to 90% and returns
     * to 1 at the end. The third holder animates rotation in steps of 3 x scale degrees,
     * alternating sides from 30%; for example, a scale of 2 swings plus or minus 6 degrees.
     */
    public static ObjectAnimator createScaledBounceAnimator(View view, float scale) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder translationY = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * scale),
                Keyframe.ofFloat(.2f, -3f * scale),
                Keyframe.ofFloat(.3f, 3f * scale),
                Keyframe.ofFloat(.4f, -3f * scale),
                Keyframe.ofFloat(.5f, 3f * scale),
                Keyframe.ofFloat(.6f, -3f * scale),
                Keyframe.ofFloat(.7f, 3f * scale),
                Keyframe.ofFloat(.8f, -3f * scale),
                Keyframe.ofFloat(.9f, 3f * scale),
                Keyframe.ofFloat(1f, 0f));
        return ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, translationY)
                .setDuration(1500);
    }


    //===============================发起音视频
    private void requestCallPermissions() {

        // Asks for camera and microphone with request code 100. On success a video call is
        // started. On failure the settings dialog is shown, and if showing it throws, a toast asks
        // the user to grant the permissions by hand.
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int i, List<String> list) {
                try {
                    AndPermission.defaultSettingDialog(getActivity(), i).show();
                } catch (Exception e) {
                    AppUtils.showToastRes(R.string.permission_open_by_hand);
                }
            }

            @Override
            public void onSucceed(int i, List<String> list) {
                startAudioVideoCall(AgoraAVChatType.VIDEO);

            }
        }).checkPermission(getActivity(), 100, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");

    }

    /**
     * Without a network connection it only toasts. Otherwise it installs a new CallResultListener
     * carrying this chat type and lets RechargeHelper check the call for targetUid and
     * videoPricePopup while a loading dialog shows; the result arrives in that listener.
     */
    public void startAudioVideoCall(AgoraAVChatType avChatType) {
        if (NetworkUtil.isNetAvailable(getActivity())) {
            rechargeHelper.setRechargeResultListener(new CallResultListener(WaitFragment.this,avChatType));
            LoadingDialog loadingDialog= DialogFactory.createLoadingDialog(getActivity(),AppUtils.getString(R.string.loading1),false);


            rechargeHelper.avChatCheck(getActivity(),loadingDialog, targetUid, avChatType, videoPricePopup,null);
        } else {
            AppUtils.showToastRes(R.string.fail_to_net);
        }
    }

}
