/*
 * Paged list of users related to the current user, loaded from the server with pull-to-refresh and
 * load-more. currentPage is the shared state. Refresh resets it to 1, load-more increments it
 * before the request, and both the request callbacks and bindRelatedData branch on it to choose
 * replace or append and to stop the right indicator. dataList is the list handed to
 * FindChildAdapter, and sendGreeting and item clicks look up rows in it by adapter position.
 * Tapping an item of type 0 opens a profile, and each row's child buttons either send a greeting
 * or open a chat.
 */
package com.qy.viso.find.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.scrollview.SmoothLinearLayoutManager;
import com.qy.viso.common.bean.MassBean;
import com.qy.viso.common.bean.RecommendUser;
import com.qy.viso.common.bean.http.MyRelevantResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.adapter.FindChildAdapter;
import com.qy.viso.msg.session.SessionHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.JumpRouter;
import app.listener.LoadMoreListener;
import app.listener.RefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import app.util.AppUtils;

public class MyRelatedActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private SmartRefreshLayout refreshLayout;
    private FindChildAdapter relatedAdapter;

    /**
     * One-based page number. Page 1 means a fresh load that replaces the list.
     */
    private int currentPage = 1;

    private RecyclerView recyclerView = null;
    /**
     * Passed to FindChildAdapter at construction. Click handlers and sendGreeting index into it by
     * position.
     */
    private List dataList = new ArrayList();

    private void bindRelatedData(MyRelevantResponse.MyRelevantData data) {
        // Page 1 clears the list first, so an empty first page leaves nothing on screen.
        if (currentPage == 1) {
            dataList.clear();
        }
        // A missing or empty list on any page marks the footer as having no more data. For page 1,
        // the adapter is also notified so the cleared list is redrawn. For example, if page 3
        // comes back empty, currentPage stays 3 and load-more stops.
        if (data == null || data.getList() == null || data.getList().size() <= 0) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            if (currentPage == 1) {
                relatedAdapter.notifyDataSetChanged();
            }
            return;
        }
        // A non-empty page turns load-more back on after an earlier no-more-data state.
        this.refreshLayout.resetNoMoreData();
        if (currentPage == 1) {
            // Page 1 replaces the rows, and later pages are appended to them.
            relatedAdapter.replaceData(data.getList());
        } else {
            relatedAdapter.addData(data.getList());
        }


    }

    private void requestRelatedList() {
        HashMap params = AppUtils.getCommonParams();
        // The page number is sent as a string alongside the common parameters.
        params.put("page", "" + currentPage);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/match/my_list"), new RequestParams(params), new BaseJsonHandler(MyRelevantResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToastRes(R.string.fail_to_net);
                // Stops whichever indicator matches the page requested. Load-more has already
                // incremented currentPage before the request, so it is stepped back to retry that page.
                if (currentPage == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    currentPage--;
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse data) {
                // The indicator is stopped before the result code is checked, so it stops even
                // when the server reports an error.
                if (currentPage == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                MyRelevantResponse response = (MyRelevantResponse) data;
                if (data.getResult() == 1) {
                    // 设置数据适配器
                    bindRelatedData(response.getData());
                } else {
                    AppUtils.showToast(data.getMsg());
                }
            }
        });
    }

    /**
     * position is the row index captured at the time of the tap. On success, that row's isTalked
     * is set to "1", the whole list is redrawn, and a toast shows the name followed by the sent
     * text.
     */
    private void sendGreeting(String tuid, String name, final int position) {
        //向对方打招呼
        Map params = AppUtils.getCommonParams();
        params.put("tuid", tuid);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/message/sendHiTmp"), new RequestParams(params), new BaseJsonHandler(MassBean.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse data) {
                if (data.getResult() == 1) {
                    ((RecommendUser) dataList.get(position)).setIsTalked("1");
                    relatedAdapter.notifyDataSetChanged();
                    Toast.makeText(MyRelatedActivity.this, name + MyRelatedActivity.this.getText(R.string.find_chat_send), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyRelatedActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void initViews() {
        ((TextView) this.findViewById(R.id.top_title)).setText(AppUtils.getResString(R.string.with_me));
        this.findViewById(R.id.top_back).setOnClickListener(this);
        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        this.refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes bindRelatedData replace the list instead of appending
                // to it.
                currentPage = 1;
                requestRelatedList();
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is incremented before the request; onFailure steps it back.
                currentPage++;
                requestRelatedList();
            }

        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(this));
        relatedAdapter = new FindChildAdapter(dataList);
        relatedAdapter.setOnItemChildClickListener(this);
        relatedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only items of type 0 are cast to RecommendUser and open a profile.
                // Integer.valueOf throws NumberFormatException if the uid is not numeric.
                MultiItemEntity item = (MultiItemEntity) dataList.get(position);

                if (item.getItemType() == 0) {
                    RecommendUser user = (RecommendUser) item;
                    JumpRouter.openUserInfo(MyRelatedActivity.this, Integer.valueOf(user.getUid()), user.getTalnevia());
                }
            }
        });
        recyclerView.setAdapter(this.relatedAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_relevant_layout);
        initViews();
        // The first page loads straight away without the pull animation. Because currentPage is 1,
        // a response stops the refresh indicator.
        requestRelatedList();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // This bounds check guards against a stale position. Every child click then casts its row
        // to RecommendUser, with no item-type check.
        if (adapter.getData() == null || adapter.getData().size() <= position) {
            return;
        }
        RecommendUser user = (RecommendUser) adapter.getData().get(position);
        switch (view.getId()) {
            // The one-key button sends a greeting through sendGreeting, passing the row position
            // so it can mark that row.
            case R.id.iv_onekey_send:
                sendGreeting(user.getUid(), user.getNickname(), position);
                break;
            // The chat button opens a session using the uid as a string account and the nickname
            // as the title.
            case R.id.chat_along:
                SessionHelper.startChat(MyRelatedActivity.this, "" + user.getUid(), null, user.getNickname());
                break;
        }
    }
}
