/*
 * Runs the home screen's live area: a sliding tab strip over a ViewPager with Live, Party and
 * Follow room-list pages, plus a row of quick-entry tiles, two floating buttons and a daily
 * sign-in button. The tile row is inflated detached and handed to home-mode room lists through
 * createView. On view creation it binds views, builds the tabs, registers with EventBus and sends
 * server requests: the button config decides which tiles show and what they say, the sign-entry
 * check toggles the sign-in button, and for sex 1 a mission request stores the value later passed
 * to MissionApplyActivity. updateExtraTile and updateFloatingButtons derive everything from the
 * tiles' current visibility, so they run again after each config load, tab change or show. Tile
 * and button taps go either through the seal request or through the camera and audio permission
 * check and the mission request.
 */
package app.home2;

import com.yanzhenjie.permission.AndPermission;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.FilterResponse;
import com.qy.viso.common.bean.http.MissPromptTextBean;
import com.qy.viso.find.view.ContentDialogFragment;
import com.qy.viso.common.bean.http.MissionResponse;
import com.qy.viso.common.bean.http.pay.BtnConfigResponse;
import com.qy.viso.common.bean.http.pay.CountryTab;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.activity.FindUserActivity;
import com.qy.viso.find.adapter.CreatorPagerAdapter;
import com.qy.viso.find.home.HomeFilterController;
import com.qy.viso.find.home.SignEntryResponse;
import com.qy.viso.find.view.FilterDialog;
import com.qy.viso.live.fragment.RoomListFragment;
import com.qy.viso.main.activity.LiveAndPartyPrepareActivity;
import com.qy.viso.main.activity.MainActivity;
import com.qy.viso.main.activity.RankActivity;
import com.qy.viso.main.bean.EvenFindSelected;
import com.qy.viso.main.bean.EventMissionNumBean;
import com.qy.viso.main.bean.EventisVideoCouponNUMChange;
import com.qy.viso.main.fragment.ActionFragment;
import com.qy.viso.me.activity.TaskScheduleActivity;
import com.qy.viso.mission.activity.MissionApplyActivity;
import com.qy.viso.utils.sliding.SlidingTabLayout;

import io.agora.vlive.protocol.model.response.GetSealResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import app.util.GameUtil;
import app.util.StoragePaths;
import app.chat.JumpRouter;
import app.locale.LanguageManager;
import app.analytics.MultiEventLogger;
import app.prefs.LoveClubPrefs;
import logging.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.banner.FragmentFilterHolder;
import app.banner.FilterParams;
import app.banner.SignInChangedEvent;

/**
 * Acts as the click listener for the top bar and as the filter holder that room-list children
 * query for the filter, the visibility flag and the shared quick-entry view.
 */
public class HomeLiveFragment extends ActionFragment implements View.OnClickListener,
        FragmentFilterHolder {
    /**
     * Tag for every debug and warning line logged here.
     */
    private static final String TAG = "d0";
    private SlidingTabLayout tabLayout;

    /**
     * Host activity captured in onViewCreated; onClick and the filter dialog read it through
     * get().
     */
    private WeakReference<Activity> activityRef;

    private ViewPager viewPager;

    /**
     * Stays -1 until setupTabs assigns initialTab; afterwards both the page-change listener and
     * selectTab keep it in step with the pager.
     */
    private int currentTab = -1;

    private List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Created in bindViews; getFilter delegates to it and returns null while it is unset.
     */
    private HomeFilterController homeTabsManager;

    /**
     * Set when a filter-config request starts and cleared in both callbacks, so repeated taps
     * cannot open several dialogs at once.
     */
    private boolean requestInFlight = false;

    /**
     * Index into tabs; 0 selects the first tab, Live.
     */
    private int initialTab = 0;

    /**
     * At most one of these two buttons is visible at a time; updateFloatingButtons picks which.
     */
    private View liveFab, matchFab;
    private View signInFab;
    /**
     * Detached row inflated in bindViews; it holds the four tiles and is given to home-mode room
     * lists instead of being attached to this fragment's layout.
     */
    private View quickEntryView;
    private View liveTile, matchTile, partyTile, extraTile;
    /**
     * Records which look the extra tile was last given (mini-games or nearby), so a click acts on
     * what the user actually saw.
     */
    private boolean gameEnabled = false;
    /**
     * Set by setUserVisible; while true, the floating button stays hidden on the Live tab.
     */
    private boolean showExtra = true;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Same order as the pager pages, so a pager position indexes straight into it.
     */
    private List<CountryTab> tabs = new ArrayList<>();

    /**
     * The three animators are kept so each can be cancelled before a config reload replaces it and
     * when the fragment is destroyed.
     */
    private Animator partyAnimator;

    private Animator liveAnimator;
    private Animator matchAnimator;
    /**
     * Filled from the mission response and sent as the "talnevia" extra; stays null until
     * loadMission succeeds.
     */
    private String talneVia;

    @Override
    public void onDestroy() {
        // Registration happens only in onViewCreated, so the check avoids unregistering a fragment
        // whose view was never created.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancelling stops the repeating animations that still target the floating buttons.
        if (partyAnimator != null) {
            partyAnimator.cancel();
        }

        if (liveAnimator != null) {
            liveAnimator.cancel();
        }
        if (matchAnimator != null) {
            matchAnimator.cancel();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // visible, onInvisible and markVisible come from the parent fragment; this only keeps them
        // in step with show and hide.
        if (hidden) {
            visible = false;
            onInvisible();
        } else {
            visible = true;
            markVisible();
            // refresh sign-in badge every time user returns to this tab
            refreshSignInBadge();
            // Tile visibility may have changed while the tab was hidden, so the extra tile is
            // recomputed before the buttons that depend on it.
            updateExtraTile();
            updateFloatingButtons();
        }
    }

    /** Orders the quick-entry tiles: live, party, match for females; match, party, live otherwise. */
    private void layoutQuickEntries() {
        // Assumes the inflated row's root is a ViewGroup. Removing all children first lets the
        // method run again without adding a tile that already has a parent.
        ViewGroup parent = (ViewGroup) quickEntryView;
        parent.removeAllViews();
        // Sex 2 puts the live tile first, otherwise the match tile leads; the extra tile is
        // appended last in both orders.
        if (UserLoginInfo.getInstance().getSex() == 2) {
            parent.addView(liveTile);
            parent.addView(partyTile);
            parent.addView(matchTile);
        } else {
            parent.addView(matchTile);
            parent.addView(partyTile);
            parent.addView(liveTile);
        }
        parent.addView(extraTile);
    }

    /** Asks every room list child fragment to scroll to the top and reload. */
    private void refreshRoomLists() {
        // getChildFragmentManager needs an attached fragment, and the filter callback may fire
        // after detach.
        if (!isAdded()) {
            return;
        }
        java.util.List<androidx.fragment.app.Fragment> kids =
                getChildFragmentManager().getFragments();
        // Every room list the child manager currently holds is reloaded, not only the visible
        // page, so off-screen Live, Party or Follow pages also reflect the new filter.
        for (androidx.fragment.app.Fragment f : kids) {
            if (f instanceof RoomListFragment) {
                ((RoomListFragment) f).scrollToTopAndReload();
            }
        }
    }

    /** Logs which home entry the user tapped. */
    private void trackHomeEntry(String feature) {
        // Any Throwable from the logging providers is swallowed, so analytics can never break the
        // click handler that called this.
        try {
            Bundle p = new Bundle();
            p.putString("entry", feature);
            MultiEventLogger.logToProviders("home_entry_click", "", 0.0, p);
        } catch (Throwable ignore) {}
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping counts as leaving view, just like being hidden.
        onInvisible();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: bindViews assigns viewPager and tabLayout, which setupTabs uses
        // immediately.
        super.onViewCreated(view, savedInstanceState);
        activityRef = new WeakReference<>(getActivity());
        initialized = true;
        bindViews(view);
        setupTabs();
        // The view can be created again while the fragment instance survives; registration lasts
        // until onDestroy, so the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only sex 1 loads the mission talnevia, matching the sex 1 branch in
        // requestCameraPermission that consumes it.
        if (UserLoginInfo.getInstance().getSex() == 1) {
            loadMission();
        }
    }

    private void setupTabs() {
        // Builds three tabs whose sids ("all", "party", "follow") are what currentTabSid returns
        // and what the floating-button and filter logic compare against.
        List<CountryTab> strings = new ArrayList<>();
        CountryTab live = new CountryTab();
        live.setName(getString(R.string.live));
        live.setSid("all");
        // Live and Follow both use newInstance with 2 and differ only in the boolean (false for
        // Live, true for Follow); Party is built directly with room type 1.
        live.setCreator(o -> RoomListFragment.newInstance(2, false));
        strings.add(live);

        CountryTab party = new CountryTab();
        party.setName(getString(R.string.party));
        party.setSid("party");
        party.setCreator(o -> {
            RoomListFragment fragment = new RoomListFragment();
            fragment.setRoomType(1);
            return fragment;
        });
        strings.add(party);

        CountryTab follow = new CountryTab();
        follow.setName(getString(R.string.follows));
        follow.setSid("follow");
        follow.setCreator(o -> RoomListFragment.newInstance(2, true));
        strings.add(follow);

        tabs = strings;

        // Titles are taken from the same list in the same order, so tab index i and pager page i
        // always refer to the same CountryTab.
        String[] tabTitles = strings.stream().map(CountryTab::getName).toArray(String[]::new);
        pagerAdapter = new CreatorPagerAdapter(getChildFragmentManager(), strings);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, tabTitles);
        tabLayout.setOnTabSelectListener(
                new SlidingTabLayout.OnTabSelectListener() {
                    @Override
                    public void onTabReselect(int position) {

                    }
                    // A tap on a tab moves the pager, restyles every title, then notifies the
                    // chosen page and recomputes the floating buttons.
                    @Override
                    public void onTabSelect(int position) {
                        // update currentItem
                        viewPager.setCurrentItem(position);
                        // update titles
                        for (int i = 0; i < strings.size(); i++) {
                            TextView title = tabLayout.getTitleView(i);
                            // A missing title view is logged and skipped, so one absent title does
                            // not stop the others from being restyled.
                            if (title == null) {
                                android.util.Log.w(TAG, "lmn title " + i + " is null");
                            } else if (i == position) {
                                // selected
                                title.setTextSize(22);
                                title.setTextAppearance(R.style.tab_selected);
                            } else {
                                // not selected
                                title.setTextSize(16);
                                title.setTextAppearance(R.style.tab_unselected);
                            }
                        }
                        selectTab(position);
                        updateFloatingButtons();
                    }
                });
        // Swipes do not pass through onTabSelect, so this listener keeps currentTab and the
        // floating buttons correct when the user swipes between pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateFloatingButtons();
            }
        });
        // select the initial tab
        currentTab = initialTab;
        viewPager.setCurrentItem(currentTab);
        if (tabLayout.getTitleView(initialTab) != null) {
            tabLayout.getTitleView(initialTab).setTextSize(22);
        }
    }

    private void bindViews(View rootView) {
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tablayout);

        ImageView search = rootView.findViewById(R.id.home_top_search);
        RelativeLayout chart = rootView.findViewById(R.id.home_top_pai);

        chart.setVisibility(View.VISIBLE);
        chart.setOnClickListener(this);

        search.setOnClickListener(this);

        viewPager = rootView.findViewById(R.id.fragment_find_viewpager);
        // The supplier tells the filter controller which mode to use: "party" on the Party tab and
        // "live" on both Live and Follow. A changed filter reloads every room list.
        homeTabsManager = new HomeFilterController(this, rootView,
                () -> {
                    return "party".equals(currentTabSid())
                            ? "party"
                            : "live";
                },
                f -> refreshRoomLists());

        // top quick-entry buttons
        quickEntryView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_home_quick_entry, (ViewGroup) rootView, false);
        liveTile = quickEntryView.findViewById(R.id.btn_live);
        matchTile = quickEntryView.findViewById(R.id.btn_match);
        partyTile = quickEntryView.findViewById(R.id.btn_party);
        extraTile = quickEntryView.findViewById(R.id.btn_extra);
        // The extra tile gets no style here; updateExtraTile styles it once the button config has
        // set the other tiles' visibility.
        setTileStyle(liveTile, R.drawable.bg_home2_tile_pink, R.drawable.ic_home2_live);
        setTileStyle(matchTile, R.drawable.bg_home2_tile_pink, R.drawable.ic_home2_video);
        setTileStyle(partyTile, R.drawable.bg_home2_tile_purple, R.drawable.ic_home2_mic);
        layoutQuickEntries();

        matchFab = rootView.findViewById(R.id.fab_match);
        liveFab = rootView.findViewById(R.id.fab_live);

        // Live entries pass 2 and the party tile passes 1 to requestSeal, which forwards that
        // value as the tab of the prepare page.
        liveTile.setOnClickListener(v -> {
            trackHomeEntry("live");
            requestSeal(liveTile, 2);
        });
        liveFab.setOnClickListener(v -> {
            trackHomeEntry("live_fab");
            requestSeal(liveFab, 2);
        });
        partyTile.setOnClickListener(v -> {
            trackHomeEntry("party");
            requestSeal(partyTile, 1);
        });
        // Both match entries go through the camera and audio permission check before any mission
        // request.
        matchTile.setOnClickListener(v -> {
            trackHomeEntry("match");
            requestCameraPermission();
        });
        matchFab.setOnClickListener(v -> {
            trackHomeEntry("match_fab");
            requestCameraPermission();
        });

        extraTile.setOnClickListener(v -> onExtraTileClick());

        // daily sign-in entrance button
        signInFab = rootView.findViewById(R.id.home_signin_fab);
        // The button is hidden as soon as it is tapped and before the server answers;
        // refreshSignInBadge can show it again later.
        signInFab.setOnClickListener(v -> {
            trackHomeEntry("check_in");
            signInFab.setVisibility(View.GONE);
            checkSignInEntry();
        });

        // Both requests are asynchronous; the tiles and sign-in button keep their layout defaults
        // until the responses arrive.
        loadButtonConfig();
        refreshSignInBadge();
    }

    private void updateFloatingButtons() {
        // Needs the buttons from bindViews and an attached fragment, because it reads tile state
        // and calls getString indirectly.
        if (matchFab == null || liveFab == null || !isAdded()) {
            return;
        }
        // The live tile is primary only for sex 2 users whose live tile is visible; every other
        // case falls back to the match tile.
        View primary = UserLoginInfo.getInstance().getSex() == 2 && liveTile.getVisibility() == View.VISIBLE
                ? liveTile
                : matchTile;
        // Whichever button matches the primary tile is shown; the other is always hidden, so at
        // most one floating button appears.
        View show = primary == liveTile ? liveFab : matchFab;
        View hide = show == liveFab ? matchFab : liveFab;

        copyTileLabel(primary, show);

        // Despite its name, notAll is true when the Live tab is on screen. Example: showExtra true
        // on Live hides the button, on Party it shows if the primary tile is visible.
        boolean notAll = "all".equals(currentTabSid());
        show.setVisibility(primary.getVisibility() == View.VISIBLE && (!showExtra || !notAll) ? View.VISIBLE : View.GONE);
        hide.setVisibility(View.GONE);
    }

    private void updateExtraTile() {
        if (extraTile == null || !isAdded()) {
            return;
        }
        // Counts the visible tiles among live, match and party. With all three visible the row is
        // full and the extra tile is hidden.
        View[] tiles = {liveTile, matchTile, partyTile};
        int visible = 0;
        for (View tile : tiles) {
            if (tile != null && tile.getVisibility() == View.VISIBLE) {
                visible++;
            }
        }
        if (visible >= 3) {
            extraTile.setVisibility(View.GONE);
            return;
        }
        // Re-reads game availability on every call and caches it for onExtraTileClick. Example: a
        // sex 1 user has live and party hidden by the config, so at most one tile is visible and
        // the extra tile shows as mini-games or nearby.
        gameEnabled = GameUtil.canPlayGame();
        if (gameEnabled) {
            setTileStyle(extraTile, R.drawable.bg_home2_tile_game, R.drawable.ic_home2_game);
            setItemText(extraTile, R.string.fun_town, getString(R.string.home2_minigames));
        } else {
            setTileStyle(extraTile, R.drawable.bg_home2_tile_game, R.drawable.ic_home2_nearby);
            setItemText(extraTile, R.string.find_nearby, getString(R.string.home2_nearby_online));
        }
        extraTile.setVisibility(View.VISIBLE);
    }

    private void onExtraTileClick() {
        // If the tile was drawn as mini-games but games have since become unavailable, the tile is
        // redrawn as nearby instead of navigating.
        if (gameEnabled) {
            if (GameUtil.canPlayGame()) {
                trackHomeEntry("fun_town");
                JumpRouter.jumpByAction(new WeakReference<>(getActivity()), "gameCenter", null);
            } else {
                updateExtraTile();
            }
            return;
        }
        trackHomeEntry("nearby");
        // Stores "nearby" as the pending sid on HomeFindFragment before posting EvenFindSelected,
        // so that value is already set for any subscriber handling the event.
        HomeFindFragment.setPendingSid("nearby");
        EventBus.getDefault().post(new EvenFindSelected());
    }

    /** The sub-tab currently on screen ("all" = Live, "party" = Party, "follow" = Follow). */
    private String currentTabSid() {
        // A missing pager reads as position 0. Any position outside tabs, such as before setupTabs
        // fills the list, is treated as the Live tab.
        int position = viewPager == null ? 0 : viewPager.getCurrentItem();
        if (position < 0 || position >= tabs.size()) {
            return "all";
        }
        return tabs.get(position).getSid();
    }

    /**
     * Copies the tile's main text, or an empty string if it has none, and its sub text only when
     * that text is visible, so a floating button never shows a hidden subtitle.
     */
    private void copyTileLabel(View source, View target) {
        TextView sourceMain = source.findViewById(R.id.tv_main);
        TextView sourceSub = source.findViewById(R.id.tv_sub);
        setItemTexts(target, sourceMain == null ? "" : String.valueOf(sourceMain.getText()),
                sourceSub != null && sourceSub.getVisibility() == View.VISIBLE ? String.valueOf(sourceSub.getText()) : "");
    }

    /**
     * Uses the same endpoint as refreshSignInBadge, but on show == 1 it asks MainActivity to load
     * the sign-in config instead of toggling the button.
     */
    private void checkSignInEntry() {
        HashMap<String, String> map = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/dialog/sign_entry"), new RequestParams(map),
                new BaseJsonHandler(SignEntryResponse.class, false) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse resp) {
                        SignEntryResponse r = (SignEntryResponse) resp;
                        // The MainActivity call is made only when the result is 1, data says show
                        // == 1, the host is a MainActivity and the fragment is still attached.
                        if (r.getResult() == 1) {
                            if (r.data != null && r.data.show == 1
                                    && getActivity() instanceof MainActivity
                                    && isAdded()) {
                                ((MainActivity) getActivity()).loadSignedConfig();
                            }
                        }
                    }
                });
    }

    /**
     * Checks the sign-in status and shows or hides the sign-in entrance button.
     */
    private void refreshSignInBadge() {
        // Does nothing before bindViews has found the button.
        if (signInFab == null) return;
        HashMap<String, String> map = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/dialog/sign_entry"), new RequestParams(map),
                new BaseJsonHandler(SignEntryResponse.class, false) {
                    // A failed check is ignored, so the button keeps whatever visibility it had.
                    @Override
                    public void onFailure(Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse resp) {
                        // The response can arrive after the fragment is detached, so attachment is
                        // checked before touching the view.
                        if (!isAdded() || signInFab == null) return;
                        SignEntryResponse r = (SignEntryResponse) resp;
                        // The button is shown only when the result is 1, data is present and show
                        // is 1; any other answer hides it.
                        boolean show = resp.getResult() == 1
                                && r.data != null
                                && r.data.show == 1;
                        signInFab.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /** Hides the sign-in fab once the sign-in state changes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignInChanged(SignInChangedEvent event) {
        // Events are delivered on the main thread, so the view can be changed directly.
        if (signInFab != null) {
            signInFab.setVisibility(View.GONE);
        }
    }

    private void setTileStyle(View tile, int backgroundRes, int iconRes) {
        tile.setBackgroundResource(backgroundRes);
        ImageView icon = tile.findViewById(R.id.tile_icon);
        // The icon view is optional; the background is still applied when a tile has no tile_icon
        // child.
        if (icon != null) {
            icon.setImageResource(iconRes);
        }
    }

    private void loadButtonConfig() {
        HashMap<String, String> map = AppUtils.getBaseParams();
        // The same request runs at bind time and whenever a coupon-count change event arrives, so
        // every step below has to work on repeated runs.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/btnCfg"), new RequestParams(map),
                new BaseJsonHandler(BtnConfigResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse resp) {
                        android.util.Log.d(TAG, "lmn checkLiveAccess result " + resp.getResult());
                        // Nothing is updated when the response arrives after the fragment has
                        // detached.
                        if (!isAdded()) return;
                        if (resp.getResult() == 1) {
                            BtnConfigResponse partyResp = (BtnConfigResponse) resp;
                            if (partyResp.getData() != null) {
                                // The entries looked up with 3, 1 and 2 drive the party, live and
                                // match tiles; an entry that is not found hides its tile.
                                BtnConfigResponse.BtnConfig party_btn = findButtonConfig(partyResp.getData(), 3);
                                BtnConfigResponse.BtnConfig live_btn = findButtonConfig(partyResp.getData(), 1);
                                BtnConfigResponse.BtnConfig match_btn = findButtonConfig(partyResp.getData(), 2);
                                // The old animator is cancelled before a new one is loaded, so
                                // repeated config loads never leave two animations running on the
                                // same button.
                                if (liveAnimator != null) {
                                    liveAnimator.cancel();
                                }
                                if (live_btn != null) {
                                    liveTile.setVisibility(View.VISIBLE);
                                    setItemTexts(liveTile, live_btn.getBtn(), getString(R.string.live_sub_text));
                                    // The animation targets the live floating button, not the tile
                                    // itself.
                                    liveAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.liwuxintiao);
                                    liveAnimator.setTarget(liveFab);
                                    liveAnimator.start();
                                } else {
                                    liveTile.setVisibility(View.GONE);
                                }
                                if (matchAnimator != null) {
                                    matchAnimator.cancel();
                                }
                                if (match_btn != null) {
                                    matchTile.setVisibility(View.VISIBLE);
                                    matchAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.liwuxintiao);
                                    matchAnimator.setTarget(matchFab);
                                    matchAnimator.start();
                                    setItemTexts(matchTile, match_btn.getBtn(), "");
                                    // A second request reuses the same base parameters and fills
                                    // in the match tile's subtitle, after storing the coupon count
                                    // and home message in preferences.
                                    ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/initCfg"), new RequestParams(map), new BaseJsonHandler(PayProportionResponse.class) {
                                        @Override
                                        public void onFailure(Throwable throwable) {

                                        }

                                        @Override
                                        public void onSuccess(HttpBaseResponse resp) {
                                            if (resp.getResult() == 1) {
                                                PayProportionResponse payProportionResponse = (PayProportionResponse) resp;
                                                if (payProportionResponse.getData() != null && payProportionResponse.getData().getPartyConf() != null) {
                                                    String free_num = payProportionResponse.getData().getVideoCouponNum();
                                                    LoveClubPrefs.setVideoCouponNum(free_num);
                                                    LoveClubPrefs.setHomeMsg(payProportionResponse.getData().getMokoHomeMsg());
                                                    try {
                                                        // An empty coupon count counts as 0. Example: "3"
                                                        // gives the free-match label followed by " x 3"; "0"
                                                        // falls back to the mission cost, or to an empty
                                                        // subtitle if there is none.
                                                        int num = Integer.parseInt(TextUtils.isEmpty(free_num) ? "0" : free_num);
                                                        if (num > 0) {
                                                            setItemText(matchTile, R.string.random_match, getString(R.string.random_free) + " x " + free_num);
                                                        } else if (!TextUtils.isEmpty(payProportionResponse.getData().getMissionCost())) {
                                                            setItemText(matchTile, R.string.random_match, payProportionResponse.getData().getMissionCost());
                                                        } else {
                                                            setItemText(matchTile, R.string.random_match, "");
                                                        }
                                                    } catch (Exception ignored) {

                                                    }
                                                    updateFloatingButtons();
                                                }
                                            }
                                        }
                                    });
                                }
                                if (partyAnimator != null) {
                                    partyAnimator.cancel();
                                }
                                if (party_btn != null) {
                                    partyTile.setVisibility(View.VISIBLE);
                                    // The party subtitle is shown only when games are playable;
                                    // otherwise the tile shows just its button text.
                                    if (GameUtil.canPlayGame()) {
                                        setItemTexts(partyTile, party_btn.getBtn(), getString(R.string.party_sub_text));
                                    } else {
                                        setItemTexts(partyTile, party_btn.getBtn(), "");
                                    }
                                } else {
                                    partyTile.setVisibility(View.GONE);
                                }
                                // Users who are not sex 2 lose the live and party tiles whatever
                                // the server config returned.
                                if (UserLoginInfo.getInstance().getSex() != 2) {
                                    liveTile.setVisibility(View.GONE);
                                    partyTile.setVisibility(View.GONE);
                                }
                                // This must run after every tile's visibility has been set,
                                // because both calls derive their state from it.
                                updateExtraTile();
                                updateFloatingButtons();
                            }
                        }
                    }
                });
    }

    private void loadFilterConfig() {
        // Ignores taps while a request is still pending.
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;
        HashMap<String, String> map = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/match/getCfg"),
                new RequestParams(map),
                new BaseJsonHandler(FilterResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        requestInFlight = false;
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        FilterResponse filterResponse = (FilterResponse) response;
                        if (filterResponse.getResult() == 1) {
                            // The dialog is built with the activity from activityRef and the
                            // server's filter data.
                            FilterDialog dialog = new FilterDialog(activityRef.get(),
                                    true, filterResponse.getData());
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // The pages are refreshed only when the dialog reports a
                                    // changed filter.
                                    if (dialog.isFilterChanged()) {
                                        // filter changed, refresh fragments
                                        render();
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            AppUtils.showToast(filterResponse.getMsg());
                        }
                        // Also reached when the result is not 1, so the guard is cleared after the
                        // error toast too.
                        requestInFlight = false;
                    }
                });
    }

    private void setMissionTalnevia(MissionResponse.MissionData data) {
        // Both the static svgaSuffix and the talneVia field receive the same value.
        StoragePaths.svgaSuffix =
                talneVia = data.getTalnevia();
    }

    /**
     * POSTING delivery runs on the poster's thread; only events of type 1 start the free-coupon
     * request, and any exception is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void ReceiveMessage(EventMissionNumBean noticeBean) {
        try {
            if (noticeBean != null && noticeBean.getType() == 1) {
                fetchFreeCoupon();
            }
        } catch (Exception ex) {

        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void ReceiveMessage2(EventisVideoCouponNUMChange noticeBean) {
        // Delivery happens on the poster's thread, so the reload is moved to the UI thread before
        // views are touched.
        android.util.Log.d(TAG, "lmn receive btnCfg message: " + noticeBean.getMsg());
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                // Attachment is checked again inside the runnable, since the fragment may detach
                // before the UI thread runs it.
                if (HomeLiveFragment.this.isAdded()) {
                    loadButtonConfig();
                }
            });
        }
    }


    private void fetchFreeCoupon() {
        HashMap<String, String> map = AppUtils.getBaseParams();
        // The language code is sent along with the base parameters.
        map.put("lang", LanguageManager.getInstance().getLanguageCode());
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/freeCoupon"), new RequestParams(map),
                new BaseJsonHandler(MissPromptTextBean.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            MissPromptTextBean vrespon = (MissPromptTextBean) response;
                            // The message dialog opens only when the text is non-empty and the
                            // fragment is still attached to an activity.
                            if (vrespon.getData() != null && !TextUtils.isEmpty(
                                    vrespon.getData().getMsg()) && isAdded() && getActivity() != null) {
                                ContentDialogFragment.Companion
                                        .newInstance(vrespon.getData().getMsg()).show(getActivity().getSupportFragmentManager(), "");
                            }
                        } else {
                            // Failures show the server message as a toast only when it has text.
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                AppUtils.showToast(response.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Only result 1 with non-null data updates talneVia. Failures are ignored.
     */
    private void loadMission() {
        HashMap<String, String> map = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/"), new RequestParams(map),
                new BaseJsonHandler(MissionResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Success needs result 1 and non-null data; anything else leaves the
                        // stored value unchanged.
                        if (response.getResult() == 1) {
                            MissionResponse missionResponse = (MissionResponse) response;
                            if (missionResponse.getData() != null) {
                                setMissionTalnevia(missionResponse.getData());
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Filter and rank taps are debounced against fast double clicks; the search tap is not.
        switch (v.getId()) {
            case R.id.home_top_filter:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                loadFilterConfig();
                break;
            case R.id.home_top_pai:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(activityRef.get(), RankActivity.class);
                activityRef.get().startActivity(intent);
                break;
            case R.id.home_top_search:
                Intent searchIntent = new Intent(activityRef.get(), FindUserActivity.class);
                activityRef.get().startActivity(searchIntent);
                break;
        }
    }

    /**
     * Asks the server for the live/party seal and opens the prepare page on success.
     */
    private void requestSeal(View trigger, int pType) {
        // The trigger stays disabled until a response or failure arrives, which blocks repeated
        // taps; every path below enables it again.
        trigger.setEnabled(false);
        HashMap<String, String> map = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/get_seal_v2"), new RequestParams(map),
                new DataJsonHandler<GetSealResponse>(GetSealResponse.class) {
                    @Override
                    public void onSuccess(GetSealResponse response) {
                        android.util.Log.d(TAG, "lmn seal " + response.result + ", " + response.msg);
                        // -2 shows the server message and opens the task schedule page, 1 opens
                        // the prepare page on the tab given by pType, and any other result shows
                        // the message as a toast.
                        if (response.result == -2) {
                            // show the message and open the task schedule
                            AppUtils.showToast(response.msg);
                            Intent intent = new Intent(getActivity(),
                                    TaskScheduleActivity.class);
                            startActivity(intent);
                        }
                        else if (response.result == 1) {
                            LiveAndPartyPrepareActivity.startWithTab(getActivity(), pType);
                        } else {
                            // Other failures — show toast
                            AppUtils.showToast(response.msg);
                        }
                        trigger.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        android.util.Log.d(TAG, "lmn getSeal failed");
                        // Failures are recorded with Logger2 before the network-error toast.
                        Logger2.getInstance().recordException(throwable);
                        AppUtils.showToast(R.string.fail_to_net);
                        trigger.setEnabled(true);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_live_v2, container, false);
    }

    @Override
    public void render() {
        // Needs the pager and an attached fragment; called when the filter dialog closes with a
        // change.
        if (viewPager == null || !isAdded()) {
            return;
        }
        // Only a room list on the current page is scrolled to the top and refreshed.
        Fragment fragment = pagerAdapter == null ? null : pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof RoomListFragment) {
            ((RoomListFragment) fragment).scrollToTopAndRefresh();
        }
    }

    @Override
    public FilterParams getFilter() {
        return homeTabsManager == null ? null : homeTabsManager.getFilter();
    }

    @Override
    public void setUserVisible(Fragment fragment, boolean show) {
        // Only the flag is stored; the fragment argument is not used.
        showExtra = show;
        updateFloatingButtons();
    }

    @Override
    public View createView(Fragment fragment) {
        // Only room lists in home mode receive the shared quick-entry row; every other caller gets
        // null.
        if (fragment instanceof RoomListFragment && ((RoomListFragment) fragment).isHomeMode()) {
            return quickEntryView;
        }
        return null;
    }

    @Override
    public void refresh() {
        // Moves the pager back to the first tab, Live.
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onVisible() {

    }

    /**
     * initialize a new instance
     *
     * @return new instance
     */
    public static HomeLiveFragment newInstance() {
        Bundle args = new Bundle();
        HomeLiveFragment fragment = new HomeLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //select a tab button
    public void selectTab(int position) {
        // pagerAdapter is set in setupTabs, so this must not run before the view is created.
        currentTab = position;
        Fragment fragment = pagerAdapter.getItem(currentTab);
        // The checks are independent, so a fragment implementing several of these types is
        // notified by each.
        if (fragment instanceof RoomListFragment) {
            ((RoomListFragment) fragment).onTabReselected();
        }
        if (fragment instanceof FindRefreshable) {
            ((FindRefreshable) fragment).onSelected();
        }
        if (fragment instanceof FindListFragment) {
            ((FindListFragment) fragment).onSelected();
        }
    }

    private void requestCameraPermission() {
        // Asks for camera and audio with request code 200; both callbacks return early if the
        // fragment is no longer attached.
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {

            @Override
            public void onFailed(int requestCode, List<String> grantPermissions) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // On refusal the library's default dialog is shown.
                AndPermission.defaultSettingDialog(getActivity()).show();
            }

            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Sex 1 must pass the server's mission ask first. Everyone else opens
                // MissionApplyActivity directly, without an talnevia extra.
                if (UserLoginInfo.getInstance().getSex() == 1) {
                    requestMissionApply();
                } else {
                    Intent intent = new Intent(getActivity(), MissionApplyActivity.class);
                    startActivity(intent);
                }
            }
        }).checkPermission(getActivity(), 200, Manifest.permission.CAMERA,
               Manifest.permission.RECORD_AUDIO);
    }

    private void requestMissionApply() {
        HashMap<String, String> params = AppUtils.getBaseParams();
        // Sends type "4" with the base parameters.
        params.put("type", "4");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/ask"), new RequestParams(params),
                new BaseJsonHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Result 1 opens the apply page with the stored talneVia, which is still
                        // null if loadMission has not finished; -10008 opens the insufficient-coin
                        // dialog; any other result toasts the server message.
                        if (response.getResult() == 1) {
                            Intent intent = new Intent(getActivity(), MissionApplyActivity.class);
                            intent.putExtra("talnevia", talneVia);
                            startActivity(intent);
                        }else if(response.getResult() == -10008){
                            JumpRouter.showInsufficientCoinDialog();
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }
                });
    }
}
