/*
 * Discovery screen with four fixed tabs (trending "all", discover, nearby and newer) shown in a
 * pager, plus a back button, a search entry that opens FindUserActivity, and a "con" entry that
 * starts the mission-apply flow. onCreate calls initViews, which sizes the status-bar spacer and
 * builds the tabs through initTabs. For users whose sex is 1, initViews also requests a pay
 * config, and PayConfigCallback fills freeTextView from it. A tab tap moves the pager, restyles
 * the titles and calls selectTab so the chosen fragment loads. Reaching the nearby page as a sex-1
 * user also triggers a location update.
 */
package com.qy.viso.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.viewpager.MainViewPager;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.pay.CountryTab;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.adapter.GenderTabPagerAdapter;
import com.qy.viso.mission.activity.MissionApplyActivity;
import com.qy.viso.utils.sliding.SlidingTabLayout;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chat.JumpRouter;
import app.home2.FindChildFragment;
import app.home2.WaitFragment;
import com.gyf.immersionbar.ImmersionBar;
import app.util.AppUtils;
import app.util.StoragePaths;

public class HomeFindActivity extends BaseActivity {

    SlidingTabLayout tabLayout;
    MainViewPager viewPager;
    /**
     * Package-private because PayConfigCallback writes to it directly.
     */
    TextView freeTextView;

    private List tabTitles;
    /**
     * Nothing shown changes this from 0, so the screen opens on the trending tab.
     */
    private int initialTabIndex = 0;
    /**
     * Stays -1 until initTabs sets it. After that, selectTab updates it on every tab tap.
     */
    private int selectedTabIndex = -1;
    private GenderTabPagerAdapter pagerAdapter;
    private View statusBarView;

    /**
     * 提交任务申请，成功后跳转到申请页面
     */
    private void applyForMission() {
        HashMap params = AppUtils.getCommonParams();
        params.put("type", "4");
        // Opens MissionApplyActivity only if the server accepts this request; HomeFindActivity
        // calls it once camera and audio permissions are granted.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/ask"), new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Unlike the other handlers here, this one calls super.onFailure before showing
                // the toast.
                super.onFailure(error);
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse data) {
                // Three outcomes: 1 opens MissionApplyActivity, -10008 shows the insufficient-coin
                // dialog instead of a toast, and any other code shows the server's message.
                if (data.getResult() == 1) {
                    // 直接跳转到新的界面
                    Intent intent = new Intent(HomeFindActivity.this, MissionApplyActivity.class);
                    // The "talnevia" extra is added only when svgaSuffix is non-empty, so the
                    // receiving screen has to cope with it being absent.
                    if (!TextUtils.isEmpty(StoragePaths.svgaSuffix)) {
                        intent.putExtra("talnevia", StoragePaths.svgaSuffix);
                    }
                    HomeFindActivity.this.startActivity(intent);
                } else if(data.getResult()==-10008) {
                    JumpRouter.showInsufficientCoinDialog();
                }else{
                    AppUtils.showToast(data.getMsg());
                }
            }
        });
    }

    private void initTabs() {
        // 初始化数据
        List<CountryTab> tabData = new ArrayList<>();
        CountryTab tab = new CountryTab();
        tab.setName(getString(R.string.find_trending));
        tab.setSid("all");
        tabData.add(tab);


        tab = new CountryTab();
        tab.setName(getString(R.string.find));
        tab.setSid("discover");
        tabData.add(tab);

        tab = new CountryTab();
        tab.setName(getString(R.string.find_nearby));
        tab.setSid("nearby");
        tabData.add(tab);

        tab = new CountryTab();
        tab.setName(getString(R.string.find_new));
        tab.setSid("newer");
        tabData.add(tab);

        for (int i = 0; i < tabData.size(); i++) {
            tabTitles.add(tabData.get(i).getName());
        }
        // The page count comes from tabTitles, which holds one title per entry of tabData, so both
        // sizes are 4.
        pagerAdapter = new GenderTabPagerAdapter(getSupportFragmentManager(), tabTitles.size(), tabData);
        viewPager.setAdapter(pagerAdapter);
        // The titles array is built from tabTitles in the same order, so tab i labels page i.
        tabLayout.setViewPager(viewPager, (String[]) tabTitles.toArray(new String[tabTitles.size()]));
        // This listener fires for swipes as well as taps. The range check keeps tabData.get within
        // bounds before the nearby-tab location check runs.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < 0 || position >= tabData.size()) {
                    return;
                }
                if ("nearby".equals(tabData.get(position).getSid()) && UserLoginInfo.getInstance().getSex() == 1) {
                    UserLoginInfo.getInstance().getUpdateLocationHelper().updateLocation(false, HomeFindActivity.this);
                }
            }
        });
        tabLayout.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
                // Moving the pager also fires the onPageSelected listener above whenever the page
                // actually changes, so tapping nearby triggers the location check through it.
                viewPager.setCurrentItem(position);
                // 变换tab的大小和样式
                if (tabTitles != null && tabTitles.size() > 0) {
                    for (int i = 0; i < tabTitles.size(); i++) {
                        TextView tv = tabLayout.getTitleView(i);
                        if (tv != null) {
                            // The selected title gets 22sp with tab_selected, and every other
                            // title gets 16sp with tab_unselected.
                            if (i == position) {
                                tv.setTextSize(22);
                                tv.setTextAppearance(R.style.tab_selected);
                            } else {
                                tv.setTextSize(16);
                                tv.setTextAppearance(R.style.tab_unselected);
                            }
                        }
                    }
                    // selectTab runs only from tab taps; the page-change listener does not call
                    // it.
                    selectTab(position);
                }
            }
        });
        // The starting state is set directly rather than through onTabSelect. As a result,
        // selectTab is not called for the first tab, and only its title size changes, with no
        // style change.
        this.selectedTabIndex = initialTabIndex;
        viewPager.setCurrentItem(initialTabIndex);
        // setCurrentItem to the page already showing fires no onPageSelected, so the nearby check
        // is repeated here for the starting tab. With a starting index of 0 (trending), this
        // condition is false.
        if (initialTabIndex >= 0 && initialTabIndex < tabData.size()
                && "nearby".equals(tabData.get(initialTabIndex).getSid())
                && UserLoginInfo.getInstance().getSex() == 1) {
            UserLoginInfo.getInstance().getUpdateLocationHelper().updateLocation(false, this);
        }
        // getTitleView may return null, so the size is set only when a view exists.
        if (tabLayout.getTitleView(initialTabIndex) != null) {
            tabLayout.getTitleView(initialTabIndex).setTextSize(22);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_find);
        initViews();
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
    }

    /**
     * 选中指定的tab
     */
    public void selectTab(int index) {
        selectedTabIndex = index;
        // Pages other than 0 are cast to FindChildFragment and lazily loaded after a null check.
        // On page 0, sex 2 gets a FindChildFragment lazy load, while any other value casts to
        // WaitFragment and calls onEmptyRefresh. The page-0 branch has no null check.
        if (index != 0) {
            FindChildFragment target = (FindChildFragment) pagerAdapter.getItem(index);
            if (target != null) {
                target.onLazyLoad();
            }
        } else {
            if (UserLoginInfo.getInstance().getSex() == 2) {
                FindChildFragment target = (FindChildFragment) pagerAdapter.getItem(index);
                target.onLazyLoad();
            } else {
                WaitFragment target = (WaitFragment) pagerAdapter.getItem(index);
                target.onEmptyRefresh();
            }

        }
    }

    public void initViews() {
        // Created before initTabs runs, because initTabs appends the titles to this list.
        tabTitles = new ArrayList<>();
        tabLayout = (SlidingTabLayout) findViewById(R.id.tablayout);
        viewPager = (MainViewPager) findViewById(R.id.fragment_find_viewpager);
        findViewById(R.id.top_back_img).setOnClickListener(new View.OnClickListener() { // 用来处理后退事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusBarView = findViewById(R.id.view);
        freeTextView = findViewById(R.id.tv_free);

        // The cast assumes the spacer's parent is a ConstraintLayout. Setting its height to the
        // device status-bar height pushes the content below the status bar.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBarView.getLayoutParams();
        layoutParams.height = ScreenUtil.getStatusBarHeight(this);
        statusBarView.setLayoutParams(layoutParams);

        initTabs();
        findViewById(R.id.home_top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeFindActivity.this, FindUserActivity.class);
                startActivity(intent);
            }
        });
        // The pay config is fetched only for sex 1, so for everyone else freeTextView keeps its
        // layout state.
        if (UserLoginInfo.getInstance().getSex() == 1) {
            loadPayConfig();
        }
        findViewById(R.id.con).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sex-1 users must grant camera and record-audio permissions (request code 200)
                // before the server request in applyForMission. Everyone else opens
                // MissionApplyActivity directly.
                if (UserLoginInfo.getInstance().getSex() == 1) {
                    new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                        // 需要的权限全部通过
                        @Override
                        public void onSucceed(int requestCode, List grantedPermissions) {
                            // The sex value is checked again inside the callback, and the else
                            // branch opens the apply screen without a server request.
                            if (UserLoginInfo.getInstance().getSex() == 1) {
                                applyForMission();
                            } else {
                                Intent intent = new Intent(HomeFindActivity.this, MissionApplyActivity.class);
                                startActivity(intent);
                            }
                        }

                        // 权限申请失败
                        @Override
                        public void onFailed(int requestCode, List deniedPermissions) {
                            // 用AndPermission默认Dialog提示用户开启权限。
                            AndPermission.defaultSettingDialog(HomeFindActivity.this).show();
                        }
                    }).checkPermission(HomeFindActivity.this, 200, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
                } else {
                    Intent intent = new Intent(HomeFindActivity.this, MissionApplyActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    private void loadPayConfig() {
        HashMap params = AppUtils.getCommonParams();
        // The callback keeps a reference to this activity so it can update freeTextView when the
        // response arrives.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/initCfg"),
                new RequestParams(params), new PayConfigCallback(this,PayProportionResponse.class));
    }
}
