/*
 * Runs the call screen's top bar, which shows the peer's nickname, avatar and call timer plus a
 * follow button, and is visible only while a call is connected. updateInfo fills in the peer data
 * and decides whether the follow button appears. Tapping follow posts a follow request for the
 * manager's peer id and hides the button on success. updateVisibility and updateTime are driven by
 * the owner from call state and elapsed duration.
 */
package com.qy.viso.agora.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatState;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.util.AppUtils;
import core.AppContext;

public class CallTopView {

    private ViewGroup topLayout;
    private TextView nicknameText;
    private ImageView photoView;
    private TextView timeText;
    private View followButton;

    public CallTopView(View rootView) {
        topLayout = rootView.findViewById(R.id.agora_avchat_calling_top_layout);
        nicknameText = rootView.findViewById(R.id.agora_avchat_calling_top_nickname);
        photoView = rootView.findViewById(R.id.agora_avchat_calling_top_photo);
        timeText = rootView.findViewById(R.id.agora_avchat_calling_top_time);
        followButton = rootView.findViewById(R.id.agora_avchat_calling_top_follow);
    }

    /**
     * 关注
     */
    private void followUser() {
        HashMap params = AppUtils.createParamMap();
        params.put("follow_uid", AgoraAVChatManager.getInstance().getPeerId());
        // Only onSuccess is overridden. A result other than 1 shows the server message and leaves
        // the button visible, so the user can tap it again.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/fans/follow"), new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    AppUtils.showToast(R.string.follow_success);
                    // The null check covers layouts without a follow view, because findViewById
                    // returns null when the id is absent.
                    if (followButton != null) {
                        followButton.setVisibility(View.GONE);
                    }
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void setTopVisibility(int visible) {
        topLayout.setVisibility(visible);
    }

    public void updateInfo(String nickname, String avatar, int friend) {
        nicknameText.setText(nickname);
        Glide.with(AppContext.getContext()).load(avatar)
                .apply(new RequestOptions().transform(new CircleCrop())
                        .placeholder(R.drawable.default_circle_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(photoView);
        // A friend value of 1 hides the follow button and attaches no listener. Any other value
        // shows it and attaches a new listener on each call, which replaces the previous one.
        if (friend == 1) {
            if (followButton != null) {
                followButton.setVisibility(View.GONE);
            }
            return;
        }
        if (followButton != null) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser();
                }
            });
        }
    }

    public void updateVisibility(AgoraAVChatState state) {
        // AUDIO and VIDEO show the bar, and every other state, including null, hides it.
        if (state == AgoraAVChatState.AUDIO || state == AgoraAVChatState.VIDEO) {
            setTopVisibility(View.VISIBLE);
        } else {
            setTopVisibility(View.GONE);
        }
    }


    public void updateTime(long duration) {
        // Each call replaces the timer text with TimeUtil's formatting of the duration the caller
        // passes.
        timeText.setText(TimeUtil.formatTime(duration));
    }
}
