/*
 * Shows a paged feed from the flist endpoint, asking by page number and feed type. Feed type 0 is
 * read first. When it runs out, a DynamicEmpty marker is appended and paging restarts at page 1 of
 * type 1, with those rows added below the marker. Tapping a row's gift or comment area opens the
 * detail screen. Results from request 100 update or remove rows, and results from request 101 put
 * a newly returned post at the top.
 */
package com.qy.viso.dynamic.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.dynamic.DynamicEmpty;
import com.qy.viso.common.bean.http.dynamic.DynamicListResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.dynamic.adapter.DynamicListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import app.listener.LoadMoreListener;
import app.listener.RefreshListener;
import app.refresh.ScrollHelper;
import app.chat.JumpRouter;
import publish.PublishDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

public class DynamicListActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private DynamicListAdapter adapter;
    private List items = new ArrayList();
    /**
     * 1-based page within the current listType. It is raised before each load-more and stepped
     * back when that load fails.
     */
    private int page = 1;
    /**
     * Feed type sent to the server; switches from 0 to 1 once the first feed has no more data.
     */
    private int listType = 0;

    /**
     * A response counts as exhausted when it is null, marked islast 1, or empty. While still on
     * type 0, the layout is not marked as having no more data, because type 1 follows. Page 1 of
     * type 0 replaces the rows; every other page appends. Example: type 0 page 2 returns 5 items
     * with islast 1. Those 5 are appended, then the DynamicEmpty marker, then type 1 page 1 is
     * requested and its rows go after the marker.
     */
    private void handleListData(DynamicListResponse.DynamicListData res) {
        boolean noMoreData = false;
        if (res == null || res.getIslast() == 1 || res.getList() == null || res.getList().size()
                == 0) {
            noMoreData = true;
        }
        if (noMoreData) {
            if (this.listType != 0) {
                this.refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            this.refreshLayout.resetNoMoreData();
        }
        if (res != null && res.getList() != null && res.getList().size() > 0) {
            List items = new ArrayList(res.getList());
            if (this.page != 1 || this.listType != 0) {
                this.adapter.addData(items);
            } else {
                this.adapter.replaceData(items);
            }
        } else if (this.page == 1 && this.listType == 0) {
            this.items.clear();
            this.adapter.notifyDataSetChanged();
        }
        // The switch happens once: listType becomes 1, so the next exhausted response only ends
        // loading.
        if (this.listType == 0 && noMoreData) {
            this.adapter.addData(new DynamicEmpty());
            this.listType = 1;
            this.page = 1;
            loadList();
        }
    }

    /**
     * Page and listType are read again when the callback runs. Page 1 of type 0 counts as a
     * pull-to-refresh; anything else counts as a load-more.
     */
    private void loadList() {
        HashMap requestParams = AppUtils.newParamMap();
        requestParams.put("page", this.page + "");
        requestParams.put("type", this.listType + "");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/feed/dynamic/flist"), new RequestParams
                (requestParams), new BaseJsonHandler(DynamicListResponse.class) {
            public void onFailure(Throwable th) {
                if (DynamicListActivity.this.listType == 0 && DynamicListActivity.this.page == 1)
                {
                    DynamicListActivity.this.refreshLayout.finishRefresh();
                } else {
                    DynamicListActivity.this.refreshLayout.finishLoadMore();
                    // Stepping back means the next load-more asks for the same page again.
                    DynamicListActivity.this.page--;
                }
                AppUtils.showToast(AppUtils.getResString(R.string.fail_to_net));
            }

            public void onSuccess(HttpBaseResponse response) {
                DynamicListResponse res = (DynamicListResponse) response;
                if (DynamicListActivity.this.listType == 0 && DynamicListActivity.this.page == 1)
                {
                    DynamicListActivity.this.refreshLayout.finishRefresh();
                } else {
                    DynamicListActivity.this.refreshLayout.finishLoadMore();
                }
                // Any result other than 1 shows the server message and leaves the list as it is;
                // a failed load-more steps the page back so it is requested again.
                if (response.getResult() == 1) {
                    DynamicListActivity.this.handleListData(res.getData());
                    return;
                }
                if (!(DynamicListActivity.this.listType == 0 && DynamicListActivity.this.page == 1)) {
                    DynamicListActivity.this.page--;
                }
                AppUtils.showToast(response.getMsg());
            }
        });
    }

    /**
     * Sets up the header buttons and the list in SweetList mode, then wires refresh and load-more
     * to loadList.
     */
    private void initViews() {
        View backButton = findViewById(R.id.top_back);
        ((TextView) findViewById(R.id.top_title)).setText(AppUtils.getResString(R.string.user_moment));
        backButton.setOnClickListener(this);
        View publishButton = findViewById(R.id.public_btn);
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView,
                                       RecyclerView.State state) {
                // While load-more is on, the last row gets a 100dp bottom gap; every other row
                // gets none. With 20 rows, only layout position 19 is padded.
                int childLayoutPosition = recyclerView.getChildLayoutPosition(view);
                if (DynamicListActivity.this.refreshLayout.isEnableLoadMore() && childLayoutPosition ==
                        DynamicListActivity.this.adapter.getItemCount() - 1) {
                    rect.bottom = ScreenUtil.dip2px(100.0f);
                } else {
                    rect.bottom = 0;
                }
            }
        });
        this.adapter = new DynamicListAdapter(this, this.items, DynamicListAdapter
                .DynamicSourceType.SweetList, false);
        recyclerView.setAdapter(this.adapter);

        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if (view.getId() == R.id.dynamic_list_item_gift_parent) {
                    // The gift area passes action 1 and the comment area passes action 2, each
                    // with the row index, so the returned result can find the row again.
                    JumpRouter.openDynamicDetailForResult(1, (Dynamic) baseQuickAdapter.getItem
                            (i), i);
                } else if (view.getId() == R.id.dynamic_list_item_msg_parent) {
                    JumpRouter.openDynamicDetailForResult(2, (Dynamic) baseQuickAdapter.getItem
                            (i), i);
                }
            }
        });

        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        // A refresh restarts from page 1 of feed type 0.
        this.refreshLayout.setOnRefreshListener(new RefreshListener() {
            public void onRefresh(RefreshLayout refreshLayout) {
                DynamicListActivity.this.page = 1;
                DynamicListActivity.this.listType = 0;
                DynamicListActivity.this.loadList();
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            // The page is raised before loading; loadList steps it back if the request fails.
            public void onLoadMore(RefreshLayout refreshLayout) {
                DynamicListActivity.this.page++;
                DynamicListActivity.this.loadList();
            }
        });
    }

    /**
     * For request 100, type 0 copies the like flag and counters into the row at the returned
     * position, type 1 removes that row, and type 2 removes every post with the same uid. Request
     * 101 inserts the returned post at index 0.
     */
    protected void onActivityResult(int i, int resultCode, Intent intent) {
        super.onActivityResult(i, resultCode, intent);
        if (resultCode == -1 && intent != null) {
            if (i == 100) {
                int intExtra = intent.getIntExtra("type", 0);
                int intExtra2 = intent.getIntExtra("position", 0);
                Dynamic object = (Dynamic) intent.getSerializableExtra("dynamic");
                if (object != null) {
                    if (intExtra == 0) {
                        Dynamic item = (Dynamic) this.adapter.getItem(intExtra2);
                        if (item != null) {
                            item.setZanflg(object.getZanflg());
                            item.setZannum(object.getZannum());
                            item.setGiftnum(object.getGiftnum());
                            item.setCommentnum(object.getCommentnum());
                            this.adapter.notifyItemChanged(intExtra2);
                            return;
                        }
                        return;
                    } else if (intExtra == 1) {
                        this.adapter.remove(intExtra2);
                        return;
                    } else if (intExtra == 2) {
                        List<MultiItemEntity> data = this.adapter.getData();
                        boolean removed = false;
                        // The loop walks backwards, so removing an entry does not shift the
                        // indices still to be visited.
                        for (int size = data.size() - 1; size >= 0; size--) {
                            MultiItemEntity multiItemEntity = data.get(size);
                            if ((multiItemEntity instanceof Dynamic) && object.getUid().equals
                                    (((Dynamic) multiItemEntity).getUid())) {
                                // Entries are removed straight from the adapter's data, so a
                                // single notifyDataSetChanged after the loop refreshes the list.
                                data.remove(size);
                                removed = true;
                            }
                        }
                        if (removed) {
                            this.adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (i == 101) {
                Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
                if (dynamic != null) {
                    if (this.adapter != null) {
                        this.adapter.addData(0, dynamic);
                    }
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * The publish button opens PublishDialog and the back button closes the screen; other ids are
     * ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.public_btn) {
            if (id == R.id.top_back) {
                finish();
            }
        } else {
            new PublishDialog(this).show();
        }
    }

    /**
     * Inflates the shared list layout, builds the views, then hands the refresh layout to
     * ScrollHelper.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        initViews();
        ScrollHelper.scrollToOffset200(this.refreshLayout);
    }
}
