package com.qy.viso.dynamic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.dynamic.DynamicEmpty;
import com.qy.viso.common.bean.dynamic.DynamicLoveMsg;
import com.qy.viso.common.bean.http.dynamic.DynamicLoveMsgResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.msg.SessionUnreadHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.listener.LoadMoreListener;
import app.listener.RefreshListener;
import app.chat.JumpRouter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import app.refresh.ScrollHelper;
import app.util.AppUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the interaction messages in two phases. The first phase loads the regular pages. After a
 * DynamicEmpty marker row, the second phase loads more pages with type=1. emptyShown tells which
 * phase is loading.
 */
public class DynamicMsgActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MsgAdapter adapter = null;
    private List dataList = new ArrayList();
    /**
     * This is the 1-based page within the current phase. It is reset to 1 whenever a phase starts.
     */
    private int page = 1;
    private boolean emptyShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        initViews();

        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                if (recents == null) {
                    return;
                }
                // Unread is cleared for the first recent contact with this id only; the break
                // stops the scan there.
                for (RecentContact recent : recents) {
                    if (recent.getContactId().equals("10011")) {
                        SessionUnreadHelper.clearSessionUnread("10011", SessionTypeEnum.P2P, recent.getUnreadCount());
                        break;
                    }
                }
            }
        });

        ScrollHelper.scrollToOffset200(refreshLayout);
    }

    private void initViews() {
        View backView = findViewById(R.id.top_back);
        TextView titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(AppUtils.getString(R.string.interactive_message));
        backView.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MsgAdapter(dataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity item = DynamicMsgActivity.this.adapter.getItem(position);
                // Only message rows open a profile, so taps on the marker row do nothing.
                if (item instanceof DynamicLoveMsg) {
                    Dynamic dynamic = (DynamicLoveMsg) item;
                    JumpRouter.openUserInfo(DynamicMsgActivity.this, Integer.valueOf(dynamic.getUid()), dynamic.getTalnevia());
                }
            }
        });

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // This listener restarts from page 1 of the first phase.
                emptyShown = false;
                page = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // This listener moves to the next page of whichever phase is active.
                page++;
                loadData();
            }
        });
    }

    private void loadData() {
        HashMap params = AppUtils.createBaseParams();
        params.put("page", page + "");
        // The second phase sends the same request with type=1 added.
        if (emptyShown) {
            params.put("type", "1");
        }

        ApiClient.request(ApiDomains.buildApiUrl("/feed/social/zanlist"), new RequestParams(params), new BaseJsonHandler(DynamicLoveMsgResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    page--;
                    refreshLayout.finishLoadMore();
                }
                AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
            }
            @Override
            public void onSuccess(HttpBaseResponse r) {
                DynamicLoveMsgResponse response = (DynamicLoveMsgResponse) r;
                // Page 1 of the first phase is finished with a different call than every later
                // page, including page 1 of the second phase.
                if (!emptyShown && page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }

                if (r.getResult() == 1) {
                    handleData(response.getData());
                } else {
                    AppUtils.showToast(r.getMsg());
                }
            }
        });
    }

    private void handleData(DynamicLoveMsgResponse.DynamicLoveMsgData data) {
        // Any of these ends the current phase: null data, islast of 1, or a missing or empty list.
        boolean noMore = (data == null || data.getIslast() == 1
                || data.getList() == null || data.getList().size() == 0);
        if (noMore) {
            if (emptyShown) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            refreshLayout.resetNoMoreData();
        }

        if (data != null && data.getList() != null && data.getList().size() > 0) {
            List dataList = new ArrayList(data.getList());
            // Only page 1 of the first phase replaces the rows. Second-phase pages, page 1
            // included, are appended below the marker.
            if (page == 1 && !emptyShown) {
                adapter.replaceData(dataList);
            } else {
                adapter.addData(dataList);
            }
            // The first phase ran out after delivering rows, so the marker is appended and
            // second-phase page 1 loads at once. emptyShown stays true until the next pull, so
            // this runs at most once per pull.
            if (!emptyShown && noMore) {
                adapter.addData(new DynamicEmpty());
                emptyShown = true;
                page = 1;
                loadData();
            }
        }

        // This covers a first phase that yields no rows at all. Once a marker is added the adapter
        // is never empty. So this cannot start a second restart, and it never runs after the
        // branch above.
        if (adapter.getData().isEmpty()) {
            adapter.addData(new DynamicEmpty());
            emptyShown = true;
            page = 1;
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        }
    }

    private class MsgAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        public MsgAdapter(List data) {
            super(data);
            // Type 1 uses the message layout and type 0 the marker layout. convert fills only type
            // 1, so marker rows show their layout as inflated.
            addItemType(1, R.layout.dynamic_msg_list_item);
            addItemType(0, R.layout.dynamic_msg_list_item_empty);
        }

        @Override
        protected void convert(BaseViewHolder helper, final MultiItemEntity item) {
            int type = item.getItemType();
            if (type == 1) {
                final DynamicLoveMsg msg = (DynamicLoveMsg)item;
                ImageLoader.loadAvatar((ImageView) helper.getView(R.id.dynamic_msg_list_item_photo),
                        msg.getTalnevia());
                helper.setText(R.id.dynamic_msg_list_item_nickname, msg.getUname());
                AppUtils.setLevelBadge((TextView) helper.getView(R.id.dynamic_msg_list_item_level),
                        msg.getSex(), msg.getLevel());
                helper.setText(R.id.dynamic_msg_list_item_time, msg.getTime());
                helper.setText(R.id.dynamic_msg_list_item_location, msg.getLocation());

                String url = null;
                // The video flag is set on every bind because rows are recycled; otherwise a
                // picture row could keep a video row's flag. url stays null when there is no
                // poster or no image.
                if (msg.getType() != null && msg.getType().equals("video")) {
                    if (msg.getVideo() != null) {
                        url = msg.getVideo().getPost();
                    }
                    helper.setGone(R.id.dynamic_msg_list_item_img_video, true);
                } else {
                    if (msg.getImgs() != null && msg.getImgs().size() > 0) {
                        url = msg.getImgs().get(0).getUrl();
                    }
                    helper.setGone(R.id.dynamic_msg_list_item_img_video, false);
                }
                ImageLoader.loadDefaultImage((ImageView) helper.getView(R.id.dynamic_msg_list_item_img), url);
                // The listener is replaced on each bind, so it always opens the message currently
                // shown in this row.
                helper.getView(R.id.dynamic_msg_list_item_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpRouter.openDynamicDetailForResult(0, msg, 0);
                    }
                });
            }
        }
    }
}
