/*
 * Shows a paged list of the current user's fans, with pull-to-refresh, load-more, and a button on
 * each row to follow a fan back. The refresh listener resets page to 1 and the load-more listener
 * advances it, and both call requestFansList. Its handler ends the matching refresh or load-more
 * animation, then shows a placeholder, rolls page back, or passes the rows to setListData. page
 * and dataLoaded are shared between the listeners and the response callbacks, and initViews must
 * run before onVisible or any request because both read the views it binds.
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
import com.qy.viso.common.bean.FansFriends;
import com.qy.viso.common.bean.http.FansFriendsResponse;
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
 * 粉丝
 */
public class FansFragment extends BaseVisibleFragment {

    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number sent to the server; it is changed before a request goes out and moved
     * back by one when a later page fails, so the next load-more asks for the same page again.
     */
    private int page = 1;
    private RecyclerView recyclerView = null;
    /**
     * Backing list given to the adapter at construction; the item click listener reads rows from
     * it by position.
     */
    private List fansList = new ArrayList();
    private FansAdapter adapter;
    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * Becomes true once any reply or failure arrives for a list request, after which onVisible no
     * longer hands the layout to ScrollHelper.
     */
    private boolean dataLoaded;

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at the first page, so setListData replaces the rows
                // instead of appending to them.
                page = 1;
                requestFansList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advanced before the request is sent; for example, if page 3 fails the handler
                // drops page back to 2, and the next load-more sends 3 again.
                page++;
                requestFansList();
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(getActivity()));
        adapter = new FansAdapter(R.layout.follow_fans_item_layout, fansList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is looked up in fansList by position, which assumes replaceData and
                // addData keep that list as the adapter's backing data; the uid goes through
                // Integer.valueOf before it reaches the router.
                JumpRouter.openUserInfo(getActivity(), Integer.valueOf(((FansFriends)fansList.get(position)).getUid()), ((FansFriends)fansList.get(position)).getTalnevia());
            }
        });
        recyclerView.setAdapter(adapter);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyIcon = view.findViewById(R.id.empty_icon);
        emptyText = view.findViewById(R.id.empty_text);
        // The list starts visible with the placeholder hidden until a response decides otherwise.
        showEmptyState(0);
    }

    /**
     * 0 shows the list, 1 shows the no-data placeholder, and 2 shows the network-failure
     * placeholder; any other value leaves both views as they are.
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
        // initialized and visible come from the base fragment; once dataLoaded is set, later
        // visibility changes do nothing here.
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
        // Set before onVisible runs so its check can pass on this first call, and initViews comes
        // first because onVisible reads refreshLayout.
        initialized = true;
        initViews(view);
        onVisible();
    }

    public class FansAdapter extends BaseQuickAdapter<FansFriends, BaseViewHolder> {
        public FansAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder holder, final FansFriends friends) {
            ImageView imageView = holder.getView(R.id.follow_and_fans_item_portrait);
            ImageLoader.loadAvatar(imageView, friends.getTalnevia());
            // Whether the VIP frame shows depends on whether vip_type is empty.
            holder.setGone(R.id.my_vip_photo_frame, !TextUtils.isEmpty(friends.getVip_type()));
            holder.setText(R.id.follow_and_fans_item_nickname, friends.getNickname());

            TextView follow_and_fans_item_age = holder.getView(R.id.follow_and_fans_item_age);
            AppUtils.setSexAge(follow_and_fans_item_age, friends.getSex(), friends.getAge());

            TextView follow_and_fans_item_level = holder.getView(R.id.follow_and_fans_item_level);
            AppUtils.setLevel(follow_and_fans_item_level, friends.getSex(), friends.getWealthLevel(), friends.getCharmLevel());

            holder.setText(R.id.follow_and_fans_item_sign, friends.getIntro());
            ImageView state = holder.getView(R.id.follow_and_fans_item_state);
            // Made visible on every bind, so a recycled row always shows the follow button.
            state.setVisibility(View.VISIBLE);
            // A follow value of 0 means the fan is not followed back, so the add icon is shown;
            // any other value shows the mutual icon.
            if (friends.getFollow() == 0) {
                state.setImageResource(R.drawable.follow_fans_add);
            } else {
                state.setImageResource(R.drawable.follow_fans_match);
            }
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time on the captured object, so after followUser sets
                    // follow to 1, further taps do nothing even before the row is rebound.
                    if (friends.getFollow() == 0) {
                        followUser(friends, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Sends the follow request for one fan and, when the server returns result 1, marks the bean
     * as followed and rebinds only that row, which swaps the icon through convert.
     */
    private void followUser(final FansFriends fansFriends, final int position) {
        Map map = AppUtils.getBaseParams();
        map.put("follow_uid", fansFriends.getUid());
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/fans/follow"), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null && response.getResult() == 1) {
                    fansFriends.setFollow(1);
                    // position is the adapter position captured at click time, not looked up again
                    // when the reply arrives.
                    adapter.notifyItemChanged(position);
                } else if (response != null) {
                    AppUtils.toastMessage(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppUtils.toast(R.string.fail_to_net);
            }
        });
    }

    private void setListData(List list) {
        // Page 1 hides any placeholder left by an earlier empty or failed load and replaces all
        // rows; later pages append.
        if (page == 1) {
            showEmptyState(0);
            adapter.replaceData(list);
        } else {
            adapter.addData(list);
        }
    }

    /**
     * Posts the current page number; the callbacks read page again when the reply arrives, so they
     * act on whatever value it holds at that time.
     */
    private void requestFansList() {
        Map map = AppUtils.getBaseParams();
        map.put("page", page +"");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/fans/fans_list"), new RequestParams(map), new BaseJsonHandler(FansFriendsResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dataLoaded = true;
                if (page == 1) {
                    // The page value decides which animation is ended, refresh for page 1 and
                    // load-more otherwise.
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                FansFriendsResponse fansFriendsResponse = (FansFriendsResponse) response;
                // The null check comes before any use of the cast reference, so a null reply takes
                // this branch.
                if (response == null || response.getResult() != 1) {
                    if (page == 1) {
                        showEmptyState(2);
                    } else {
                        // Rolling back keeps the rows already shown and lets the next load-more
                        // retry the same page.
                        page--;
                    }
                    AppUtils.toast(R.string.fail_to_net);
                } else if (fansFriendsResponse.getData() == null || fansFriendsResponse.getData().getFans_list() == null || fansFriendsResponse.getData().getFans_list().size() <= 0) {
                    // An empty or missing list ends paging, and for page 1 it also shows the
                    // no-data placeholder in place of the list.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    if (page == 1) {
                        showEmptyState(1);
                    }
                } else {
                    List followList = fansFriendsResponse.getData().getFans_list();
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
                    page--;
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }
}
