/*
 * Shows a paged list of the users the current user follows, with pull-to-refresh and load-more,
 * and marks the rows that also follow back. The refresh listener resets page to 1 and load-more
 * advances it, and both call requestFollowList. Its handler ends the matching animation, then
 * shows a placeholder, moves page back, or hands the rows to setListData, which replaces the data
 * on page 1 and appends on later pages. initViews must run before onVisible or any request because
 * both read the views it binds, and page and dataLoaded are shared between the listeners and the
 * callbacks.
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
import com.qy.viso.common.bean.FollowFriends;
import com.qy.viso.common.bean.http.FollowFriendsResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.listener.LoadMoreListener;
import app.listener.RefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import app.refresh.ScrollHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import app.util.ImageLoader;

import app.chat.JumpRouter;

/**
 * 我的关注
 */
public class FollowFragment extends BaseVisibleFragment {

    private SmartRefreshLayout refreshLayout;
    private FollowAdapter adapter;
    /**
     * One-based page number sent with each request; a failed later page moves it back by one so
     * that page is retried on the next load-more.
     */
    private int page = 1;
    private RecyclerView recyclerView = null;
    /**
     * Backing list given to the adapter; the item click listener reads it by position.
     */
    private List followList = new ArrayList();
    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * Set once a list request gets any reply or failure; from then on onVisible does not call
     * ScrollHelper.
     */
    private boolean dataLoaded;

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Starting over at page 1 makes setListData replace the rows instead of adding to
                // them.
                page = 1;
                requestFollowList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before sending; for example, a failed page 2 drops page back to 1,
                // so the next load-more requests 2 again.
                page++;
                requestFollowList();
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(getActivity()));
        adapter = new FollowAdapter(R.layout.follow_fans_item_layout, followList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the row from followList by position, relying on the adapter updating that
                // same list in place.
                JumpRouter.openUserInfo(getActivity(), Integer.valueOf(((FollowFriends)followList.get(position)).getUid()), ((FollowFriends)followList.get(position)).getTalnevia());
            }
        });
        recyclerView.setAdapter(adapter);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyIcon = view.findViewById(R.id.empty_icon);
        emptyText = view.findViewById(R.id.empty_text);
        // The list starts shown and the placeholder hidden until a response says otherwise.
        showEmptyState(0);
    }

    /**
     * 0 shows the list, 1 shows the no-data placeholder, 2 shows the network-failure placeholder;
     * other values change nothing.
     */
    private void showEmptyState(int loadState) {
        if (loadState == 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else if (loadState == 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyIcon.setImageResource(R.drawable.empty_follow);
            emptyText.setText(AppUtils.getString(R.string.empty_data));
        } else if (loadState == 2) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyIcon.setImageResource(R.drawable.empty_net);
            emptyText.setText(AppUtils.getString(R.string.fail_to_net));
        }
    }

    @Override
    public void onVisible() {
        if (initialized && visible && !dataLoaded) {
            ScrollHelper.scrollToTop(refreshLayout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before onVisible so its check can pass on this first call; initViews runs first
        // because onVisible reads refreshLayout.
        initialized = true;
        initViews(view);
        onVisible();
    }

    public class FollowAdapter extends BaseQuickAdapter<FollowFriends, BaseViewHolder> {
        public FollowAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, FollowFriends friends) {
            ImageView imageView = holder.getView(R.id.follow_and_fans_item_portrait);
            ImageLoader.loadAvatar(imageView, friends.getTalnevia());
            holder.setGone(R.id.my_vip_photo_frame, !TextUtils.isEmpty(friends.getVip_type()));
            holder.setText(R.id.follow_and_fans_item_nickname, friends.getNickname());

            TextView follow_and_fans_item_age = holder.getView(R.id.follow_and_fans_item_age);
            AppUtils.setSexAge(follow_and_fans_item_age, friends.getSex(), friends.getAge());

            TextView follow_and_fans_item_level = holder.getView(R.id.follow_and_fans_item_level);
            AppUtils.setLevel(follow_and_fans_item_level, friends.getSex(), friends.getWealthLevel(), friends.getCharmLevel());

            holder.setText(R.id.follow_and_fans_item_sign, friends.getIntro());

            ImageView state = holder.getView(R.id.follow_and_fans_item_state);
            // Both branches set visibility, so a recycled row never keeps the other row's state;
            // an isfans value of 0 hides the icon, and any other value shows the mutual icon,
            // which has no click action here.
            if (friends.getIsfans() == 0) {
                state.setVisibility(View.GONE);
            } else {
                state.setVisibility(View.VISIBLE);
                state.setImageResource(R.drawable.follow_fans_match);
            }
        }
    }

    private void setListData(List list) {
        // Page 1 clears any placeholder and replaces all rows; later pages append.
        if (page == 1) {
            showEmptyState(0);
            adapter.replaceData(list);
        } else {
            adapter.addData(list);
        }
    }

    private void requestFollowList() {
        Map map = AppUtils.getBaseParams();
        map.put("page", page +"");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/fans/follow_list"), new RequestParams(map), new BaseJsonHandler(FollowFriendsResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dataLoaded = true;
                // The animation to end is chosen from page as it stands when the reply arrives.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // The cast comes before the null check; a null reply still reaches the failure
                // branch before this reference is used.
                FollowFriendsResponse followResponse = (FollowFriendsResponse) response;
                if (response == null || response.getResult() != 1) {
                    if (page == 1) {
                        showEmptyState(2);
                    } else {
                        // Moving page back keeps the loaded rows and makes the next load-more ask
                        // for the same page.
                        page--;
                    }
                    AppUtils.toast(R.string.fail_to_net);
                } else if (followResponse.getData() == null || followResponse.getData().getFollow_list() == null || followResponse.getData().getFollow_list().size() <= 0) {
                    // An empty or missing list ends paging; only on page 1 does it also switch to
                    // the no-data placeholder.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    if (page == 1) {
                        showEmptyState(1);
                    }
                } else {
                    // This local list shadows the field of the same name; the field changes only
                    // through the adapter in setListData.
                    List followList = followResponse.getData().getFollow_list();
                    setListData(followList);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dataLoaded = true;
                // The failure placeholder replaces the list only for page 1; on later pages the
                // rows already loaded stay.
                AppUtils.toast(R.string.fail_to_net);
                if (page == 1) {
                    showEmptyState(2);
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    page--;
                }
            }
        });
    }

}
