/*
 * Lists the avatar frames the user owns in a three-column grid, filled from /u/frame/list. The
 * activity owns the frames list and hands that same list to FrameAdapter, so each reload refills
 * it in place and then notifies the adapter. A tap on an item's button calls toggleFrame, which
 * posts /u/frame/use between loading() and dismissProgressDialog. On success it calls loadFrames
 * again instead of changing isUse locally, so the worn marks always come from the server's reply.
 */
package com.qy.viso.me.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.my.AvatarFrameListResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import app.util.AvatarLoader;

/**
 * "My bag" (JumpRouter action my_bag): the avatar frames the user owns, each playing its
 * animation, with its expiry. Tapping a frame's button wears it, or takes off the worn one;
 * the list is then loaded again so the marks follow the server.
 */
public class AvatarFrameListActivity extends BaseActivity {

    /**
     * FrameAdapter holds this same list object, so loadFrames must clear and refill it rather than
     * build a new one, or the grid would stop following.
     */
    private final List<AvatarFrameListResponse.AvatarFrame> frames = new ArrayList<>();
    private FrameAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_activity_avatar_frame_list);
        findViewById(R.id.me_frame_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.me_frame_empty);
        RecyclerView list = findViewById(R.id.me_frame_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new FrameAdapter(frames);
        list.setAdapter(adapter);
        // The first load. Later loads happen only after a successful wear or take-off.
        loadFrames();
    }

    private void loadFrames() {
        HashMap<String, String> params = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/u/frame/list"), new RequestParams(params),
                new BaseJsonHandler<AvatarFrameListResponse>(AvatarFrameListResponse.class) {
                    @Override
                    public void onSuccess(AvatarFrameListResponse response) {
                        // A result other than 1 leaves the grid and the empty view as they were,
                        // and shows only the server's message.
                        if (response.getResult() != 1) {
                            AppUtils.showToast(response.getMsg());
                            return;
                        }
                        // Clearing before addAll makes a reload replace the rows rather than
                        // append to them. Null data leaves the list empty, which shows emptyView
                        // below.
                        frames.clear();
                        if (response.getData() != null) {
                            frames.addAll(response.getData());
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(frames.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure also keeps whatever rows are already shown.
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    /** Wears the frame, or takes it off when it is the worn one (frame_id 0). */
    private void toggleFrame(AvatarFrameListResponse.AvatarFrame frame) {
        // Both callbacks below call dismissProgressDialog, closing what this call opened whatever
        // the outcome.
        loading();
        HashMap<String, String> params = AppUtils.getBaseParams();
        // For example, a frame with id 12 that is worn (isUse 1) sends frame_id "0", which takes
        // it off. The same frame when not worn sends "12".
        params.put("frame_id", frame.getIsUse() == 1 ? "0" : String.valueOf(frame.getId()));
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/u/frame/use"), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            // Reloading the list updates both frames: the one just worn gains its
                            // mark and the previously worn one loses it.
                            loadFrames();
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgressDialog();
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    private class FrameAdapter extends BaseQuickAdapter<AvatarFrameListResponse.AvatarFrame, BaseViewHolder> {

        FrameAdapter(List<AvatarFrameListResponse.AvatarFrame> data) {
            super(R.layout.me_item_avatar_frame, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AvatarFrameListResponse.AvatarFrame item) {
            SVGAImageView svga = helper.getView(R.id.me_frame_item_svga);
            // INVISIBLE rather than GONE keeps the cell's space, so a frame without an animation
            // still lines up with its neighbours.
            if (!TextUtils.isEmpty(item.getHead())) {
                svga.setVisibility(View.VISIBLE);
                AvatarLoader.loadFrame(AvatarFrameListActivity.this, svga, item.getHead());
            } else {
                svga.setVisibility(View.INVISIBLE);
            }
            helper.setText(R.id.me_frame_item_name, item.getName());
            helper.setText(R.id.me_frame_item_expire, item.getExpire() == null ? "" : item.getExpire());
            // The label and the action share the isUse test: 1 shows take-off and sends "0", any
            // other value shows wear.
            helper.setText(R.id.me_frame_item_use, item.getIsUse() == 1 ? R.string.me_frame_take_off : R.string.me_frame_wear);
            // The listener is set on every bind, so a recycled cell's button acts on the frame now
            // bound to it, not on an earlier one.
            helper.getView(R.id.me_frame_item_use).setOnClickListener(v -> toggleFrame(item));
        }
    }
}
