/*
 * Shows a two-column, paged grid of party rooms; in home mode the rooms are followed by
 * recommended users, plus a banner row and section header rows. reload() resets paging state,
 * bumps requestId and fetches config, and the config answer requests the first room page. Settling
 * scrolls fetch further pages, and once rooms run out, paging moves to the user list. Room, user,
 * banner and filter-empty callbacks compare the requestId they captured with the current one, so
 * answers from a superseded reload are dropped. Room taps pass through PasswordCheckHandler and
 * PasswordInputCallback, which call back into enterRoom and checkRoomPassword.
 */
package com.qy.viso.live.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.common.bean.IsPwdRoomResponse;
import com.qy.viso.common.bean.RecommendUser;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.BannerResponse;
import com.qy.viso.common.bean.http.MatchCountryResponse;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.game.activity.FullScreenGameListActivity;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.live.adapter.RoomListV2Adapter;
import com.qy.viso.live.preview.RoomPresencePoller;
import com.qy.viso.live.view.layout.NpaGridLayoutManager;
import com.qy.viso.main.activity.LiveAndPartyPrepareActivity;
import com.qy.viso.me.activity.TaskScheduleActivity;
import com.qy.viso.me.activity.UserInfoActivity;
import com.qy.viso.msg.session.SessionHelper;

import io.agora.vlive.protocol.model.model.RoomInfo;
import io.agora.vlive.protocol.model.response.GetSealResponse;
import io.agora.vlive.protocol.model.response.LongResponse;
import io.agora.vlive.protocol.model.response.RoomListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.banner.BannerBinder;
import app.banner.FilterHolder;
import app.banner.FilterParams;
import app.banner.FragmentFilterHolder;
import logging.Logger2;
import app.prefs.LoveClubPrefs;
import app.util.AppUtils;
import app.util.GameUtil;
import app.util.NumberParser;

import live.preview.RoomPreviewController;

public class RoomListFragment extends Fragment {
    private static final String TAG = "RoomListFragment";
    /**
     * Action under the empty text. In follow mode it asks the parent holder to refresh; for
     * filtered plain lists it opens the game list.
     */
    private View noDataActionView;

    /**
     * Sent as the "type" parameter of each room-list request; value 2 in home mode also creates
     * the preview tracker and presence poller.
     */
    private int roomType;
    private boolean followMode;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RoomListV2Adapter adapter;

    private Handler handler;

    private View emptyView;
    private AppCompatTextView emptyText;
    private View retryView;
    private View networkErrorView;
    /**
     * Hidden in onCreateView; its click requests a seal and, depending on the answer, opens the
     * prepare or task screen.
     */
    private View startButton;
    /**
     * Header supplied by the parent holder in home mode; while it is null, updateOverlay does
     * nothing.
     */
    private View headerView;
    /**
     * Both helpers are created only for home mode with room type 2, so every use checks for null.
     */
    private RoomPreviewController exposureTracker;
    private RoomPresencePoller previewHelper;
    private boolean homeMode;
    /**
     * Maps the int owner uid to the RecommendUser it came from. loadUserList fills it, the
     * adapter's user lookup and startChat read it, and reload clears it.
     */
    private final Map userMap = new HashMap();
    /**
     * Banners kept after BannerBinder filtering; addBannerItem places a banner row only when this
     * list is non-empty.
     */
    private List banners = new ArrayList();
    private boolean bannerAdded;

    private boolean userListEnabled;

    /**
     * Last visibility passed to the parent's setUserVisible, so updateOverlay notifies only on a
     * change.
     */
    private boolean overlayShown = true;
    // Incremented on every reload so responses of older requests can be dropped.
    private int requestId = 0;
    /**
     * Gap between grid cells in pixels, read in onCreate and used by both item decorations.
     */
    private int spacing;

    /**
     * Next zero-based room page to request; loadRoomList bumps it right after sending, before any
     * answer.
     */
    private int page;
    private final int pageSize = 50;
    /**
     * Count of user pages already requested; requests send userPage + 1, so the first one asks for
     * page 1.
     */
    private int userPage;
    /**
     * Set when a room page proves to be the last; from then on, loadRoomList only fetches users.
     */
    private boolean roomsEnded;

    private boolean hasAccess;
    private boolean partyOpen;
    /**
     * Per-reload flags that limit the home section, recent section and filter-empty rows to one
     * each; reload clears them, along with bannerAdded.
     */
    private boolean homeSectionAdded;
    private boolean recentSectionAdded;
    private boolean filterEmptyAdded;
    /**
     * Null until the game config has been requested. observeGameFilter sets it, and the game-list
     * action is shown and works only when it is TRUE.
     */
    private Boolean gameFilterEnabled;

    /**
     * Exactly one of home_mode and home_follow ends up true, because home mode is the opposite of
     * follow mode. The type is also set directly, so it holds before onCreate reads the arguments.
     */
    public static RoomListFragment newInstance(int type, boolean followMode) {
        RoomListFragment fragment = new RoomListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("home_mode", !followMode);
        bundle.putBoolean("home_follow", followMode);
        bundle.putInt("room_type", type);
        fragment.setArguments(bundle);
        fragment.setRoomType(type);
        return fragment;
    }

    public void setRoomType(int type) {
        roomType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        spacing = getActivity().getResources().getDimensionPixelSize(R.dimen.live_room_spacing);
        // Arguments apply only when one of the mode flags is set. Otherwise both modes stay false,
        // the plain grid is used, and roomType keeps the value from setRoomType. The user list
        // follows home mode.
        Bundle bundle = getArguments();
        if (bundle != null && (bundle.getBoolean(
            "home_mode",
            false
        ) || bundle.getBoolean(
            "home_follow",
            false
        ))) {
            homeMode = bundle.getBoolean("home_mode", false);
            followMode = bundle.getBoolean("home_follow", false);
            roomType = bundle.getInt("room_type", roomType);
            userListEnabled = homeMode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate (R.layout.fragment_room_list, viewGroup, false);

        swipeRefresh = (SwipeRefreshLayout) root.findViewById (R.id.host_in_swipe);
        swipeRefresh.setNestedScrollingEnabled (false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs a full reload, which clears the list and starts over from
                // page 0.
                reload();
            }
        });
        recyclerView = (RecyclerView) root.findViewById (R.id.host_in_room_list_recycler);
        recyclerView.setVisibility (View.VISIBLE);
        recyclerView.setLayoutManager (new NpaGridLayoutManager(getContext (), 2));
        adapter = new RoomListV2Adapter ();
        // Home and follow lists get extra adapter hooks: user lookup by owner uid from userMap, a
        // call button that opens a chat, and a filter button that opens the game list. The lambdas
        // return kotlin.Unit because the adapter takes Kotlin function types.
        if (homeMode || followMode) {
            adapter.setHomeEnabled(true);
            adapter.setUserLookup(uid -> (RecommendUser) userMap.get(uid));
            adapter.setOnCallClick(ri -> {
                startChat(ri);
                return kotlin.Unit.INSTANCE;
            });
            adapter.setOnFilterClick(() -> {
                openGameList();
                return kotlin.Unit.INSTANCE;
            });
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The position indexes adapter data. Rows with a nonzero homeRowType (banner,
                // section and filter-empty rows) ignore taps. User rows flagged isHome open the
                // profile, and real rooms go through the password check.
                if (position < 0 || position >= adapter.getData().size()) {
                    return;
                }
                RoomInfo info = adapter.getData().get(position);
                if (info.homeRowType != 0) {
                    return;
                }
                if (info.isHome) {
                    openUserProfile(info);
                    return;
                }

                handleRoomTap(info);
            }
        });

        recyclerView.setAdapter(adapter);
        // These helpers are started in onResume, stopped in onPause, and dropped in onDestroyView.
        if (homeMode && roomType == 2) {
            exposureTracker = new RoomPreviewController(this, recyclerView, adapter);
            previewHelper = new RoomPresencePoller(recyclerView, adapter);
        }
        if (homeMode || followMode) {
            recyclerView.addItemDecoration (new HeaderAwareGridDecoration());
            FragmentFilterHolder provider = getHeaderProvider();
            // The header view comes from the parent fragment and is detached from any current
            // parent first, because a View can have only one parent and adding an attached view
            // would throw.
            if (homeMode && provider != null) {
                headerView = provider.createView(this);
                if (headerView != null) {
                    if (headerView.getParent() instanceof ViewGroup) {
                        ((ViewGroup)headerView.getParent()).removeView(headerView);
                    }
                    adapter.addHeaderView(headerView);
                    overlayShown = true;
                }
            }
        }else {
            recyclerView.addItemDecoration (new PlainGridDecoration());
        }
        recyclerView.addOnScrollListener (new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Only settling flings trigger paging: while the list can still scroll up, meaning
                // it is not at the top, the next room page is requested.
                if (state != RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (state == RecyclerView.SCROLL_STATE_IDLE) {
                        swipeRefresh.isRefreshing();
                    } else if (state == RecyclerView.SCROLL_STATE_SETTLING) {
                        Log.d(TAG, "xdf scroll " + recyclerView.canScrollVertically(1) + ", " + recyclerView.canScrollVertically(-1));
                        if (recyclerView.canScrollVertically (-1)) {
                            loadRoomList ();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll re-evaluates whether the parent's overlay should stay visible.
                updateOverlay();
            }
        });

        emptyView = root.findViewById (R.id.no_data_bg);
        emptyText = root.findViewById (R.id.no_data_text);

        networkErrorView = root.findViewById (R.id.network_error_bg);
        networkErrorView.setVisibility (View.GONE);

        noDataActionView = root.findViewById (R.id.no_data_action);
        retryView = root.findViewById (R.id.network_error_retry);
        if (homeMode || followMode) {
            retryView.setVisibility (View.VISIBLE);
            retryView.setOnClickListener(view -> {
                networkErrorView.setVisibility (View.GONE);
                reload();
            });
        }
        // In follow mode, the empty-state action asks the parent holder to refresh.
        if (followMode && noDataActionView instanceof  TextView) {
            ((TextView) noDataActionView).setText (R.string.home2_go_watch_live);
            noDataActionView.setOnClickListener(view -> {
                FragmentFilterHolder holder = getHeaderProvider();
                if (holder != null) {
                    holder.refresh();
                }
            });
        }

        startButton = root.findViewById (R.id.live_room_start_btn);
        startButton.setVisibility(View.GONE);
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSealAndStart ();
                }
            });
        }
        // The empty state is set once for the still-empty adapter before reload starts the
        // requests.
        updateEmptyState();

        reload ();
        Log.d (TAG, "xdf onCreateView");
        return root;
    }

    /**
     * Disables the start button until the seal request answers, so taps cannot stack requests.
     * Result -2 shows the message and opens the task schedule, result 1 opens the prepare screen
     * on tab 2, and any other result only shows a toast. Each path, including failure, re-enables
     * the button.
     */
    private void requestSealAndStart() {
        startButton.setEnabled(false);

        Map<String, String> params = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl ("/live/party/get_seal_v2"), new RequestParams(params),
                new DataJsonHandler (GetSealResponse.class) {
                    @Override
                    public void onSuccess(Object result) {
                        onSuccess((GetSealResponse) result);
                    }

                    public void onSuccess(GetSealResponse result) {
                        if (result.result == -2) {
                            AppUtils.showToast(result.msg);
                            Intent intent = new Intent (getActivity(), TaskScheduleActivity.class);
                            startActivity (intent);
                        } else if (result.result == 1) {
                            LiveAndPartyPrepareActivity.startWithTab(getActivity(), 2);
                        } else {
                            AppUtils.showToast(result.msg);
                        }
                        startButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.d(TAG, "xdf getSeal failed");
                        Logger2.getInstance().logError(error);
                        AppUtils.showToast(R.string.fail_to_net);
                        startButton.setEnabled(true);
                    }
                }
        );
    }

    @Override
    public void onDestroyView() {
        // Stops and drops both helpers, which were built around the RecyclerView being destroyed.
        // onResume checks for null, so they stay off until onCreateView builds new ones.
        if (exposureTracker != null) {
            exposureTracker.stop();
            exposureTracker = null;
        }
        if (previewHelper != null) {
            previewHelper.stopPolling();
            previewHelper = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses previews and polling while the fragment is not resumed; the instances are kept so
        // onResume can restart them.
        if (exposureTracker != null) {
            exposureTracker.stop();
        }
        if (previewHelper != null) {
            previewHelper.stopPolling();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (exposureTracker != null) {
            exposureTracker.start();
        }
        if (previewHelper != null) {
            previewHelper.startPolling();
        }
    }

    @Override
    public void onStart() {
        super.onStart ();

        Log.d (TAG, "xdf roomList onStart");
        // Access is checked again on every start.
        checkAccess ();
    }

    /**
     * Resets all state that paging depends on and bumps requestId before any request, so callbacks
     * from earlier loads see a different id and drop their results. Room loading waits for the
     * initCfg answer, while banners load in parallel in home mode.
     */
    private void reload () {
        if (adapter != null) {
            // The list is emptied at once, so the grid stays blank until the first page arrives.
            adapter.setNewData (new ArrayList<>());
        }
        page = 0;
        userPage = 0;
        roomsEnded = false;
        requestId++;
        bannerAdded = false;
        homeSectionAdded = false;
        recentSectionAdded = false;
        filterEmptyAdded = false;
        userMap.clear();
        if (networkErrorView != null && (homeMode || followMode)) {
            networkErrorView.setVisibility(View.GONE);
        }
        if (homeMode) {
            loadBanners(requestId);
        }

        Map<String, String> params = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl ("/cfg/initCfg"), new RequestParams(params),
                new BaseJsonHandler(PayProportionResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        Log.d(TAG, "xdf result " + result.getResult());
                        // Room loading continues only when the result is 1 and the party config is
                        // present.
                        if (result.getResult() == 1) {
                            PayProportionResponse obj = (PayProportionResponse) result;
                            if (obj.getData() == null) {
                                return;
                            }
                            if (obj.getData().getPartyConf() == null) {
                                return;
                            }
                            Log.d(TAG, "xdf result " + result.getResult() + ", open " + obj.getData().getPartyConf().getIsOpen());
                            // 参数 0-不开放派对 1-开放派对
                            partyOpen = obj.getData().getPartyConf().getIsOpen() == 1;
                            // The party list is always treated as open.
                            partyOpen = true;
                            refreshAccessState();
                            if (partyOpen) {
                                emptyText.setText(R.string.room_list_no_data_hint);
                                loadRoomList ();
                            } else {
                                emptyText.setText(obj.getData().getPartyConf().getMsg());
                                updateEmptyState();
                            }
                        }
                    }
                }
        );
    }

    private void refreshAccessState() {

    }

    /**
     * hasAccess becomes true when the returned count is positive; a failure leaves the previous
     * value in place.
     */
    private void checkAccess() {
        Log.d (TAG, "xdf checkAccess");
        Map<String, String> params = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl ("/live/party/check_access"), new RequestParams(params),
                new DataJsonHandler (LongResponse.class) {
                    public void onSuccess(LongResponse response) {
                        Log.d(TAG, "xdf checkAccess success " + response.data);
                        hasAccess = response.data > 0;
                        refreshAccessState();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.d(TAG, "xdf checkAccess failed");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onSuccess((LongResponse) result);
                    }
                }
        );
    }

    /**
     * Sends the current page and increments page right after sending rather than on success, so a
     * scroll during a pending request asks for the next page. Once roomsEnded is set, calls go to
     * loadUserList instead.
     */
    private void loadRoomList () {
        Log.d (TAG, "xdf requestRoomList");
        if (roomsEnded) {
            loadUserList();
            return;
        }
        Map<String, String> params = AppUtils.getCommonParams();

        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("type", String.valueOf(roomType));
        // Filter parameters from the parent fragment, when it is a FilterHolder, are merged into
        // the request.
        FilterParams filter = getFilterState();
        if (filter != null) {
            filter.addFilters(params);
        }
        if (followMode) {
            params.put("follow", "1");
        }

        // Captured so the callback can tell whether a reload happened in the meantime;
        // requestedPage keeps this request's page number, because page moves on at once.
        int snapshotId = requestId;
        final int requestedPage = page;

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/room_list"), new RequestParams(params),
                new DataJsonHandler (RoomListResponse.class) {
                    public void onRoomListResponse(RoomListResponse response) {
                        // Stale responses, a detached fragment and null responses are dropped
                        // before the adapter is touched.
                        if (snapshotId != requestId || !isAdded() || response == null) {
                            return;
                        }
                        if (response.code == 1 && response.data != null && response.data.list != null) {
                            Log.d(TAG, "xdf requestRoomList total " + response.data.list.size());

                            appendRooms(response.data.list);
                            // Rooms end when the pages so far cover the total or a page comes back
                            // short. Example with pageSize 50 and total 120: page 2 returns 20
                            // rooms and 3 × 50 = 150 ≥ 120, so rooms end. With total 50, page 0
                            // already ends because 1 × 50 ≥ 50. The filter-empty row may then be
                            // added, and the user list starts.
                            if ((requestedPage + 1) * pageSize >= response.data.total
                                    || response.data.list.size() < pageSize) {
                                roomsEnded = true;
                                addFilterEmptyItem();
                                loadUserList();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onRoomListResponse((RoomListResponse) result);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.d(TAG, "xdf requestRoomList failed");
                        AppUtils.showToast(R.string.fail_to_net);
                        // The error view replaces the list only when this request is still current
                        // and no row has homeRowType 0. That type includes user rows, so any room
                        // or user already shown keeps the content visible.
                        if ((homeMode || followMode) && isAdded() && snapshotId == requestId && networkErrorView != null) {
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                            for (RoomInfo existing : adapter.getData()) {
                                if (existing.homeRowType == 0) {
                                    return;
                                }
                            }
                            networkErrorView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
        );
        page += 1;
    }

    /**
     * Acts only when the user list is enabled, which happens in home mode. It asks for page
     * userPage + 1 and bumps userPage right after sending; on failure, the counter is rolled back
     * only if no later page has been requested since.
     */
    private void loadUserList() {
        if (!userListEnabled) {
            return;
        }
        Map<String, String> params = AppUtils.getCommonParams();
        params.put("page", String.valueOf(userPage + 1));
        params.put("sid", "discover");
        FilterParams filter = getFilterState();
        if (filter != null) {
            filter.addFilters(params);
        }
        if (homeMode) {
            params.put("cacheRead", "1");
            params.put("order", "recent");
        }
        int snapshotId = requestId;
        final int requestedUserPage = userPage;
        Log.d(TAG, "xdf requestUserList " + params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/match/country"), new RequestParams(params),
                new BaseJsonHandler (MatchCountryResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace ();
                        // Lets the next request ask for the same page again.
                        if (snapshotId == requestId && userPage == requestedUserPage + 1) {
                            userPage = requestedUserPage;
                        }
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        Log.d(TAG, "xdf params response " + result.getResult());

                        MatchCountryResponse response = (MatchCountryResponse) result;
                        if (snapshotId != requestId || !isAdded()) {
                            return;
                        }
                        if (result.getResult() == 1 && response.getData() != null) {
                            List userRooms = new ArrayList();
                            // Each uid is parsed to an int, and users whose uid already owns a row
                            // in the adapter are skipped, so someone shown as a room owner or on
                            // an earlier page is not added again.
                            for (RecommendUser user : response.getData()) {
                                int uid = NumberParser.parseIntOrZero(user.getUid());
                                if (hasOwnerInList(uid)) {
                                    continue;
                                }
                                // Each user becomes a pseudo-room flagged isHome, with the uid as
                                // roomId and the user as its only host, so the room adapter can
                                // render it and taps route to the profile.
                                RoomInfo room = new RoomInfo();
                                room.isHome = true;
                                room.roomName = user.getNickname();
                                room.roomId = user.getUid();
                                room.ownerId = uid;
                                room.avatar = user.getTalnevia();
                                room.hosts = new ArrayList<>();
                                RoomInfo.RoomUser owner = new RoomInfo.RoomUser();
                                owner.uid = uid;
                                owner.nickname = room.roomName;
                                owner.talnevia = user.getTalnevia();
                                room.hosts.add(owner);
                                // In home mode, the first user with online == 0 is preceded by the
                                // recent section row. That row also counts as the home section, so
                                // no general header is prepended later.
                                if (homeMode && !recentSectionAdded && user.getOnline() == 0) {
                                    RoomInfo sectionRow = new RoomInfo();
                                    sectionRow.homeRowType = 2;
                                    sectionRow.roomId = "__home_section_recent__";
                                    userRooms.add(sectionRow);
                                    recentSectionAdded = true;
                                    homeSectionAdded = true;
                                }
                                userRooms.add(room);
                                userMap.put(uid, user);
                            }
                            // If no section row has been placed yet, a general header goes at the
                            // start of this batch. Example: users A and B online and then C
                            // offline give [A, B, recent, C] with no general header, while an
                            // all-online batch gives [section, A, B].
                            if (homeMode && !homeSectionAdded && !userRooms.isEmpty()) {
                                RoomInfo sectionRow = new RoomInfo();
                                sectionRow.homeRowType = 2;
                                sectionRow.roomId = "__home_section__";
                                userRooms.add(0, sectionRow);
                                homeSectionAdded = true;
                            }
                            appendRooms(userRooms);
                        }
                    }
                }
        );
        userPage += 1;
    }

    /**
     * For user rows, ownerId is the parsed uid.
     */
    private void openUserProfile(RoomInfo room) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("touid", room.ownerId);
        startActivity(intent);
    }

    private void handleRoomTap(RoomInfo room) {
        checkPasswordRoom(room);
    }

    /**
     * First step of entering a room: PasswordCheckHandler either enters directly or shows the
     * dialog, whose callback ends in checkRoomPassword.
     */
    private void checkPasswordRoom(RoomInfo room) {
        Map<String, String> params = AppUtils.getCommonParams();
        params.put("roomId", room.roomId);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/isPwdRoom"), new RequestParams(params),
                new PasswordCheckHandler(this, IsPwdRoomResponse.class, room));
    }

    /**
     * Works only for owners present in userMap, that is, rows created by loadUserList since the
     * last reload. It sets the static honour head URL to the user's value or an empty string,
     * stores onlyVideo == 1 through setOtherUserVideoAuth, and opens a session with VIDEO when
     * onlyVideo is 0 and AUDIO for any other value.
     */
    private void startChat(RoomInfo room) {
        RecommendUser user = (RecommendUser) userMap.get(room.ownerId);
        if (user == null || getActivity() == null) {
            return;
        }
        if (user.getHonour() != null && !TextUtils.isEmpty(user.getHonour().getHead())) {
            UserInfoActivity.honourHeadUrl = user.getHonour().getHead();
        } else {
            UserInfoActivity.honourHeadUrl = "";
        }
        LoveClubPrefs.setOtherUserVideoAuth(user.getOnlyVideo() == 1);
        SessionHelper.startSession(getActivity(), user.getUid() + "", null, user.getNickname(), user.getOnlyVideo() == 0 ? AgoraAVChatType.VIDEO : AgoraAVChatType.AUDIO);
    }

    /**
     * Home and follow lists keep the grid visible and count only room or user rows (type 0) and
     * the filter-empty row (type 3) as content; the empty view also stays hidden while the network
     * error shows. Other lists hide the grid when the adapter is empty and show a filter-specific
     * message.
     */
    private void updateEmptyState() {
        if (homeMode || followMode) {
            boolean hasContent = false;
            for (RoomInfo info : adapter.getData()) {
                if (info.homeRowType == 0 || info.homeRowType == 3) {
                    hasContent = true;
                    break;
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            boolean showEmpty = !hasContent && networkErrorView.getVisibility() != View.VISIBLE;
            emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            if (followMode) {
                emptyText.setText(R.string.home2_follow_empty);
                noDataActionView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            }
            return;
        }
        recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        if (adapter.getItemCount() == 0 && emptyText != null) {
            // With an active filter, the text names it, and the game-list action shows only once
            // the config allows it. The config is requested on the first empty result, and
            // gameFilterEnabled is set to false meanwhile so this branch does not request it
            // again.
            String filterTitle = buildFilterTitle();
            if (filterTitle != null) {
                emptyText.setText(getString(R.string.home2_filter_empty_title, filterTitle));
                if (noDataActionView instanceof TextView) {
                    ((TextView) noDataActionView).setText(R.string.home2_filter_empty_game);
                    noDataActionView.setOnClickListener(view -> openGameList());
                    noDataActionView.setVisibility(Boolean.TRUE.equals(gameFilterEnabled) ? View.VISIBLE : View.GONE);
                }
                if (gameFilterEnabled == null) {
                    gameFilterEnabled = false;
                    observeGameFilter();
                }
            } else {
                emptyText.setText (R.string.room_list_no_data_hint);
                if (noDataActionView != null) {
                    noDataActionView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Asks GameUtil for the game config. The callback stores the answer even if the fragment is
     * gone; if the fragment is still attached, it updates the adapter's filter-empty flag and
     * redraws each type-3 row at its adapter position, which is offset by the header count. Plain
     * lists then rerun updateEmptyState so the action follows the new value.
     */
    private void observeGameFilter() {
        GameUtil.initConfig(enabled -> {
            gameFilterEnabled = enabled;
            if (!isAdded() || adapter == null) {
                return;
            }
            adapter.setFilterEmptyVisible(enabled);
            List<RoomInfo> dataList = adapter.getData();
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).homeRowType == 3) {
                    adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + i);
                }
            }
            if (!homeMode && !followMode) {
                updateEmptyState();
            }
        });
    }

    /**
     * Ignores taps until the game config has reported enabled.
     */
    private void openGameList() {
        if (getActivity() == null) {
            return;
        }
        if (!Boolean.TRUE.equals(gameFilterEnabled)) {
            return;
        }
        startActivity(new Intent(getActivity(), FullScreenGameListActivity.class));
    }

    public void onTabReselected() {
    }

    public boolean isHomeMode() {
        return homeMode;
    }

    /**
     * Both public reload entry points do nothing until onCreateView has created the list and
     * adapter.
     */
    public void scrollToTopAndReload() {
        if (recyclerView != null && adapter != null) {
            recyclerView.scrollToPosition(0);
            reload();
        }
    }

    /**
     * Also shows the swipe spinner; appendRooms clears it when data arrives.
     */
    public void scrollToTopAndRefresh() {
        if (recyclerView != null && adapter != null) {
            recyclerView.scrollToPosition(0);
            if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
            reload();
        }
    }

    /**
     * Null when the parent is not a FilterHolder; callers then send no filter, and
     * buildFilterTitle returns null.
     */
    private FilterParams getFilterState() {
        Fragment parent = getParentFragment();
        if (parent instanceof FilterHolder) {
            return ((FilterHolder) parent).getFilter();
        }
        return null;
    }

    /**
     * Linear scan over every adapter row, so each user batch costs more as the list grows.
     */
    private boolean hasOwnerInList(int ownerId) {
        for (RoomInfo info : adapter.getData()) {
            if (info.ownerId == ownerId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the single banner row after the first two real rooms. It counts the leading run of
     * real rooms (type 0, not isHome) and waits until that run reaches 2, unless rooms have ended.
     * Example: [R1, R2, R3] becomes [R1, R2, banner, R3]; if rooms ended after one room, the
     * banner goes at index 1. It is called both when rooms and when banners arrive, so whichever
     * comes last places it.
     */
    private void addBannerItem() {
        if (!homeMode || bannerAdded || banners.isEmpty() || adapter == null) {
            return;
        }
        int roomCount = 0;
        for (RoomInfo info : adapter.getData()) {
            if (info.homeRowType == 0 && !info.isHome) {
                roomCount += 1;
                continue;
            }
            break;
        }
        if (roomCount < 2 && !roomsEnded) {
            return;
        }
        RoomInfo bannerRow = new RoomInfo();
        bannerRow.homeRowType = 1;
        bannerRow.roomId = "__home_banner__";
        adapter.addData(Math.min(roomCount, 2), bannerRow);
        bannerAdded = true;
        updateEmptyState();
    }

    /**
     * Drops results when the fragment has no activity. Otherwise the update is posted through
     * runOnUiThread, which runs at once if already on the UI thread. It hides the network error,
     * adds the rows, resets the poll timer, tries to place the banner, refreshes the empty state
     * and stops the swipe spinner.
     */
    private void appendRooms(List list) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread (new Runnable () {
            @Override
            public void run() {
                networkErrorView.setVisibility(View.GONE);
                adapter.addData (list);
                if (previewHelper != null) {
                    previewHelper.resetPollTimer();
                }
                addBannerItem();
                updateEmptyState();
                if (swipeRefresh.isRefreshing ()) {
                    swipeRefresh.setRefreshing (false);
                }
            }
        });
    }

    /**
     * snapshotId is the requestId of the reload that asked, and a later reload makes the answer
     * stale. Filtered banners go to the adapter, and the banner row is placed if enough rooms are
     * already there. A failure leaves no banner row.
     */
    private void loadBanners(int snapshotId) {
        Map<String, String> params = AppUtils.getCommonParams();
        params.put("pos", "home");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/dialog/banner"), new RequestParams(params),
                new BaseJsonHandler(BannerResponse.class, false) {
                    @Override
                    public void onFailure(Throwable error) {
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        if (snapshotId != requestId || !isAdded()) {
                            return;
                        }
                        if (result.getResult() == 1) {
                            banners = BannerBinder.filterBanners(((BannerResponse)result).getData());
                            adapter.setBanners(banners);
                            addBannerItem();
                        }
                    }
                }
        );
    }

    /**
     * Joins country and language, each preferring the display name over the code, with " · "
     * between them. Example: a country with both code and name, plus a language with only a code,
     * gives "Name · code". A filter that is not reported empty but has neither field yields an
     * empty string, not null.
     */
    private String buildFilterTitle() {
        FilterParams filter = getFilterState();
        if (filter == null || filter.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(filter.filterCountry)) {
            builder.append(TextUtils.isEmpty(filter.filterCountryName) ? filter.filterCountry : filter.filterCountryName);
        }
        if (!TextUtils.isEmpty(filter.filterLang)) {
            if (builder.length() > 0) {
                builder.append(" · ");
            }
            builder.append(TextUtils.isEmpty(filter.filterLangName) ? filter.filterLang : filter.filterLangName);
        }
        return builder.toString();
    }

    private FragmentFilterHolder getHeaderProvider() {
        Fragment parent = getParentFragment();
        if (parent instanceof FragmentFilterHolder) {
            return (FragmentFilterHolder) parent;
        }
        return null;
    }

    /**
     * Hides the parent's overlay once the header has scrolled away: either the first visible
     * position is past 0, where the header sits, or the header's bottom edge is at most a third of
     * its height. Example: for a 300 px header, a bottom at 90 px gives 90 ≤ 100, so it hides; at
     * 150 px it stays shown. The adapter's header layout, if any, is measured instead of
     * headerView.
     */
    private void updateOverlay() {
        FragmentFilterHolder provider = getHeaderProvider();
        if (provider == null || headerView == null || recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Visible while the header is still mostly on screen.
        boolean show = true;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
            View headerLayout = adapter.getHeaderLayout();
            View measuredHeaderView = headerLayout != null ? headerLayout : headerView;
            int headerBottom = measuredHeaderView.getBottom();
            if (firstVisible > 0 || headerBottom <= measuredHeaderView.getHeight() / 3) {
                show = false;
            }
        }
        if (show != overlayShown) {
            overlayShown = show;
            provider.setUserVisible(this, show);
        }
    }

    /**
     * Runs when rooms end, only for home lists with an active filter. The work is posted to the UI
     * thread, which checks requestId and the flag again, because a reload or an earlier insertion
     * may happen before the post runs. The row is appended only if no real room is in the list.
     */
    private void addFilterEmptyItem() {
        if (!homeMode || followMode || filterEmptyAdded || adapter == null || getActivity() == null) {
            return;
        }
        String filterTitle = buildFilterTitle();
        if (filterTitle == null) {
            return;
        }
        final int snapshotId = requestId;
        getActivity().runOnUiThread(() -> {
            if (snapshotId != requestId || filterEmptyAdded || !isAdded()) {
                return;
            }
            // Only added when the filter left no real room in the list.
            for (RoomInfo existing : adapter.getData()) {
                if (existing.homeRowType == 0 && !existing.isHome) {
                    return;
                }
            }
            RoomInfo emptyItem = new RoomInfo();
            emptyItem.homeRowType = 3;
            emptyItem.roomId = "__home_filter_empty__";
            adapter.setFilterEmptyText(getString(R.string.home2_filter_empty_title, filterTitle));
            adapter.setFilterEmptyVisible(Boolean.TRUE.equals(gameFilterEnabled));
            adapter.addData(emptyItem);
            filterEmptyAdded = true;
            updateEmptyState();
            observeGameFilter();
        });
    }

    /**
     * Header views get no offset, and full-width rows get full spacing on both sides. Half-width
     * cells get full spacing on the outer edge and half on the inner edge. Example with spacing
     * 16: the left cell gets 16 and 8, the right cell 8 and 16, so 16 separates the columns; 8
     * above and 8 below each row make 16 between rows.
     */
    private class HeaderAwareGridDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            super.getItemOffsets(rect, view, recyclerView, state);

            if (!(view.getLayoutParams () instanceof GridLayoutManager.LayoutParams)) {
                return;
            }
            if (view == headerView || (adapter != null && view == adapter.getHeaderLayout())) {
                rect.set(0, 0, 0, 0);
                return;
            }
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams ();
            int halfSpacing = spacing / 2;
            rect.top = halfSpacing;
            rect.bottom = halfSpacing;
            if (layoutParams.getSpanSize() >= 2) {
                rect.left = spacing;
                rect.right = spacing;
                return;
            }
            if (layoutParams.getSpanIndex() == 0) {
                rect.left = spacing;
                rect.right = halfSpacing;
            } else {
                rect.left = halfSpacing;
                rect.right = spacing;
            }
        }
    }

    /**
     * Spacing by position for the plain grid: the first row gets full top spacing, the last row
     * full bottom spacing, and even positions are left cells. The last row holds count % 2 items,
     * or 2 when count is even. Example: with 5 items only position 4 gets full bottom spacing (4 +
     * 1 ≥ 5); with 6 items positions 4 and 5 do.
     */
    private class PlainGridDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            outRect.top = spacing / 2;
            outRect.bottom = outRect.top;
            if (position < 2) {
                outRect.top = spacing;
            } else {
                int lastRowCount = count % 2 == 0 ? 2 : count % 2;
                if (position + lastRowCount >= count) {
                    outRect.bottom = spacing;
                }
            }
            if (position % 2 == 0) {
                outRect.left = spacing;
                outRect.right = spacing / 2;
                return;
            }
            outRect.left = spacing / 2;
            outRect.right = spacing;
        }
    }

    /**
     * Called by PasswordCheckHandler and after a successful password check. It removes this room's
     * preview first, then opens the live room; is-room-owner is true when the owner id equals the
     * logged-in uid.
     */
    final void enterRoom(final RoomInfo room) {
        if (exposureTracker != null) {
            exposureTracker.removePreview(room.roomId);
        }
        Intent intent = new Intent (getActivity (), LiveRoomActivity.class);
        intent.putExtra("is-room-owner", room.ownerId == UserLoginInfo.getInstance ().getUid ());
        intent.putExtra("room-name", room.roomName);
        intent.putExtra("room-id", room.roomId);
        intent.putExtra("room-type", room.type);
        startActivity (intent);
    }

    /**
     * Called by PasswordInputCallback after the dialog has closed. Result 1 enters the room; any
     * other result shows the server message if there is one, and a network failure shows nothing,
     * so retrying means tapping the room again.
     */
    final void checkRoomPassword(final RoomInfo room, String password) {
        Map<String, String> params = AppUtils.getCommonParams();
        params.put("roomId", room.roomId);
        params.put("pwd", password);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/checkPwd"), new RequestParams(params),
            new DataJsonHandler (HttpBaseResponse.class) {
                @Override
                public void onFailure(Throwable error) {
                }

                @Override
                public void onSuccess(Object result) {
                    onSuccess((HttpBaseResponse) result);
                }

                public void onSuccess(HttpBaseResponse result) {
                    if (result == null || result.getResult() != 1) {
                        if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                            AppUtils.showToast(result.getMsg());
                        }
                        return;
                    }

                    enterRoom(room);

                }
            }
        );
    }

}
