/*
 * Builds the top bar of a live room: owner avatar, name and frame, online count, a follow button,
 * a horizontal strip of audience avatars and a speaking indicator. Either constructor inflates and
 * wires the views in initViews. setRoomInfo then fills the owner details and, for any viewer other
 * than the owner, asks the IM settings endpoint whether to reveal the follow button, which
 * FollowCallback hides again after a successful follow. Avatar and audience taps are forwarded to
 * LiveRoomTopViewListener; the avatar and follow taps read roomInfo, so setRoomInfo must have
 * supplied a room first.
 */
package com.qy.viso.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ImSettingsResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;
import io.agora.vlive.ui.components.VoiceIndicateGifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import app.util.AvatarLoader;
import app.util.ImageLoader;
import app.util.NumberParser;

public class LiveRoomTopView extends RelativeLayout {
    private final static String TAG = "LiveRoomTopView";

    private ImageView avatarView;
    private ImageView avatarFrameView;
    private TextView ownerNameView;
    private TextView onlineCountView;
    /**
     * Package-visible so FollowCallback can hide it after a follow succeeds; it starts hidden.
     */
    View followButton;
    private VoiceIndicateGifView voiceIndicator;
    private boolean speaking = false;
    private RecyclerView userListView;
    private View moreUsersView;
    private ScrollLayoutManager layoutManager;
    private AudienceAdapter userAdapter;
    private EnterRoomResponse.RoomInfo roomInfo;

    public interface LiveRoomTopViewListener {
        void onAudienceClick(AudienceListResponse.AudienceInfo info);
        void onMoreUsersClick();
    }

    private LiveRoomTopViewListener listener;
    /**
     * Backing list for the audience strip; setUserList swaps in the caller's list, and the click
     * handler reads this field, so positions map to the latest list.
     */
    private List audiences = new ArrayList<AudienceListResponse.AudienceInfo>();

    public LiveRoomTopView(Context context) {
        super(context);
        initViews();
    }

    public LiveRoomTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Finds the room owner's audience entry by parsing each userId as an int and comparing it with
     * roomInfo.ownerId, e.g. '1024' matches owner 1024; returns null when the owner is absent, so
     * the avatar tap does nothing.
     */
    private AudienceListResponse.AudienceInfo findOwnerAudience() {
        for (Object obj: audiences) {
            AudienceListResponse.AudienceInfo audience = (AudienceListResponse.AudienceInfo) obj;
            if (audience.userId != null && NumberParser.parseIntOrZero(audience.userId)
                    == roomInfo.ownerId) {
                return audience;
            }
        }
        return null;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_live_room_top, this, true);

        avatarView = findViewById(R.id.live_master_photo);
        avatarView.setClickable(true);
        avatarView.setOnClickListener(view -> {
            AudienceListResponse.AudienceInfo audience = findOwnerAudience();
            if (audience != null && listener != null) {
                listener.onAudienceClick(audience);
            }
        });
        avatarFrameView = findViewById(R.id.live_master_photo_frame);
        ownerNameView = findViewById(R.id.owner_name);
        onlineCountView = findViewById(R.id.live_online_num);

        followButton = findViewById(R.id.follow);
        followButton.setVisibility(View.GONE);
        // Posts the owner's id to the follow endpoint; the reply is handled by FollowCallback.
        followButton.setOnClickListener(view -> {
            HashMap params = AppUtils.createParams();
            params.put("follow_uid", String.valueOf(roomInfo.ownerId));
            ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/fans/follow"),
                    new RequestParams(params),
                    new FollowCallback(LiveRoomTopView.this, HttpBaseResponse.class));
        });

        userListView = findViewById(R.id.user_list);
        layoutManager = new ScrollLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setStackFromEnd(true);
        userListView.setLayoutManager(layoutManager);
        userListView.setHasFixedSize(true);

        userAdapter = new AudienceAdapter(0, audiences);
        userAdapter.setOnItemChildClickListener((adapter, view, i) -> {
            Log.d(TAG, "xdf item clicked: " + i);
            // Positions at or beyond the current list size are ignored.
            if (i < audiences.size() && listener != null) {
                listener.onAudienceClick((AudienceListResponse.AudienceInfo) audiences.get(i));
            }
        });
        userListView.setAdapter(userAdapter);

        moreUsersView = findViewById(R.id.more_users);
        moreUsersView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onMoreUsersClick();
            }
        });

        voiceIndicator = findViewById(R.id.live_host_voice);
        voiceIndicator.setVisibility(GONE);
    }

    public void setLiveRoomTopViewListener(LiveRoomTopViewListener listener) {
        this.listener = listener;
    }

    public void setOnlineCount(int count) {
        if (onlineCountView != null) {
            onlineCountView.setText(String.valueOf(count));
        }
    }

    /**
     * Single-type adapter built on the BRVAH multi-type base; finishInitialize, called after
     * super, triggers registerItemProvider, which registers the one AudienceItemProvider.
     */
    class AudienceAdapter extends MultipleItemRvAdapter {
        public AudienceAdapter(int multiType, List audiences) {
            super(audiences);
            finishInitialize();
        }

        /**
         * Every audience maps to view type 0, matching the only provider registered below.
         */
        protected int getAudienceType(AudienceListResponse.AudienceInfo audienceInfo) {
            // For now there is only one type.
            return 0;
        }

        @Override
        protected int getViewType(Object o) {
            AudienceListResponse.AudienceInfo audienceInfo = (AudienceListResponse.AudienceInfo) o;
            return getAudienceType(audienceInfo);
        }

        @Override
        public void registerItemProvider() {
            mProviderDelegate.registerProvider(new AudienceItemProvider(this));
        }
    }

    /**
     * A null room leaves the views untouched. A non-empty VIP type gets the VIP avatar frame,
     * otherwise a frame chosen by the owner's level. The follow-state request is skipped when the
     * logged-in uid equals ownerId, so owners never see the follow button.
     */
    public void setRoomInfo(EnterRoomResponse.RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        if (this.roomInfo != null) {
            onlineCountView.setText(String.valueOf(roomInfo.currentUsers));
            EnterRoomResponse.Owner owner = this.roomInfo.owner;
            if (owner != null) {
                ownerNameView.setText(owner.nickname);
                ImageLoader.loadAvatar(avatarView, this.roomInfo.owner.talnevia);
                if (!TextUtils.isEmpty(this.roomInfo.owner.getVip_type())) {
                    avatarFrameView.setImageResource(R.drawable.app_vip_photo_frame);
                } else {
                    AvatarLoader.loadLevelFrame(avatarFrameView, this.roomInfo.owner.getLevel());
                }
            }
            if (UserLoginInfo.getInstance().getUid() != this.roomInfo.ownerId) {
                HashMap params = AppUtils.createParams();
                params.put("tuid", String.valueOf(this.roomInfo.ownerId));
                ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/im/setting"),
                        new RequestParams(params), new DataJsonHandler(ImSettingsResponse.class) {
                            public void handleSettings(ImSettingsResponse infoObject) {
                                // Shows the follow button only when the reply has data and
                                // isfollow is not 1; a missing body or a failed request leaves it
                                // hidden.
                                if (infoObject != null && infoObject.getData() != null && infoObject.getData().getIsfollow() != 1) {
                                    followButton.setVisibility(View.VISIBLE);
                                }
                            }
                            @Override
                            public void onSuccess(Object data) {
                                handleSettings((ImSettingsResponse) data);
                            }
                            @Override
                            public void onFailure(Throwable error) {
                            }
                        });
            }
        }
    }

    public void setSpeaking(boolean speaking) {
        // Repeated values return early, so the indicator animation is not restarted or stopped
        // twice.
        if (speaking == this.speaking) {
            return;
        }
        this.speaking = speaking;
        if (speaking) {
            voiceIndicator.setVisibility(VISIBLE);
            voiceIndicator.start();
        } else {
            voiceIndicator.stop();
            voiceIndicator.setVisibility(GONE);
        }
    }

    /**
     * Null becomes an empty list. The online count is overwritten with the list size, so whichever
     * of setRoomInfo, setOnlineCount or this method runs last decides the number shown.
     */
    public void setUserList(@Nullable List<AudienceListResponse.AudienceInfo> audienceList) {
        if (audienceList == null) {
            audienceList = new ArrayList<>();
        }
        audiences = audienceList;
        userAdapter.replaceData(audienceList);
        layoutManager.scrollToPosition(0);
        onlineCountView.setText(String.valueOf(audienceList.size()));
        Log.d(TAG, "xdf audiences " + audienceList.size());
    }

    private class ScrollLayoutManager extends LinearLayoutManager {
        /**
         * Fraction of each horizontal drag that is actually applied, which slows the strip's
         * scrolling.
         */
        private double scrollFactor = 0.7;
        public ScrollLayoutManager(Context ctx) {
            super(ctx);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is caught and printed, and the layout
            // pass returns without rethrowing.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            /* Scale scroll dx by scrollFactor */
            int scrolled = super.scrollHorizontallyBy((int)(scrollFactor * dx), recycler, state);
            // Scrolls by 70% of dx; if that amount was fully consumed it reports dx, so the
            // RecyclerView treats the whole drag as used, otherwise it returns the shorter
            // distance reached at an edge. Example: dx 100 asks for 70; scrolling 70 returns 100,
            // scrolling 40 returns 40.
            return scrolled == (int)(scrollFactor*dx) ? dx : scrolled;
        }

        @Override
        public void setOrientation(int orientation) {
            super.setOrientation(orientation);
        }
    }
}
