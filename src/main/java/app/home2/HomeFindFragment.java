/*
 * Runs the home discovery screen: a ViewPager of child lists under a sliding tab strip, a filter
 * bar, top-bar shortcuts, and three action buttons whose visibility and labels come from server
 * config. onViewCreated binds the views, builds the tabs from the user's sex, registers with
 * EventBus and, for sex 1, fetches talneVia. Because the tab list differs by sex, programmatic
 * jumps go through the static pendingSid, which selectPendingTab consumes once tabs exist or when
 * an EvenFindSelected event arrives. Filter changes either reload the current page through render
 * or refresh every created child through refreshChildFragments. Coupon-count events rewrite the
 * match button label, using missionCost cached from the config request.
 */
package app.home2;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.media.ImageUtil;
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
import com.qy.viso.find.view.FilterDialog;
import com.qy.viso.live.fragment.RoomListFragment;
import com.qy.viso.main.activity.LiveAndPartyPrepareActivity;
import com.qy.viso.main.activity.RankActivity;
import com.qy.viso.main.bean.EvenFindSelected;
import com.qy.viso.main.bean.EventMissionNumBean;
import com.qy.viso.main.bean.EventisVideoCouponNUMChange;
import com.qy.viso.main.fragment.ActionFragment;
import com.qy.viso.me.activity.TaskScheduleActivity;
import com.qy.viso.mission.activity.MissionApplyActivity;
import com.qy.viso.utils.sliding.SlidingTabLayout;

import app.banner.FilterHolder;
import app.banner.FilterParams;
import app.chat.JumpRouter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.locale.LanguageManager;
import logging.Logger2;
import app.prefs.LoveClubPrefs;
import app.util.AppUtils;
import app.util.GameUtil;
import app.util.StoragePaths;

import io.agora.vlive.protocol.model.response.GetSealResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements FilterHolder so child pages can read the filter bar's current FilterParams through
 * getFilter, which returns null until bindViews has created the controller.
 */
public class HomeFindFragment extends ActionFragment implements View.OnClickListener, FilterHolder {


    private static final String TAG = "o";

    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    private View liveButton;
    private View partyButton;
    private View matchButton;
    private View filterBarView;
    private Animator liveAnimator;
    private Animator partyAnimator;
    private Animator matchAnimator;

    private FragmentPagerAdapter pagerAdapter;

    /**
     * Index of the last tab handled by onTabChanged; starts at -1 and becomes defaultTab when
     * setupTabs runs.
     */
    private int currentPosition = -1;

    private List tabList = new ArrayList();

    private List itemList = new ArrayList();
    /**
     * Filled by saveTalneVia from the mission response; left package-visible so
     * MatchPermissionListener can check it before calling askMission, and sent as the talnevia
     * extra to the mission screen.
     */
    String talneVia;

    /**
     * Cached from the initCfg response only when non-empty, so a later empty value keeps the
     * earlier one; ReceiveMessage2 falls back to it when the free coupon count drops to "0".
     */
    private String missionCost;

    private HomeFilterController filterBarController;
    /**
     * Guards showFilterDialog against overlapping getCfg requests; set before the request and
     * cleared in both the failure and success callbacks.
     */
    private boolean filterLoading = false;

    /**
     * setupTabs sets this to 1, which lands on trending for sex 2 (nearby, trending, discover,
     * newer) and on discover for everyone else (nearby, discover, newer).
     */
    private int defaultTab = 0;

    /**
     * Tabs currently shown, in pager order; empty until setupTabs replaces it, and both
     * selectPendingTab and getCurrentSid check it before indexing.
     */
    private List<CountryTab> tabs = new ArrayList<>();

    /**
     * 下次切 tab 用的标识。仅支持单次（消费后即清空）。
     * 用来在程序化跳转时按 sid 而非 index 定位 tab，因为 tab 列表随性别变化。
     */
    private static String pendingSid = null;

    /**
     * 外部在切 tab 之前调用：按 sid 标记目标 tab。
     * 在 tab 初始化完成或收到 EvenFindSelected 时消费。
     */
    public static void setPendingSid(String sid) {
        // Static, so it can be set before this fragment exists or while its view is gone, and it
        // stays set until a selectPendingTab call consumes it.
        pendingSid = sid;
    }

    /**
     * Returns without consuming pendingSid when the pager or tab list is not ready, so a later
     * setupTabs or EvenFindSelected can retry; the sid is matched against tab sids rather than an
     * index.
     */
    private void selectPendingTab() {
        if (TextUtils.isEmpty(pendingSid) || viewPager == null || tabs.isEmpty()) {
            return;
        }
        int targetPosition = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (pendingSid.equals(tabs.get(i).getSid())) {
                targetPosition = i;
                break;
            }
        }
        // Cleared before the match check, so a sid with no tab is dropped once: for example "all"
        // for a user who is not sex 2 never selects anything and is not retried.
        pendingSid = null;
        if (targetPosition < 0) {
            return;
        }
        // Title styles are applied here as well, using the same 22sp selected and 16sp unselected
        // sizes as onTabSelect.
        viewPager.setCurrentItem(targetPosition);
        for (int i = 0; i < tabs.size(); i++) {
            TextView titleView = tabLayout.getTitleView(i);
            if (titleView == null) {
                continue;
            }
            titleView.setTextSize(i == targetPosition ? 22f : 16f);
            titleView.setTextAppearance(i == targetPosition ? R.style.tab_selected : R.style.tab_unselected);
        }
    }

    /**
     * MatchPermissionListener calls this for sex 1 only after talneVia is non-empty; the success
     * path forwards that value to the mission screen.
     */
    final void askMission() {
        HashMap<String, String> map = AppUtils.getCommonParams();
        map.put("type", "4");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/ask"), new RequestParams(map),
                new BaseJsonHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Result 1 opens the mission screen with the talneVia from loadMissionInfo.
                        // Result -10008 opens the insufficient-coin dialog. Any other code shows
                        // the server message.
                        if (response.getResult() == 1) {
                            Intent intent = new Intent(getActivity(), MissionApplyActivity.class);
                            intent.putExtra("talnevia", talneVia);
                            startActivity(intent);
                        } else if (response.getResult() == -10008) {
                            JumpRouter.showInsufficientCoinDialog();
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }
                });
    }


    /**
     * 获取按钮配置信息
     */
    private void loadButtonConfig() {
        // Called from bindViews and again from ReceiveMessage2; each run cancels the earlier
        // animator of a button before inflating a new one, so repeated calls do not leave two
        // animations running on one view.
        HashMap<String, String> map = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/btnCfg"), new RequestParams(map),
                new BaseJsonHandler(BtnConfigResponse.class) {

                    @Override
                    public void onFailure(Throwable e) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        Log.d(TAG, "xdf checkLiveAccess result " + response.getResult());
                        // isAdded guards the getString and getContext calls below, since the
                        // response can arrive after the fragment is detached.
                        if (response.getResult() == 1 && isAdded()) {
                            BtnConfigResponse btnConfigResponse = (BtnConfigResponse) response;
                            if (btnConfigResponse.getData() != null) {
                                // Codes 3, 1 and 2 feed the party, live and match buttons; a null
                                // result from findButtonConfig hides that button.
                                BtnConfigResponse.BtnConfig partyBtn = findButtonConfig(btnConfigResponse.getData(), 3);
                                BtnConfigResponse.BtnConfig liveBtn = findButtonConfig(btnConfigResponse.getData(), 1);
                                BtnConfigResponse.BtnConfig matchBtn = findButtonConfig(btnConfigResponse.getData(), 2);

                                if (liveAnimator != null) {
                                    liveAnimator.cancel();
                                }
                                if (liveBtn != null) {
                                    liveButton.setVisibility(View.VISIBLE);
                                    setItemTexts(liveButton, liveBtn.getBtn(), getString(R.string.live_sub_text));
                                    liveAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.liwuxintiao);
                                    liveAnimator.setTarget(liveButton);
                                    liveAnimator.start();
                                } else {
                                    liveButton.setVisibility(View.GONE);
                                }
                                if (matchAnimator != null) {
                                    matchAnimator.cancel();
                                }
                                if (matchBtn != null) {
                                    matchButton.setVisibility(View.VISIBLE);
                                    matchAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.liwuxintiao);
                                    matchAnimator.setTarget(matchButton);
                                    matchAnimator.start();
                                    setItemTexts(matchButton, matchBtn.getBtn(), "");


                                    // Only issued when a match button is configured; it reuses the
                                    // same common params map, and its failure is ignored, leaving
                                    // the label set by setItemTexts just above.
                                    ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/initCfg"), new RequestParams(map),
                                            new BaseJsonHandler(PayProportionResponse.class) {
                                                @Override
                                                public void onFailure(Throwable e) {
                                                }

                                                @Override
                                                public void onSuccess(HttpBaseResponse response) {
                                                    if (response.getResult() == 1 && ((PayProportionResponse) response).getData() != null) {
                                                        // Coupon count, home message and mission cost are
                                                        // only read when partyConf is present, even though
                                                        // they are separate fields of the data.
                                                        if (((PayProportionResponse) response).getData().getPartyConf() != null) {
                                                            // 剩余免费随机匹配次数
                                                            String videoCouponNum = ((PayProportionResponse) response).getData().getVideoCouponNum();
                                                            // Stored before the label update, so the count and
                                                            // home message are saved even if parsing below
                                                            // fails.
                                                            LoveClubPrefs.setVideoCouponNum(videoCouponNum);
                                                            LoveClubPrefs.setHomeMsg(((PayProportionResponse) response).getData().getMokoHomeMsg());
                                                            if (!TextUtils.isEmpty(((PayProportionResponse) response).getData().getMissionCost())) {
                                                                missionCost = ((PayProportionResponse) response).getData().getMissionCost();
                                                            }
                                                            try {

                                                                // Example: a count of "3" gives random_free + " x
                                                                // 3"; "0" or an empty count falls to the mission
                                                                // cost when present, else an empty subtitle. A
                                                                // non-numeric count makes parseInt throw, the catch
                                                                // swallows it and the label stays unchanged.
                                                                if (Integer.parseInt(TextUtils.isEmpty(videoCouponNum) ? "0" : videoCouponNum) > 0) {
                                                                    setItemText(matchButton, R.string.random_match, getString(R.string.random_free) + " x " + videoCouponNum);
                                                                } else if (!TextUtils.isEmpty(((PayProportionResponse) response).getData().getMissionCost())) {
                                                                    setItemText(matchButton, R.string.random_match, ((PayProportionResponse) response).getData().getMissionCost());

                                                                } else {
                                                                    setItemText(matchButton, R.string.random_match, "");
                                                                }

                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                }

                                if (partyAnimator != null) {
                                    partyAnimator.cancel();
                                }
                                if (partyBtn != null) {
                                    partyButton.setVisibility(View.VISIBLE);
                                    // The party subtitle is shown only when GameUtil.canPlayGame
                                    // allows it; otherwise the subtitle is empty.
                                    if (GameUtil.canPlayGame()) {
                                        setItemTexts(partyButton, partyBtn.getBtn(), getString(R.string.party_sub_text));
                                    } else {
                                        setItemTexts(partyButton, partyBtn.getBtn(), "");
                                    }
                                    partyAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.liwuxintiao);
                                    partyAnimator.setTarget(partyButton);
                                    partyAnimator.start();
                                } else {
                                    partyButton.setVisibility(View.GONE);
                                }

                                // Applied last so it overrides the visibility set above: live and
                                // party are hidden for any user whose sex is not 2, while the
                                // match button is left as configured.
                                if (UserLoginInfo.getInstance().getSex() != 2) {
                                    liveButton.setVisibility(View.GONE);
                                    partyButton.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }
        );
    }

    /**
     * Supplied to HomeFilterController as its sid source. Falls back to "discover" when the tabs
     * are not built, the index is out of range or the tab's sid is empty; with no pager it reads
     * index 0.
     */
    private String getCurrentSid() {
        int currentIndex = viewPager == null ? 0 : viewPager.getCurrentItem();
        if (currentIndex >= 0 && currentIndex < tabs.size()) {
            CountryTab tab = tabs.get(currentIndex);
            if (!TextUtils.isEmpty(tab.getSid())) {
                return tab.getSid();
            }
        }
        return "discover";
    }

    /**
     * Fetches the filter options from the server on each call before showing FilterDialog, so a
     * tap while a request is pending is ignored.
     */
    private void showFilterDialog() {
        if (filterLoading) {
            return;
        }
        filterLoading = true;
        HashMap<String, String> map = AppUtils.getCommonParams();

        // 获取后台定义的筛选条件
        ApiClient.postWithBuvid(
                ApiDomains.buildApiUrl("/v1-1/match/getCfg"),
                new RequestParams(map),
                new BaseJsonHandler(FilterResponse.class) {

                    @Override
                    public void onFailure(Throwable e) {
                        filterLoading = false;
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        FilterResponse result = (FilterResponse) response;
                        if (result.getResult() == 1) {
                            FilterDialog dialog = new FilterDialog(activityRef.get(), true, result.getData());
                            // On dismiss with changed filters, render reloads only the current
                            // page, whereas a change through the filter bar refreshes every
                            // created child.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // 如果用户修改了筛选条件，则需要刷新列表
                                    if (dialog.isFilterChanged()) {
                                        render();
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            AppUtils.showToast(result.getMsg());
                        }

                        // Cleared after both success and a server error result, so the next tap
                        // can request again.
                        filterLoading = false;
                    }
                });
    }

    /**
     * Only called for sex 1 from onViewCreated; a failure leaves talneVia unset, so the match
     * button then shows the network toast instead of asking for a mission.
     */
    private void loadMissionInfo() {
        HashMap<String, String> map = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/"), new RequestParams(map),
                new BaseJsonHandler(MissionResponse.class) {

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            MissionResponse missionResponse = (MissionResponse) response;
                            if (missionResponse.getData() != null) {
                                saveTalneVia(missionResponse.getData());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Builds the list locally and only then stores it in the field; the listeners created here
     * capture the local list. Each tab's creator produces a FindChildFragment for its sid.
     */
    private void setupTabs() {

        List<CountryTab> tabs = new ArrayList<>();

        boolean isTabTrend = UserLoginInfo.getInstance().getSex() == 2;
        tabs.add(createTab(R.string.find_nearby, "nearby"));
        if (isTabTrend) {
            tabs.add(createTab(R.string.find_trending, "all"));
        }

        tabs.add(createTab(R.string.find, "discover"));
        tabs.add(createTab(R.string.find_new, "newer"));

        defaultTab = 1;

        // Titles are taken in tab order, so title index i always matches pager page i.
        final String[] titles = tabs.stream().map(CountryTab::getName).toArray(String[]::new);
        pagerAdapter = new CreatorPagerAdapter(getChildFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, titles);

        // 将tab保存，方便后面使用
        this.tabs = tabs;

        // viewPager 监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showFilterBarIfReady();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the nearby page refreshes the user's location, but only for sex 1.
                if (position >= 0 && position < tabs.size() && "nearby".equals(tabs.get(position).getSid())) {
                    if (UserLoginInfo.getInstance().getSex() == 1) {
                        UserLoginInfo.getInstance().getUpdateLocationHelper().updateLocation(false, getActivity());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // tabLayout 监听
        tabLayout.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab click moves the pager, restyles every title (22sp selected, 16sp others),
                // then lets the page react through onTabChanged.
                viewPager.setCurrentItem(position);
                //设置tab的颜色风格
                for (int i = 0; i < tabs.size(); i++) {
                    TextView titleView = tabLayout.getTitleView(i);
                    if (titleView == null) {
                        Log.w(TAG, "xdf title " + i + " is null");
                        continue;
                    }
                    if (i == position) {
                        titleView.setTextSize(22);
                        titleView.setTextAppearance(R.style.tab_selected);
                    } else {
                        titleView.setTextSize(16);
                        titleView.setTextAppearance(R.style.tab_unselected);
                    }
                }
                onTabChanged(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // defaultTab is 1 and index 0 is always nearby, so this location check only takes effect
        // if defaultTab is changed to 0.
        currentPosition = defaultTab;
        viewPager.setCurrentItem(defaultTab);
        if (defaultTab >= 0 && defaultTab < tabs.size() && "nearby".equals(tabs.get(defaultTab).getSid())) {
            if (UserLoginInfo.getInstance().getSex() == 1) {
                UserLoginInfo.getInstance().getUpdateLocationHelper().updateLocation(false, getActivity());
            }
        }

        //设置tab的颜色风格
        for (int i = 0; i < tabs.size(); i++) {
            TextView titleView = tabLayout.getTitleView(i);
            if (titleView != null) {
                titleView.setTextSize((i == defaultTab) ? 22f : 16f);
                titleView.setTextAppearance((i == defaultTab) ? R.style.tab_selected : R.style.tab_unselected);
            }
        }

        // 响应外部在切 tab 前注入的 pending sid
        selectPendingTab();

        // The pager and adapter are both set at this point, so the filter bar becomes visible.
        showFilterBarIfReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired later in onViewCreated through bindViews rather than here.
        return inflater.inflate(R.layout.fragment_home_find, container, false);
    }

    /**
     * Must run before setupTabs, which needs tabLayout and viewPager; it also starts the button
     * config request at its end.
     */
    private void bindViews(View view) {
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tablayout);

        ImageView topFilterView = (ImageView) view.findViewById(R.id.home_top_filter);
        ImageView searchView = (ImageView) view.findViewById(R.id.home_top_search);
        RelativeLayout homeTopPai = view.findViewById(R.id.home_top_pai);
        // Tints the filter and search icons white.
        ImageUtil.changeImageViewColor(topFilterView, ContextCompat.getColor(getContext(), R.color.white));
        ImageUtil.changeImageViewColor(searchView, ContextCompat.getColor(getContext(), R.color.white));

        //点击打开排行榜
        homeTopPai.setOnClickListener(this);
        //点击打开筛选
        topFilterView.setOnClickListener(this);

        //点击跳转到搜索页面
        searchView.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.fragment_find_viewpager);
        filterBarView = view.findViewById(R.id.home_filter_bar_include);
        // The controller reads the current tab's sid through getCurrentSid and, on any filter
        // change, refreshes all created child fragments rather than only the visible one.
        filterBarController = new HomeFilterController(this, view, this::getCurrentSid, value -> refreshChildFragments());


        matchButton = view.findViewById(R.id.btn_match);
        matchButton.setOnClickListener((v -> {
            // Asks for camera and microphone with request code 200; MatchPermissionListener
            // decides what opens once they are granted.
            AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new MatchPermissionListener(this));
            andPermissionCheck.checkPermission(getActivity(), 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }));

        liveButton = view.findViewById(R.id.btn_live);
        liveButton.setOnClickListener((v -> {
            // Live passes 2 and party passes 1 as the tab handed to
            // LiveAndPartyPrepareActivity.startWithTab.
            fetchSealAndOpen(liveButton, 2);
        }));

        partyButton = view.findViewById(R.id.btn_party);
        partyButton.setOnClickListener((v -> {
            fetchSealAndOpen(partyButton, 1);
        }));

        // Requested after all three buttons are found, because its callback shows, hides and
        // labels them.
        loadButtonConfig();
    }


    /**
     * Set in onViewCreated; used to build the search and rank intents and the filter dialog.
     */
    private WeakReference<Activity> activityRef;


    public static HomeFindFragment newInstance() {
        Bundle args = new Bundle();
        HomeFindFragment fragment = new HomeFindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The name is resolved from the string resource immediately, so this needs an attached
     * fragment; the creator lambda builds a FindChildFragment from the tab's sid when it is
     * called.
     */
    private CountryTab createTab(int titleId, String sid) {
        CountryTab home = new CountryTab();
        home.setName(getString(titleId));
        home.setSid(sid);
        home.setCreator(item -> {
            return FindChildFragment.newInstance(item.getSid());
        });
        return home;
    }

    /**
     * Returns early when detached, since getChildFragmentManager throws before attachment. Walks
     * only the fragments the child manager currently holds: RoomListFragment scrolls to top and
     * reloads, FindChildFragment refreshes its list.
     */
    private void refreshChildFragments() {
        if (!isAdded()) {
            return;
        }
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof RoomListFragment) {
                ((RoomListFragment) fragment).scrollToTopAndReload();
            } else if (fragment instanceof FindChildFragment) {
                ((FindChildFragment) fragment).refreshList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Filter and rank use the fast double-click guard; search opens on every click.
        switch (view.getId()) {
            case R.id.home_top_filter:
                if (!DoubleUtils.isFastDoubleClick())  //开启过滤器
                {
                    showFilterDialog();
                }
                break;
            case R.id.home_top_search:
                intent = new Intent(activityRef.get(), FindUserActivity.class);
                activityRef.get().startActivity(intent);
                break;

            case R.id.home_top_pai:
                if (!DoubleUtils.isFastDoubleClick()) {  //打开排行榜
                    intent = new Intent(activityRef.get(), RankActivity.class);
                    activityRef.get().startActivity(intent);
                }
                break;
        }
    }

    /**
     * Also copies the value into the static StoragePaths.svgaSuffix, which is shared outside this
     * fragment.
     */
    private void saveTalneVia(MissionResponse.MissionData data) {
        talneVia = data.getTalnevia();
        StoragePaths.svgaSuffix = talneVia;
    }


    /**
     * Sends the current language code with the request; the prompt dialog is shown only when the
     * returned message is non-empty, and a server message is toasted only when one exists.
     */
    private void loadFreeCouponPrompt()
    {
        HashMap<String, String> map = AppUtils.getCommonParams();
        map.put("lang", LanguageManager.getInstance().getLanguageCode());//语言
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/freeCoupon"), new RequestParams(map),
                new BaseJsonHandler(MissPromptTextBean.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            if (((MissPromptTextBean)response).getData() != null && !TextUtils.isEmpty(((MissPromptTextBean)response).getData().getMsg())) {
                                ContentDialogFragment.Companion.newInstance(((MissPromptTextBean)response).getData().getMsg()).show(getActivity().getSupportFragmentManager(),"");
                            }
                        } else {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                AppUtils.showToast(response.getMsg());
                            }
                        }
                    }
                });
    }
    /**
     * Disables the tapped button while the request runs and re-enables it in both callbacks, so
     * repeated taps cannot start parallel requests. Result 1 opens the prepare screen on
     * liveType's tab, -2 shows the message and opens the task schedule screen, and any other
     * result just shows the message.
     */
    private void fetchSealAndOpen(View button, int liveType) {
        button.setEnabled(false);
        HashMap<String, String> map = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/get_seal_v2"), new RequestParams(map), new DataJsonHandler<GetSealResponse>(GetSealResponse.class) {
            @Override
            public void onSuccess(GetSealResponse response) {
                Log.d(TAG, "xdf seal " + response.result + ", " + response.msg);
                if (response.result == -2) {
                    AppUtils.showToast(response.msg);
                    Intent intent = new Intent(getActivity(), TaskScheduleActivity.class);
                    startActivity(intent);
                } else if (response.result == 1) {
                    LiveAndPartyPrepareActivity.startWithTab(getActivity(), liveType);
                } else {
                    AppUtils.showToast(response.msg);
                }
                button.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable error) {
                Log.d(TAG, "xdf getSeal failed");
                Logger2.getInstance().logError(error);
                AppUtils.showToast(R.string.fail_to_net);
                button.setEnabled(true);
            }
        });
    }

    /**
     * Only sets the bar visible; it waits until bindViews and setupTabs have set the view, the
     * pager and the adapter.
     */
    private void showFilterBarIfReady() {
        if (filterBarView == null || viewPager == null || pagerAdapter == null) {
            return;
        }
        filterBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Type 1 events start the free-coupon prompt request; other types are ignored. Delivered on
     * the sender's thread, so the request starts there.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void ReceiveMessage(EventMissionNumBean giftBean) {
        try {
            if (giftBean != null) {
                if (giftBean.getType() == 1)  //获取到赠送的几次免费消息
                {
                    loadFreeCouponPrompt();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 刷新按钮文本
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void ReceiveMessage2(EventisVideoCouponNUMChange giftBean) {
        try {
            if (giftBean != null && !TextUtils.isEmpty(giftBean.getMsg())) {
                if (!TextUtils.equals(giftBean.getMsg(), "0")) {
                    setItemText(matchButton, R.string.random_match, getString(R.string.random_free) + " x " + Integer.parseInt(giftBean.getMsg()));
                } else {
                    if (!TextUtils.isEmpty(missionCost)) {
                        setItemText(matchButton, R.string.random_match, missionCost);
                    } else {
                        setItemText(matchButton, R.string.random_match, "");
                        loadButtonConfig();  // 重新请求按钮配置以更新整个按钮
                    }

                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public FilterParams getFilter() {
        return filterBarController == null ? null : filterBarController.getFilter();
    }

    /**
     * Keeps the inherited visible flag in step with show and hide, then calls the matching
     * visibility hook.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            visible = false;
            onInvisible();
        } else {
            visible = true;
            markVisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Treats stopping as becoming invisible.
        onInvisible();
    }

    /**
     * Order matters: activityRef and initialized are set first, bindViews creates the views that
     * setupTabs uses, and EventBus registration happens after the tabs exist. The isRegistered
     * check avoids the error EventBus raises on a second register when the view is recreated,
     * because unregistering happens only in onDestroy.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityRef = new WeakReference<>(getActivity());
        initialized = true;
        bindViews(view);
        setupTabs();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // talneVia is fetched only for sex 1, the only case in which MatchPermissionListener
        // requires it.
        if (UserLoginInfo.getInstance().getSex() == 1)
        {
            loadMissionInfo();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registration belongs to the fragment instance, so it is released here rather than when
        // the view goes, together with the three button animators.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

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

    /**
     * Delivered on the main thread because it may change the pager; consumes a sid set through
     * setPendingSid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFindSelected(EvenFindSelected event) {
        selectPendingTab();
    }

    /**
     * Called when the filter dialog closes with changes; refreshes the page at the pager's current
     * index if it is a FindChildFragment.
     */
    @Override
    public void render() {
        if (viewPager == null || pagerAdapter == null || !isAdded()) {
            return;
        }
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof FindChildFragment) {
            ((FindChildFragment) fragment).refreshList();
        }
    }

    /**
     * Lets the newly selected page react: room lists handle a reselect, WaitFragment an empty
     * refresh and FindChildFragment its lazy load. The checks are separate ifs, so a fragment of
     * more than one of these types gets each call.
     */
    public void onTabChanged(int position) {
        this.currentPosition = position;
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof RoomListFragment) {
            ((RoomListFragment) fragment).onTabReselected();
        }
        if (fragment instanceof WaitFragment) {
            ((WaitFragment) fragment).onEmptyRefresh();
        }
        if (fragment instanceof FindChildFragment) {
            ((FindChildFragment) fragment).onLazyLoad();
        }
    }


}
