/*
 * Lists official system messages in a chat-style view, with the oldest loaded page at the top and
 * the newest message at the bottom. onCreate builds the list and loads page 1; each pull-down then
 * requests the next page and prepends it above the rows already shown. The request callbacks and
 * the refresh listener share page, hasMore and messages. messages is the same list the adapter
 * renders, so item clicks index it directly. An empty page ends paging by turning pull-down off.
 */
package com.qy.viso.msg.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.smartrefresh.AppRecyclerView;
import com.qy.viso.common.bean.http.MsgSystemOfficiResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import app.listener.RefreshListener;
import app.util.AppUtils;
import app.util.SentinelValues;
import app.chat.JumpRouter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OfficialMsgActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout backView;

    private SmartRefreshLayout refreshLayout;
    private AppRecyclerView messageList;
    private OfficialMsgAdapter adapter;

    /**
     * Backs the adapter; addData on the adapter inserts into this same list, so positions in it
     * match adapter positions.
     */
    private List messages = new ArrayList<>();
    private boolean hasMore;
    /**
     * The page to request. It is raised before each pull-down load and lowered again when that
     * load fails, so a retry asks for the same page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_msg_list);
        initViews();
        bindListeners();
        loadMessages();
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
    }

    private void initViews() {
        titleView = findViewById(R.id.top_title);
        backView = findViewById(R.id.top_back);
        titleView.setText(AppUtils.getResString(R.string.official_msg));
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        messageList = findViewById(R.id.official_msg_list_lv);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OfficialMsgAdapter(R.layout.official_msg_item_layout, messages);
        messageList.setAdapter(adapter);
        // Routes the tapped message through JumpRouter, passing the activity wrapped in a
        // WeakReference.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) ->  {
                MsgSystemOfficiResponse.MsgSystem item = (MsgSystemOfficiResponse.MsgSystem)messages.get(position);
                JumpRouter.handleSystemMessage(new WeakReference<>(OfficialMsgActivity.this), item);
        });


        // Load-more is off, and paging runs through pull-to-refresh, which suits a list whose
        // older items sit above.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pulling down loads the next (older) page. hasMore stays false until a non-empty
                // page arrives, so before the first reply and after an empty page the pull only ends the refresh.
                if (hasMore) {
                    page = page + 1;
                    loadMessages();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Receives one page from the server. A null or empty page means there are no more: hasMore
     * turns false and pull-down is switched off, so the listener cannot ask again.
     */
    private void appendMessages(List newLive) {
        if (newLive == null || newLive.size() == 0) {
            hasMore = false;
            refreshLayout.setEnableRefresh(false);
        } else {
            hasMore = true;
            // Reversing the page and inserting it at index 0 places it above the rows already
            // shown. Example: a reply of [m3, m2, m1] becomes [m1, m2, m3], and those three rows
            // land before any earlier page.
            Collections.reverse(newLive);
            adapter.addData(0, newLive);
            // Only the first page scrolls, to the last row, so the screen opens at the bottom of
            // the list; later pages are prepended without moving the view.
            if (page == 1) {
                messageList.scrollToPosition(messages.size() - 1);
            }
        }
    }

    public void loadMessages() {
        HashMap params = AppUtils.newParams();
        // The page number is sent as a string and is the only filter in the request.
        params.put("page", "" + page);
        String url = ApiDomains.buildApiUrl("/message/sys");
        RequestParams body = new RequestParams(params);
        ApiClient.postWithBuvid(url, body, new BaseJsonHandler(MsgSystemOfficiResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Only pages above 1 start from onRefresh. The first page, loaded from onCreate,
                // skips the refreshLayout call.
                if (page > 1) {
                    refreshLayout.finishRefresh(false);
                    page = page - 1;
                }
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (page > 1) {
                    refreshLayout.finishRefresh();
                }
                MsgSystemOfficiResponse officialResponse = (MsgSystemOfficiResponse) response;
                if (response.getResult() == 1) {
                    appendMessages(officialResponse.getData().getList());
                } else {
                    // Undoes the increment from onRefresh so the next pull requests the same page
                    // again.
                    if (page > 1) {
                        page = page - 1;
                    }
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    public class OfficialMsgAdapter extends BaseQuickAdapter<MsgSystemOfficiResponse.MsgSystem, BaseViewHolder> {

        /**
         * One fixed image height for every row, computed once: 405/642 of what remains after
         * subtracting twice ScreenUtil.dip2px(15) from SentinelValues.unsetD, truncated to int.
         */
        private int itemImageHeight = (int) (405f * (SentinelValues.unsetD - ScreenUtil.dip2px(15) * 2) / 642f);

        public OfficialMsgAdapter(int layoutResId, List<MsgSystemOfficiResponse.MsgSystem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, MsgSystemOfficiResponse.MsgSystem msgSystem) {
            baseViewHolder.setText(R.id.official_msg_item_title, msgSystem.getTitle());
            // The same formatted timeline fills both the time view and the time-tips view.
            baseViewHolder.setText(R.id.official_msg_item_time, TimeUtil.getTimeShowString2(msgSystem.getTimeline()));
            baseViewHolder.setText(R.id.official_msg_item_time_tips, TimeUtil.getTimeShowString2(msgSystem.getTimeline()));

            // Turns literal backslash-n sequences in the content into real line breaks.
            baseViewHolder.setText(R.id.official_msg_item_content, msgSystem.getContent().replace("\\n", "\n"));
            ImageView image = baseViewHolder.getView(R.id.official_msg_item_img);
            if (!TextUtils.isEmpty(msgSystem.getImage())) {
                image.setVisibility(View.VISIBLE);
                AppUtils.loadImage(mContext, msgSystem.getImage(), 0, image);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
                // Only rows with an image get the fixed height; rows without one hide the view
                // instead.
                lp.height = itemImageHeight;
            } else {
                image.setVisibility(View.GONE);
            }
            // The link footer shows only when the message has a non-empty url.
            baseViewHolder.setGone(R.id.official_msg_item_bottom, !TextUtils.isEmpty(msgSystem.getUrl()));
            TextView urlTextView = baseViewHolder.getView(R.id.official_msg_item_link_name);
            // The link label uses the message's tips and falls back to the view_detail string when
            // tips is empty.
            if (!TextUtils.isEmpty(msgSystem.getTips())) {
                urlTextView.setText(msgSystem.getTips());
            } else {
                urlTextView.setText(AppUtils.getResString(R.string.view_detail));
            }
        }
    }
}
