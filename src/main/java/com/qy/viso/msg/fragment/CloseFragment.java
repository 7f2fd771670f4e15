/*
 * Paged list of close friends, loaded from the sweet_friend endpoint into a SmartRefreshLayout and
 * a RecyclerView. Pull-to-refresh resets page to 1 and load-more advances it; both call
 * loadFriends. Its callbacks close the matching refresh or load-more indicator, then replace or
 * append rows, or show an empty or network-error state. The page field is shared by the listeners
 * and callbacks, so it decides how each response is shown. setDefaultSort switches to ordering by
 * active time and reloads from page 1, and tapping a row opens that user's profile.
 */
package com.qy.viso.msg.fragment;

import ui.BaseVisibleFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.view.scrollview.SmoothLinearLayoutManager;
import com.qy.viso.common.bean.CloseFriends;
import com.qy.viso.common.bean.http.CloseFriendsRespone;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.listener.LoadMoreListener;
import app.listener.RefreshListener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.OnlineStatusStyler;

import app.chat.JumpRouter;

import app.refresh.ScrollHelper;

public class CloseFragment extends BaseVisibleFragment {

    /**
     * One-based page of the current request. It is lowered again when a later page fails, so
     * load-more retries the same page.
     */
    private int page = 1;
    private boolean defaultSort = true;
    /**
     * Set by either callback; onVisible reads it.
     */
    private boolean dataLoaded;
    private RecyclerView recyclerView = null;
    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    private SmartRefreshLayout refreshLayout;
    private CloseAdapter adapter;
    /**
     * The adapter uses this list as its data, so replaceData and addData keep it in step with the
     * rows and the click handler can index it by position.
     */
    private List<CloseFriends> closeFriends = new ArrayList<>();

    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        // reload from the first page
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                loadFriends();
            }
        });
        // load the next page
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                loadFriends();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        SmoothLinearLayoutManager linearLayoutManager = new SmoothLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CloseAdapter(closeFriends);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes closeFriends, the same list the adapter shows.
                JumpRouter.openUserInfo(getActivity(), closeFriends.get(position).getUid(), closeFriends.get(position).getTalnevia());

            }
        });

        recyclerView.setAdapter(adapter);

        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        // Starts with the list visible and the empty layout hidden.
        showState(0);

    }

    /**
     * 0 shows the list, 1 the no-data empty state and 2 the network-error state; any other value
     * changes nothing.
     */
    private void showState(int state) {
        if (state == 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            return;
        }
        if (state == 1) {//暂无更多数据
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyIcon.setImageResource(R.drawable.empty_follow);
            emptyText.setText(AppUtils.getString(R.string.empty_data));

        } else if (state == 2) {//网络出错
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyIcon.setImageResource(R.drawable.empty_net);
            emptyText.setText(AppUtils.getString(R.string.fail_to_net));
        }
    }

    private void showFriends(List<CloseFriends> friendList) {
        if (page == 1) {
            showState(0);
            // A first page replaces all rows and also clears an earlier empty or error state.
            adapter.replaceData(friendList);
        } else {
            adapter.addData(friendList);
        }
    }

    private void loadFriends() {
        Map map = AppUtils.getParams();
        map.put("page", ("" + page));
        // Default sort sends no sort key; otherwise rows are requested sorted by activetime.
        if (!defaultSort) {
            map.put("sort", "activetime");
        }
        String url = ApiDomains.buildApiUrl("/v1-1/match/sweet_friend");
        RequestParams params = new RequestParams(map);
        ApiClient.postWithBuvid(url, params, new BaseJsonHandler(CloseFriendsRespone.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dataLoaded = true;
                // The indicator is closed before the body is checked, so a response with a result
                // other than 1 still ends the spinner and leaves the rows as they were.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                CloseFriendsRespone closeFriendsReponse = (CloseFriendsRespone) response;
                if (null == response || response.getResult() != 1) {
                    return;
                }

                // A missing or empty list marks that no more data exists. Only the first page
                // switches to the empty state; later pages keep the rows already shown.
                if (null == closeFriendsReponse.getData() || null == closeFriendsReponse.getData().getCloseFriendsList() || closeFriendsReponse.getData().getCloseFriendsList().size() <= 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    if (page == 1) {//暂无数据
                        showState(1);
                    }
                    return;
                }
                showFriends(closeFriendsReponse.getData().getCloseFriendsList());
            }

            @Override
            public void onFailure(Throwable error) {
                dataLoaded = true;
                AppUtils.showToast(R.string.fail_to_net);
                if (page == 1) {
                    showState(2);
                    refreshLayout.finishRefresh();
                } else {
                    // Undoes the increment from onLoadMore: a failed page 3 leaves page at 2, so
                    // the next load-more asks for 3 again.
                    page--;
                    refreshLayout.finishLoadMore();
                }
            }
        });

    }

    public boolean isDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(boolean defaultSort) {
        this.defaultSort = defaultSort;
        // Switching sort restarts at page 1, so the first response replaces the rows sorted the
        // old way.
        this.page = 1;
        loadFriends();
    }

    public class CloseAdapter extends BaseQuickAdapter<CloseFriends, BaseViewHolder> {

        public CloseAdapter(List data) {
            super(R.layout.item_close_friend, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloseFriends item) {
            ImageLoader.loadAvatar((ImageView) helper.getView(R.id.close_friend_list_item_icon), item.getTalnevia());
            // setGone here shows the VIP frame only when vip_type is non-empty and hides it
            // otherwise.
            helper.setGone(R.id.my_vip_photo_frame, !TextUtils.isEmpty(item.getVip_type()));
            helper.setText(R.id.close_friend_list_item_nickname, item.getNickname())
                    .setText(R.id.close_friend_list_item_qingmidu, "" + item.getSweetLevel());
            AppUtils.setAgeText((TextView) helper.getView(R.id.close_friend_list_item_ageeee), item.getSex(), item.getAge());
            AppUtils.setGradeText((TextView) helper.getView(R.id.close_friend_list_item_grade), item.getSex(), item.getWealthLevel(), item.getCharmLevel());
            TextView cardTimeView = (TextView) helper.getView(R.id.close_friend_list_item_cardtime);
            cardTimeView.setText(item.getBeforeSecond());
            OnlineStatusStyler.applyStatusText(cardTimeView, item.getOnline());

        }
    }

    @Override
    public void onVisible() {
        // The visible flag comes from the base class; the refresh layout is scrolled to the top
        // only while no response has arrived yet.
        if (initialized && visible) {
            if (!dataLoaded) {
                ScrollHelper.scrollToTop(refreshLayout);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before onVisible runs, because onVisible does nothing until it is true.
        initialized = true;
        initViews(view);
        onVisible();
    }
}
