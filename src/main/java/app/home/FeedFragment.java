/*
 * Shows a paged, pull-to-refresh list of recommended feed posts with an optional banner header, as
 * one page of a header-scrolling pager. onViewCreated stores a weak activity reference, builds the
 * views and adapter in initViews, then registers with EventBus; initViews also starts the first
 * banner, post and recommendation requests. Post responses pass through appendDynamics, which
 * replaces the list for page 1 and appends later pages after dropping posts whose id is already
 * shown; updateEmptyState then switches between the list and an empty placeholder. The page
 * counters are shared by the refresh and load-more listeners and the network callbacks, and
 * EventBus events mark one item as shown and redraw it.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.base.view.banner.BannerView;
import com.qy.viso.base.view.viewpager.headerviewpager.BaseHeaderFragment;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.http.BannerResponse;
import com.qy.viso.common.bean.http.dynamic.DynamicListResponse;
import com.qy.viso.common.bean.http.dynamic.DynamicRecommendResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.dynamic.adapter.DynamicListAdapter;
import com.qy.viso.main.activity.MainActivity;
import com.qy.viso.main.bean.EventDyamicBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import app.chat.JumpRouter;
import app.banner.BannerBinder;
import app.listener.LoadMoreListener;
import app.listener.RefreshListener;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import callback.SessionCallbacks;

/**
 * 推荐动态
 */
public class FeedFragment extends BaseHeaderFragment {

    /**
     * Gives the adapter and layout manager their context; it is set in onViewCreated before
     * initViews runs, so initViews must not be called earlier.
     */
    private WeakReference<Activity> activityRef;

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DynamicListAdapter adapter;
    private List<MultiItemEntity> dynamics = new ArrayList<MultiItemEntity>();
    /**
     * Last post page taken into the list, starting at 1; a load-more asks for page + 1 and only
     * advances this on a successful response.
     */
    private int page = 1;
    private ScrollView scrollView;
    private TextView emptyText;
    List<?> recommendList;
    /**
     * Same paging rule as page, but for the recommendation request in loadRecommend.
     */
    private int recommendPage = 1;
    /**
     * Banner header currently attached to the adapter, or null when none; loadBanner uses it to
     * add the header only once and to remove it when no banners remain.
     */
    private View headerBanner;
    Handler handler = new Handler();
    List<Dynamic> cachedItems = new ArrayList<>();

    /**
     * The footer shows "no more data" when data is null, islast is 1, or the list is empty, and is
     * reset otherwise. Page 1 replaces the whole list; later pages keep only posts whose
     * dynamic_id is not already in the adapter, e.g. shown ids a, b plus incoming a, c appends
     * only c. The check compares each new item with every shown item.
     */
    private void appendDynamics(DynamicListResponse.DynamicListData data) {
        if ((data == null || data.getIslast() == 1) || (data.getList() == null || data.getList().size() == 0)) {
            this.refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            this.refreshLayout.resetNoMoreData();
        }
        if (data != null && data.getList() != null && data.getList().size() > 0) {
            //去重型
            List<MultiItemEntity> tmList = new ArrayList<MultiItemEntity>(data.getList());
            // Page 1 is reached by refresh, or by the first load after page was reset, so old
            // items are discarded rather than merged.
            if (page == 1) {
                this.adapter.replaceData(tmList);
                return;
            }
            List<Dynamic> tmpList = new ArrayList<Dynamic>();
            List<MultiItemEntity> alreadyList = this.adapter.getData();
            for (MultiItemEntity item : tmList) {
                // The cast expects every item in both lists to be a Dynamic.
                Dynamic dynamic = (Dynamic) item;
                boolean just = false;
                for (MultiItemEntity a_com : alreadyList) {
                    Dynamic a_dy = (Dynamic) a_com;
                    if (dynamic.getDynamic_id().equals(a_dy.getDynamic_id())) {
                        just = true;
                        break;
                    }
                }
                if (!just) {
                    tmpList.add(dynamic);
                }
            }
            // Every post on this page was a duplicate: loadDynamics already raised page before
            // calling here, so the decrement undoes it and the next load-more asks for the same
            // page number again.
            if (tmpList.size() == 0) {
                Toast.makeText(getContext(), getContext().getString(R.string.srl_footer_nothing), Toast.LENGTH_SHORT).show();
                page--;
            }
            this.adapter.addData(tmpList);

        } else if (page == 1) {
            this.adapter.replaceData(new ArrayList<MultiItemEntity>());
        }
    }

    /**
     * 加载动态列表
     */
    private void loadDynamics(final boolean isLoadMore) {
        HashMap<String, String> params = AppUtils.baseParams();
        if (isLoadMore) {
            params.put("page", (page + 1) + "");
        } else {
            params.put("page", page + "");
        }
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/feed/dynamic/recommend"), new RequestParams(params), new BaseJsonHandler(DynamicListResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                refreshLayout.finishLoadMore();
                // With page still 1 this response came from a refresh or the first load, so the
                // refresh indicator is stopped too.
                if (page  == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // A result of 1 means success; any other result only shows the server message and
                // leaves page unchanged.
                if (httpBaseResponse.getResult() == 1) {
                    DynamicListResponse response = (DynamicListResponse) httpBaseResponse;
                    if (isLoadMore) {
                        page++;
                    }
                    appendDynamics(response.getData());
                } else {
                    AppUtils.showMessage(httpBaseResponse.getMsg());
                }
                // Runs on every response so the list or placeholder matches what the adapter now
                // holds.
                updateEmptyState();
            }

            @Override
            public void onFailure(Throwable th) {
                // Only the indicator for this request type is stopped; page is untouched, so the
                // next attempt asks for the same page.
                if (!isLoadMore) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                AppUtils.showMessage(AppUtils.getString(R.string.fail_to_net));
                updateEmptyState();
            }
        });
    }

    /**
     * Finds the views, builds the adapter for the FeedList source, wires click, refresh and
     * load-more listeners, and fires the first banner, post and recommendation requests.
     */
    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        scrollView = (ScrollView)view.findViewById(R.id.activity_userinfo_scrollview);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        emptyText = (TextView) view.findViewById(R.id.activity_user_dynamic_empty_text);
        adapter = new DynamicListAdapter((Context) activityRef.get(), dynamics, DynamicListAdapter.DynamicSourceType.FeedList, false);
        // Any event from the adapter, whatever its action, switches MainActivity to tab 0; it does
        // nothing when the host is not a MainActivity or the fragment is detached.
        adapter.setListener(new SessionCallbacks.DynamicListener() {
            @Override
            public void onEvent(String action, Object event) {

                    // 跳转tab
                    FragmentActivity a = getActivity();
                    if (a != null && (a instanceof MainActivity)) {
                        ((MainActivity) a).switchTab(0);
                    }

            }
        });


        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPostion = parent.getChildLayoutPosition(view);
                // Only the last adapter position gets an extra 100dp bottom gap, and only when
                // refreshLayout.isEnableLoadMore() is true. getItemCount also counts header views. All other
                // items get 0.
                if (FeedFragment.this.refreshLayout.isEnableLoadMore() && itemPostion == FeedFragment.this.adapter.getItemCount() - 1) {
                    outRect.bottom = ScreenUtil.dip2px(100.0f);
                } else {
                    outRect.bottom = 0;
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager((Context) activityRef.get()));
        recyclerView.setAdapter(adapter);

        // 加载头部 banner
        loadBanner();

        // The gift area opens the detail screen with first argument 1 and the message area with 2,
        // each passing the tapped item and its position.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.dynamic_list_item_gift_parent) {
                    JumpRouter.openDynamicDetail(1, (Dynamic)adapter.getItem(position), position);
                } else if (view.getId() == R.id.dynamic_list_item_msg_parent) {
                    JumpRouter.openDynamicDetail(2, (Dynamic)adapter.getItem(position), position);
                }
            }
        });

        refreshLayout.setEnableRefresh(true);
        // Refresh resets both counters to 1 and reloads the banner, the first post page and the
        // recommendations together.
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                loadBanner();
                loadDynamics(false);

                recommendPage = 1;
                loadRecommend(false);
            }
        });
        // Load-more only fetches the next post page; recommendations are not paged from here.
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadDynamics(true);
            }
        });

        loadDynamics(false);
        loadRecommend(false);
        // Turned off so the RecyclerView does not send nested scroll events to the layouts around
        // it.
        recyclerView.setNestedScrollingEnabled(false);
    }


    /**
     * 加载动态头部轮播 Banner
     */
    private void loadBanner() {
        // Asks for banners at position "feed"; failures are ignored and the current header is
        // kept.
        HashMap<String, String> params = AppUtils.baseParams();
        params.put("pos", "feed");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/dialog/banner"), new RequestParams(params),
                new BaseJsonHandler(BannerResponse.class, false) {
            @Override
            public void onFailure(Throwable th) {
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The response can arrive after the fragment is detached or before the adapter
                // exists, so nothing is touched then.
                if (!isAdded() || adapter == null) {
                    return;
                }
                if (response.getResult() == 1) {
                    List banners = BannerBinder.filterBanners(((BannerResponse) response).getData());
                    // An empty filtered list removes any existing header and clears headerBanner
                    // so a later response can add it again.
                    if (banners.isEmpty()) {
                        if (headerBanner != null) {
                            adapter.removeHeaderView(headerBanner);
                            headerBanner = null;
                        }
                        return;
                    }
                    // The header is inflated and added only once; later successes only rebind its
                    // BannerView, so repeated refreshes do not stack headers.
                    if (headerBanner == null) {
                        headerBanner = LayoutInflater.from(recyclerView.getContext())
                                .inflate(R.layout.item_home_banner, recyclerView, false);
                        int p = ScreenUtil.dip2px(15f);
                        // Padding is 15dp on both sides, 8dp on top and 4dp at the bottom,
                        // converted to pixels.
                        headerBanner.setPadding(p, ScreenUtil.dip2px(8f), p, ScreenUtil.dip2px(4f));
                        adapter.addHeaderView(headerBanner);
                    }
                    BannerView bannerView = headerBanner.findViewById(R.id.home_banner);
                    BannerBinder.bindBanners(bannerView, banners, "feed");
                }
            }
        });
    }

    /**
     * Stores secondIndex under the "isFeed" argument key.
     */
    public static FeedFragment newInstance(int secondIndex) {
        Bundle args = new Bundle();
        args.putInt("isFeed", secondIndex);
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_child, container, false);
    }

    /**
     * A non-empty adapter shows the list and hides the scroll view placeholder; an empty one does
     * the reverse and sets the empty message text. It must run after initViews, since it reads
     * adapter, scrollView and emptyText.
     */
    private void updateEmptyState() {
        if (adapter.getData().size() > 0) {
            this.scrollView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            this.scrollView.setVisibility(View.VISIBLE);
            emptyText.setText(AppUtils.getString(R.string.it_not_moment));
        }
    }

    private void updateRecommendList() {
        if (recommendList != null && recommendList.size() > 0 && adapter.getData() != null) {
            adapter.getData().size();
        }
    }
    
    /**
     * Uses recommendPage the same way loadDynamics uses page. A successful response with data
     * replaces recommendList with the new list; failures and non-1 results are ignored.
     */
    void loadRecommend(final boolean isLoadMore) {
        HashMap<String, String> params = AppUtils.baseParams();
        if (isLoadMore) {
            params.put("page", (recommendPage + 1) + "");
        } else {
            params.put("page", recommendPage + "");
        }
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/match/comunity"), new RequestParams(params), new BaseJsonHandler(DynamicRecommendResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                if (httpBaseResponse.getResult() == 1) {
                    DynamicRecommendResponse response = (DynamicRecommendResponse) httpBaseResponse;
                    if (response.getData() != null) {
                        recommendList = response.getData().getList();
                        if (isLoadMore) {
                            recommendPage++;
                        }
                        updateRecommendList();
                    }
                }
            }

            @Override
            public void onFailure(Throwable th) {
            }
        });
    }

    /**
     * 把指定位置的 dynamic 标记为 is_show=1 并刷新该项
     */
    public void markDynamicShown(int pos, Dynamic dynamic) {
        if (dynamic == null || adapter == null) return;
        int realPos = pos - adapter.getHeaderLayoutCount();
        Dynamic target = (Dynamic) adapter.getItem(realPos);
        // Stops when no item exists at the computed index.
        if (target == null) return;
        target.setIs_show(1);
        adapter.notifyItemChanged(pos);
    }

    /**
     * Pairs with the registration in onViewCreated; the check avoids unregistering a subscriber
     * that was never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }
    @Override
    public View getScrollableView() {
        return refreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede initViews, which reads activityRef for the adapter and layout manager.
        this.activityRef = new WeakReference(getActivity());
        this.rootView = view;

        this.initViews(view);

        // The check prevents a second registration when the view is created again while the
        // fragment instance stays alive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * POSTING delivers on the thread that posted the event; any exception from marking the item is
     * swallowed so it never reaches the poster.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void receiveMessageEvent(EventDyamicBean event) {
        try {
            if(event != null && event.getItem()!= null) {
                markDynamicShown(event.getPos(), event.getItem());
            }
        } catch (Exception e) {
        }
    }

}
