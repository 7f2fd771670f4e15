/*
 * A fragment that shows one paged list of recommended users for the session id passed in its "sid"
 * argument. Each reload first fetches a banner row, then always chains into the list request for
 * page 1, so the list follows whether or not the banner call succeeds. Load-more asks for the next
 * page and appends it. Taps on a row open a live room, a profile, a greeting request or a call.
 * When the parent fragment is a filter holder, the list also carries a header view from the parent
 * and sends the filter values with each request. The adapter draws from the shared dataList, which
 * the network callbacks change.
 */
package app.home2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.common.bean.MassBean;
import com.qy.viso.common.bean.RecommendUser;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.BannerResponse;
import com.qy.viso.common.bean.http.MatchCountryResponse;
import com.qy.viso.common.constant.AppConstants;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.activity.FindUserActivity;
import com.qy.viso.find.adapter.ReFindChildAdapter;
import com.qy.viso.find.view.ChatInviteCallback;
import com.qy.viso.find.view.SayHiDialog;
import com.qy.viso.find.view.TimesReachedDialog;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.main.bean.EventisVideoCouponNUMChange;
import com.qy.viso.main.fragment.BaseFragment;
import com.qy.viso.me.activity.UserInfoActivity;
import com.qy.viso.msg.session.SessionHelper;
import com.qy.viso.utils.manager.WrapContentGridLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.agora.vlive.protocol.model.model.RoomInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsEvents;
import app.banner.BannerBinder;
import app.banner.FilterHolder;
import app.banner.FilterParams;
import app.banner.FragmentFilterHolder;
import app.chat.JumpRouter;
import app.chat.UpdateLocationHelper;
import app.event.LocationUploadedEvent;
import app.prefs.LoveClubPrefs;
import app.refresh.ScrollHelper;
import app.util.AppUtils;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FindChildFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Session id read from the "sid" argument. It is sent with every list request, and the value
     * "nearby" turns on the location-permission card.
     */
    private String sessionId;
    private RecyclerView recyclerView = null;
    /**
     * Backing list shared with the adapter. The optional banner row sits at index 0 and the users
     * follow, so code that finds rows by uid must skip over entries that are not users.
     */
    private List dataList = new ArrayList<>();
    private ReFindChildAdapter adapter; //列表Adapter
    public WrapContentGridLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout; //列表布局
    /**
     * One-based page to request next. Load-more raises it before the call, and a failed load-more
     * lowers it again.
     */
    private int page = 1;
    private WeakReference activityRef; //Activity对象，和用来跳转页面
    /**
     * Becomes true after the first list response, whether it succeeds or fails. onLazyLoad uses it
     * to run its first-load step only once.
     */
    private boolean dataLoaded;
    /**
     * Banner row built by loadBanner. Each reload sets it to null first, so a failed banner call
     * leaves no stale banner in the list.
     */
    private RecommendUser bannerItem;
    private View nearbyLocationCard;
    private View headerView;
    /**
     * Last visibility sent to the host, so setUserVisible is called only when the value changes.
     */
    private boolean headerShown = true;

    /**
     * Factory that stores the session id under "sid". onViewCreated reads it back from there.
     */
    public static FindChildFragment newInstance(String sid) {
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        FindChildFragment fragment = new FindChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_child, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registration is guarded because onViewCreated can run again on the same instance.
        // EventBus throws if a subscriber is registered twice.
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only a weak reference to the activity is kept, for the jumps started from click
        // handlers.
        activityRef = new WeakReference(getActivity());
        // Views and the adapter must exist before updateNearbyCard and attachHeaderView run,
        // because both return early when these are null.
        initViews(view);
        initialized = true;
        Bundle arguments = getArguments();
        if (arguments != null) {
            sessionId = arguments.getString("sid");
            updateNearbyCard();
            attachHeaderView();
            // Covers the case where the fragment became visible before its view existed. In that
            // case the lazy load is started here.
            if (visible) onLazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the card again on each resume, so a permission granted in system settings hides
        // the card on return.
        updateNearbyCard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNearbyLocationUpdated(LocationUploadedEvent msg) {
        // Acts only for the nearby session, and only once the views exist and the fragment is
        // attached. Other sessions ignore location uploads.
        if ("nearby".equals(sessionId) && refreshLayout != null && isAdded()) {
            updateNearbyCard();
            page = 1;
            bannerItem = null;
            loadBanner();
        }
    }

    /**
     * Public reload entry. It jumps to the top before resetting so that page 1 is not shown at an
     * old scroll offset.
     */
    public void refreshList() {
        // Returns without effect if the view has not been created or the fragment is detached.
        if (refreshLayout == null || !isAdded()) return;
        if (recyclerView != null) recyclerView.scrollToPosition(0);
        page = 1;
        bannerItem = null;
        loadBanner();
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            // Jumps to position 0 first, then lets ScrollHelper adjust the refresh layout offset.
            ScrollHelper.scrollToOffset200(refreshLayout);
        }
    }

    @Override
    public View getScrollTarget() {
        return refreshLayout;
    }

    @Override
    public void onLazyLoad() {
        // Runs only when the view is set up, the fragment is visible and no list response has
        // arrived yet. It hands the refresh layout to ScrollHelper instead of calling loadBanner
        // directly.
        if (initialized && visible && !dataLoaded) {
            ScrollHelper.scrollToTop(refreshLayout);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(EventisVideoCouponNUMChange msg) {
        // A coupon-count change reloads the whole list from page 1, banner first.
        page = 1;
        bannerItem = null;
        loadBanner();
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Pull-to-refresh reloads from the banner, and the list follows once the banner
                // call returns, without the banner row if that call did not succeed.
                page = 1;
                bannerItem = null;
                loadBanner();

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Increments before the request. If the call fails, loadMatchList lowers page
                // again, so the same page is retried next time. For example, page 2 fails, page
                // goes back to 1, and the next load-more asks for 2 again.
                page++;
                loadMatchList();
            }
        });

        //列表recyclerView
        recyclerView = view.findViewById(R.id.recycler_view);
        nearbyLocationCard = view.findViewById(R.id.nearby_location_card);
        View openSetting = view.findViewById(R.id.nearby_location_open);
        if (openSetting != null) openSetting.setOnClickListener(v -> UserLoginInfo.getInstance().getUpdateLocationHelper().requestLocationIfNeeded(getActivity()));
        // A NearbyTabFragment parent switches on the two-column home layout with card spacing. Any
        // other parent gets a single column.
        boolean homeMockFlavor = getParentFragment() instanceof NearbyTabFragment;
        layoutManager = new WrapContentGridLayoutManager(homeMockFlavor ? 2 : 1, LinearLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(0);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);

        //设置适配器
        adapter = new ReFindChildAdapter(dataList);
        adapter.homeMode = homeMockFlavor;
        if (homeMockFlavor) {
            // Converts 5dp to pixels. For example, at density 2 this gives 10px, so the outer edge
            // gets 10px of recycler padding plus 10px of item offset, which matches the 20px gap
            // between two cards.
            final int padding = (int) (5 * getResources().getDisplayMetrics().density);
            recyclerView.setPadding(padding, recyclerView.getPaddingTop(), padding, recyclerView.getPaddingBottom());
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // The header gets negative side offsets that cancel the recycler's side
                    // padding, so it spans the full width while the cards stay inset.
                    if (adapter != null && view == adapter.getHeaderLayout()) {
                        outRect.set(-padding, 0, -padding, 0);
                        return;
                    }
                    outRect.set(padding, padding, padding, padding);
                }
            });
        }
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The size check drops clicks on positions past the end of the data. The cast
                // works for the banner row too, since it is also a RecommendUser.
                if (adapter.getData().size() > position) {
                    RecommendUser item = (RecommendUser) adapter.getData().get(position);
                    // A user who is live opens their room as a viewer, passing the room name, id
                    // and type. The profile path is skipped.
                    if (item.isLive()) {
                        RoomInfo room = item.getRoom();
                        Intent roomIntent = new Intent(getActivity(), LiveRoomActivity.class);
                        roomIntent.putExtra("is-room-owner", false);
                        roomIntent.putExtra("room-name", room.roomName);
                        roomIntent.putExtra("room-id", room.roomId);
                        roomIntent.putExtra("room-type", room.type);
                        startActivity(roomIntent);
                        return;
                    }

                    AppConstants.UserInfoTrackingType trackType = AppConstants.UserInfoTrackingType.RECOMMEND;
                    // The event label joins the current user's sex, "_track_" and the tracking
                    // value.
                    AnalyticsEvents.logLabelEvent("analy_find_check_uinfo", UserLoginInfo.getInstance().getSex() + "_track_" + trackType.getValue());

                    int uid = 0;
                    // A uid that is not numeric, or that is out of int range, leaves uid at 0
                    // instead of failing the click.
                    try { uid = Integer.valueOf(item.getUid()); } catch (Exception ignored) {}
                    JumpRouter.openUserInfoWithTracking((Context) activityRef.get(), uid, item.getTalnevia(), trackType);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Calls invalidateSpanAssignments on the fragment's layout manager on every
                // scroll-state change.
                layoutManager.invalidateSpanAssignments();
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof WrapContentGridLayoutManager) {
                    WrapContentGridLayoutManager manager = (WrapContentGridLayoutManager) layoutManager;
                    int[] pos = manager.findLastVisibleItemPositions(getVisibleRange(manager));
                    int start = pos[0];
                    int end = pos[1];
                    if (start >= 20 || end >= 20) {
                        Fragment fragment = getParentFragment();
                        if (fragment != null && fragment instanceof HomeFindFragment) {
                            ((HomeFindFragment) fragment).getParentFragment();
                        }
                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checked on every scroll step, but updateHeaderVisibility reports to the host
                // only when the visibility flips.
                updateHeaderVisibility();
            }
        });
    }

    /**
     * 获取第一个和最后一个可见位置
     */
    private int[] getVisibleRange(WrapContentGridLayoutManager layoutmanager) {
        // Returns {first visible position in span 0, highest last-visible position across spans}.
        // Any exception leaves the array at zeros.
        int[] first = new int[2];
        try {
            int count = layoutmanager.getSpanCount();
            int[] start = new int[count];
            layoutmanager.findFirstVisibleItemPositions(start);
            count = layoutmanager.getSpanCount();
            int[] end = new int[count];
            layoutmanager.findLastVisibleItemPositions(end);

            first[0] = start[0];
            // Sorting makes the final element the maximum. For example, last positions [15, 14]
            // become [14, 15], and 15 is used.
            Arrays.sort(end);
            first[1] = end[end.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return first;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the inherited visible flag in step with show and hide transactions before the base
        // class hooks run.
        if (hidden) {
            visible = false;
            onInvisible();
        } else {
            visible = true;
            markVisible();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        // Same bounds guard as the row click. Each branch works on the user at the clicked
        // position.
        if (adapter.getData() != null && adapter.getData().size() > position) {
            RecommendUser item = (RecommendUser) adapter.getData().get(position);
            int id = view.getId();

            switch (id) {
                case R.id.fragment_find_item_talnevia://跳转
                    if (item.isLive()) {
                        RoomInfo room = item.getRoom();
                        Intent roomIntent = new Intent(getActivity(), LiveRoomActivity.class);
                        roomIntent.putExtra("is-room-owner", false);
                        roomIntent.putExtra("room-name", room.roomName);
                        roomIntent.putExtra("room-id", room.roomId);
                        roomIntent.putExtra("room-type", room.type);
                        startActivity(roomIntent);
                        return;
                    }


                    // Same uid parse as the row click: an oversized or non-numeric uid falls back
                    // to 0.
                    int uid = 0;
                    try {
                        uid = Integer.valueOf(item.getUid());
                    } catch (Exception e) {
                        //数值太大了
                    }
                    AppConstants.UserInfoTrackingType trackType = AppConstants.UserInfoTrackingType.RECOMMEND;
                    AnalyticsEvents.logLabelEvent("analy_find_check_uinfo", UserLoginInfo.getInstance().getSex() + "_track_" + trackType.getValue());

                    JumpRouter.openUserInfoWithTracking((Context) activityRef.get(), uid, item.getTalnevia(), trackType);
                    break;
                case R.id.iv_onekey_send://一键招呼


                    // Passes the nickname for the success toast and the position for a possible
                    // SayHiDialog.
                    sendHiMessage(item.getUid(), item.getNickname(), position, adapter);
                    break;
                case R.id.home_host_call:
                case R.id.coupon_layout:
                    //视频
                    if (item != null && item.getHonour() != null && !TextUtils.isEmpty(item.getHonour().getHead())) {
                        UserInfoActivity.honourHeadUrl = item.getHonour().getHead();
                    } else {
                        UserInfoActivity.honourHeadUrl = "";
                    }
                    AnalyticsEvents.logLabelEvent("analy_chart_video", UserLoginInfo.getInstance().getSex() + "_track_" + AppConstants.UserInfoTrackingType.VIDEOBTN.getValue());
                    // Saves whether the other user is video-only. onlyVideo 0 starts a video call,
                    // and any other value starts an audio call.
                    LoveClubPrefs.setOtherUserVideoAuth(item.getOnlyVideo() == 1);
                    if (item.getOnlyVideo() == 0) {
                        SessionHelper.startAVCall(getActivity(), item.getUid() + "", null, item.getNickname(), AgoraAVChatType.VIDEO);
                    } else {
                        SessionHelper.startAVCall(getActivity(), item.getUid() + "", null, item.getNickname(), AgoraAVChatType.AUDIO);
                    }
                    // Returns directly rather than breaking, since no code follows the switch.
                    return;
                case R.id.chat_along:
                    startUserCall(item);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.home_top_search://搜索
                // Opens the user search screen through the activity held in the weak reference.
                Intent intent = new Intent((Context) activityRef.get(), FindUserActivity.class);
                ((Activity) activityRef.get()).startActivity(intent);


                break;
        }
    }

    private void startUserCall(RecommendUser recommendUser) {

        if (recommendUser != null) {
            RoomInfo room = recommendUser.getRoom();
            // A user with a room goes into that room as a viewer. Only users without a room reach
            // the call path below.
            if (room != null) {
                Intent roomIntent = new Intent(getContext(), LiveRoomActivity.class);
                roomIntent.putExtra("is-room-owner", false);
                roomIntent.putExtra("room-name", recommendUser.getRoom().roomName);
                roomIntent.putExtra("room-id", recommendUser.getRoom().roomId);
                roomIntent.putExtra("room-type", recommendUser.getRoom().type);
                startActivity(roomIntent);
                return;
            }

            //视频
            if (recommendUser != null) {
                if (recommendUser.getHonour() != null && !TextUtils.isEmpty(recommendUser.getHonour().getHead())) {
                    UserInfoActivity.honourHeadUrl = recommendUser.getHonour().getHead();
                } else {
                    UserInfoActivity.honourHeadUrl = "";
                }
            }
            AnalyticsEvents.logLabelEvent("analy_chart_video", UserLoginInfo.getInstance().getSex() + "_track_" + AppConstants.UserInfoTrackingType.VIDEOBTN.getValue());
            LoveClubPrefs.setOtherUserVideoAuth(recommendUser.getOnlyVideo() == 1);
            // Unlike the child-click call buttons, this passes no video or audio type and starts
            // the call through SessionHelper.startCall.
            SessionHelper.startCall(getActivity(), recommendUser.getUid(), null, recommendUser.getNickname());
        }
    }

    /**
     * find 页有场景, 是 find (推荐列表) page  的最上面,  有个有轮播图(类似广告)的 item
     */
    private void loadBanner() {
        // Requests the banners for the "discover" position. Every branch, failure included, goes
        // on to loadMatchList, so the list always reloads.
        HashMap<String, String> params = AppUtils.baseParams();
        params.put("pos", "discover");
        ApiClient.request(ApiDomains.buildApiUrl("/dialog/banner"), new RequestParams(params), new BaseJsonHandler(BannerResponse.class) {
            @Override
            public void onFailure(Throwable arg0) {
                AppUtils.showToast(R.string.fail_to_net);
                loadMatchList();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                BannerResponse bannerResponse = (BannerResponse) response;
                // Only result 1 builds the banner row: the filtered banner tabs wrapped in a
                // RecommendUser marked with item type 1. Any other result leaves bannerItem as the
                // caller set it, normally null.
                if (bannerResponse.getResult() == 1) {
                    bannerItem = new RecommendUser();
                    bannerItem.setTabs(BannerBinder.filterBanners(bannerResponse.getData()));
                    bannerItem.setItemType(1);

                    loadMatchList();
                } else {
                    AppUtils.showToast(response.getMsg());
                    loadMatchList();
                }
            }
        });
    }

    /**
     * find 页面:  推荐列表数据拉取
     */
    private void loadMatchList() {

        // Sends the page number, the session id and, when the parent is a FilterHolder with a
        // filter, that filter's own fields.
        HashMap<String, String> params = AppUtils.baseParams();
        params.put("page", page + "");
        params.put("sid", sessionId);
        Fragment parent = getParentFragment();
        if (parent instanceof FilterHolder) {
            FilterParams filter = ((FilterHolder) parent).getFilter();
            if (filter != null) filter.addFilters(params);
        }
        Log.d("xdf", "xdf sid " + sessionId);
        ApiClient.request(ApiDomains.buildApiUrl("/v1-1/match/country"), new RequestParams(params), new BaseJsonHandler(MatchCountryResponse.class) {
            @Override
            public void onFailure(Throwable arg0) {
                // A failure still counts as loaded, so onLazyLoad does not repeat its first-load
                // step.
                dataLoaded = true;
                Log.w("xdf", "xdf find " + sessionId + " p" + page + " failed " + arg0);
                AppUtils.showToast(R.string.fail_to_net);
                // Stops whichever indicator this request started. Only load-more rolls page back,
                // because page 1 has nothing to roll back to.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    page--;
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dataLoaded = true;
                // Stops the indicators before the result is checked, so they stop even when the
                // server returns an error.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                MatchCountryResponse matchCountryResponse = (MatchCountryResponse) response;
                Log.d("xdf", "xdf find " + sessionId + " p" + page + " result=" + response.getResult() + " n=" + (matchCountryResponse.getData() == null ? -1 : matchCountryResponse.getData().size()) + " msg=" + response.getMsg());
                if (response.getResult() == 1) {
                    // A successful page 1 replaces the list: it allows load-more again, clears the
                    // rows and puts the banner row back first.
                    if (page == 1) {
                        refreshLayout.resetNoMoreData();
                        dataList.clear();
                        if (bannerItem != null) dataList.add(bannerItem); // 一定是在 dataList.clear() 之后 下面再添加!!!!!
                    }

                    if (matchCountryResponse.getData() != null) {
                        if (page > 1) {
                            // A later page with fewer than 10 rows counts as the last one. For
                            // example, page 3 returning 7 users turns off load-more, while 10
                            // users keeps it on.
                            if (matchCountryResponse.getData().size() < 10) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        } else {
                            refreshLayout.finishRefresh();
                        }
                        dataList.addAll(matchCountryResponse.getData());
                    } else {
                        // A successful response with no data list also turns off load-more, even
                        // on page 1.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }

                    // Redraws everything, because page 1 replaces the list and later pages append
                    // to it.
                    adapter.notifyDataSetChanged();
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * 发送消息
     */
    private void sendMessage(String uid, int position, String message) {


        // Sends a free-text message to uid. It is called from the SayHiDialog result.
        Map<String, String> params = AppUtils.baseParams();
        params.put("tuid", uid);
        params.put("msg", message);
        ApiClient.request(ApiDomains.buildApiUrl("/message/chat"), new RequestParams(params), new BaseJsonHandler(MassBean.class) {
            @Override
            public void onFailure(Throwable arg0) {
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // Looks the row up by uid at reply time, so a list reloaded meanwhile still
                    // marks the right user, or nothing if they are gone.
                    markTalked(indexOfUser(uid));
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * 一键招呼, 成功后标记为已打招呼
     */
    private void sendHiMessage(String uid, String nickname, int position, BaseQuickAdapter adapter) {

        // Sends the one-tap greeting to uid. The server result code picks the outcome in
        // onSuccess.
        Map<String, String> params = AppUtils.baseParams();
        params.put("tuid", uid);
        ApiClient.request(ApiDomains.buildApiUrl("/message/sendHiTmp"), new RequestParams(params), new BaseJsonHandler(MassBean.class) {
            @Override
            public void onFailure(Throwable arg0) {
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Returns if the fragment was detached while the request was running, since every
                // branch below needs its context or child fragment manager.
                if (!isAdded()) return;
                if (response.getResult() == 1) {
                    markTalked(indexOfUser(uid));
                    Toast.makeText(getActivity(), nickname + getText(R.string.find_chat_send), Toast.LENGTH_SHORT).show();
                } else if (response.getResult() == -6) {
                    SayHiDialog sayHiDialog = new SayHiDialog();
                    sayHiDialog.show(getChildFragmentManager(), "find");
                    sayHiDialog.setTargetId(position);
                    sayHiDialog.setExtraData(uid);
                    sayHiDialog.setResultListener(new ChatInviteCallback() {
                        @Override
                        public void onResult(int userId, String message, String sid) {
                            // The callback's third argument becomes the recipient uid and its
                            // second the message text.
                            FindChildFragment.this.sendMessage(sid, userId, message);
                        }
                    });

                } else if (response.getResult() == -7) {
                    // Result -7 shows TimesReachedDialog with the server's message. Any other
                    // result shows that message as a toast.
                    TimesReachedDialog.Factory companion = TimesReachedDialog.Factory;
                    companion.newInstance(response.getMsg()).show(getChildFragmentManager(), "find");
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * position is looked up by uid when the reply arrives. The item is flagged "1" and the whole
     * list is redrawn.
     */
    private void markTalked(int position) {
        // indexOfUser returns -1 for a row that is no longer present. The null check then leaves
        // the list unchanged when getItem gives no item.
        if (adapter != null) {
            RecommendUser item = adapter.getItem(position);
            if (item == null) return;
            item.setIsTalked("1");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan over dataList that skips the banner and any other non-user entries.
     * TextUtils.equals also matches two null uids. With duplicate uids, the first match wins.
     */
    private int indexOfUser(String uid) {
        for (int i = 0; i < dataList.size(); i++) {
            Object o = dataList.get(i);
            if (o instanceof RecommendUser && TextUtils.equals(((RecommendUser) o).getUid(), uid)) return i;
        }
        return -1;
    }

    private FragmentFilterHolder getHostFragment() {
        Fragment parent = getParentFragment();
        // Only a parent that implements FragmentFilterHolder supplies the header and receives
        // visibility updates.
        return parent instanceof FragmentFilterHolder ? (FragmentFilterHolder) parent : null;
    }

    private void attachHeaderView() {
        FragmentFilterHolder host = getHostFragment();
        // Runs at most once per view, because the headerView guard stops a second header from
        // being added.
        if (host == null || adapter == null || headerView != null) return;
        View view = host.createView(this);
        if (view == null) return;
        // The host may hand back a view that is already attached elsewhere. It is detached first
        // because a view can have only one parent, and adding it otherwise would throw.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        headerView = view;
        adapter.addHeaderView(headerView);
        // The header starts out as shown, which matches the list sitting at the top.
        headerShown = true;
    }

    private void updateHeaderVisibility() {
        FragmentFilterHolder host = getHostFragment();
        if (headerView == null || host == null || adapter == null) return;
        BaseQuickAdapter list = adapter;
        View anchor = list.getHeaderLayout();
        // Measures the adapter's header container when there is one, and falls back to the header
        // view itself.
        if (anchor == null) anchor = headerView;
        // Counts as shown while more than a third of the anchor stays below the top. For example,
        // with height 300, bottom 120 gives 120 > 100 and shows, while bottom 90 hides.
        boolean show = anchor.isAttachedToWindow() && anchor.getBottom() > anchor.getHeight() / 3;
        if (show == headerShown) return;
        headerShown = show;
        host.setUserVisible(this, show);
    }

    private void updateNearbyCard() {
        if (nearbyLocationCard == null || recyclerView == null || getContext() == null) return;
        // The card shows only in the nearby session, and only while location permission is
        // missing.
        boolean show = "nearby".equals(sessionId) && !UpdateLocationHelper.hasLocationPermission(getContext());
        nearbyLocationCard.setVisibility(show ? View.VISIBLE : View.GONE);
        // Reserves 72dp of top padding for the card. For example, at density 3 this is 216px, and
        // it drops to 0 when the card is hidden.
        int top = show ? (int) (72f * getResources().getDisplayMetrics().density) : 0;
        // Skips re-laying out the list when the padding already has the required value.
        if (recyclerView.getPaddingTop() == top) return;
        // With clipping off, rows can still scroll up into the padded area under the card.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), top, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, so no events arrive after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
