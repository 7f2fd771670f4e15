/*
 * Hosts the home tab: a header-scrolling ViewPager of child pages with a tab indicator, plus
 * search and other top buttons. onViewCreated wires the buttons, then initViewPager, which adds
 * one untitled FeedFragment page when no tabs are configured, sets the pager adapter and keeps
 * HeaderViewPager's scroll target on the selected page's fragment. Page changes and title clicks
 * end in selectTab, which logs an analytics event and records currentPosition only when the
 * position actually changes. Visibility is reported through the inherited visible flag with
 * markVisible and onInvisible.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.chat.moko.R;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.base.view.viewpager.headerviewpager.BaseHeaderFragment;
import com.qy.viso.base.view.viewpager.headerviewpager.HeaderViewPager;
import com.qy.viso.find.activity.FindUserActivity;
import com.qy.viso.main.fragment.ActionFragment;
import com.qy.viso.utils.protocols.TabItemModel;

import app.analytics.AnalyticsEvents;
import app.cards.TabPagerAdapter;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleBoldNormalTransitionPagerTitleView;

public class HomeTabFragment extends ActionFragment implements View.OnClickListener {

    private WeakReference<Activity> activityRef;

    private HeaderViewPager headerViewPager;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Starts at -1 so the first selectTab(0) always runs.
     */
    private int currentPosition = -1;
    /**
     * Parallel to fragments: title i belongs to fragment i, and both lists must keep the same
     * length for the pager and indicator.
     */
    List<TabItemModel> tabItems = new ArrayList<>();
    /** 子页面 */
    private List<BaseHeaderFragment> fragments = new ArrayList<>();
    private boolean initialized2 = false;

    private void initViewPager(View view) {
        // With no configured tabs, one tab with an empty title and a FeedFragment page is created,
        // so fragments.get(0) below has an item.
        if (tabItems.isEmpty()) {
            TabItemModel tabItemModel = new TabItemModel();
            tabItemModel.setTabTitle("");
            tabItems.add(tabItemModel);
            fragments.add(FeedFragment.newInstance(1));
        }

        viewPager = (ViewPager) view.findViewById(R.id.fragment_find_viewpager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabItems, fragments);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager raises limits below 1 to 1, so one neighbouring page on each side is still
        // kept.
        viewPager.setOffscreenPageLimit(0);

        headerViewPager = (HeaderViewPager) view.findViewById(R.id.fragment_find_parent);
        // The header pager must scroll page 0's view before any page change is reported.
        headerViewPager.setCurrentScrollableContainer(fragments.get(0));
        // Keeps the header pager scrolling whichever child fragment is now selected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                headerViewPager.setCurrentScrollableContainer(fragments.get(position));
            }
        });
        viewPager.setCurrentItem(0);

        magicIndicator = (MagicIndicator) view.findViewById(R.id.home_top_title_layout);
        initMagicIndicator(viewPager, magicIndicator, 0);

        // A second listener sends every selection through selectTab, so swipes are logged as well.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i_s) {
            }

            @Override
            public void onPageScrolled(int j_i, float f_f, int j2_i) {
            }

            @Override
            public void onPageSelected(int pos) {
                selectTab(pos);
            }
        });

    }

    /**
     * All three top buttons share this fragment's onClick.
     */
    private void initTopButtons(View view) {
        View filterButton = view.findViewById(R.id.home_top_filter);
        View searchButton = view.findViewById(R.id.home_top_search);
        filterButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        view.findViewById(R.id.home_top_pai).setOnClickListener(this);
    }

    public HomeTabFragment() {
    }

    public static HomeTabFragment newInstance() {
        Bundle args = new Bundle();
        HomeTabFragment f = new HomeTabFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void render() {
    }

    /**
     * For example, with currentPosition -1, selectTab(0) logs "0", moves the pager to page 0 and
     * stores 0; a second selectTab(0) does nothing. When reached from onPageSelected, the pager is
     * already on pos, so setCurrentItem only repeats it.
     */
    public void selectTab(int pos) {
        if (this.viewPager != null && this.currentPosition != pos) {
            AnalyticsEvents.logLabelEvent("analy_find_page", pos + "");
            this.viewPager.setCurrentItem(pos);
            this.currentPosition = pos;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The inherited initialized flag is set before the buttons and pager are built, and
        // selectTab(0) runs last because it needs viewPager.
        super.onViewCreated(view, savedInstanceState);
        this.activityRef = new WeakReference(getActivity());
        this.initialized = true;

        this.initTopButtons(view);
        this.initViewPager(view);
        selectTab(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_feed, container, false);
    }

    /**
     * Keeps the inherited visible flag in step with show and hide, calling onInvisible when hidden
     * and markVisible when shown.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (isHidden) {
            this.visible=false;
            onInvisible();
        } else {
            this.visible=true;
            markVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping is treated as becoming invisible, even if the fragment was not hidden.
        this.onInvisible();
    }

    @Override
    public void onVisible() {
    }

    /**
     * The navigator's tab count follows tabItems, and defaultIndex only sets which title is
     * highlighted at first.
     */
    protected void initMagicIndicator(final ViewPager viewPager, MagicIndicator magicIndicator, final int defaultIndex) {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabItems == null ? 0 : tabItems.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                linePagerIndicator.setLineHeight(ScreenUtil.dip2px(3));
                linePagerIndicator.setLineWidth(ScreenUtil.dip2px(14));
                linePagerIndicator.setRoundRadius(ScreenUtil.dip2px(2));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // With a single tab the line is drawn transparent, so no underline is visible.
                if (getCount() == 1) {
                    linePagerIndicator.setColors(getResources().getColor(R.color.transparent));
                } else {
                    linePagerIndicator.setColors(getResources().getColor(R.color.indicator_line_color));
                }
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleBoldNormalTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleBoldNormalTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
                // The minimum scale is the ratio of 14dp to 19dp in pixels, about 0.74, so
                // unselected titles appear near 14 at the 19 text size.
                colorTransitionPagerTitleView.setMinScale((float) ScreenUtil.dip2px(14) / ScreenUtil.dip2px(19));
                colorTransitionPagerTitleView.setText(tabItems.get(index).getTabTitle());
                colorTransitionPagerTitleView.setTextSize(19);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving the pager triggers onPageSelected, which calls selectTab for
                        // logging and position tracking.
                        viewPager.setCurrentItem(index);
                    }
                });

                return colorTransitionPagerTitleView;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow pager scrolling; onPageSelected then highlights the
        // starting tab without waiting for a page change.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        magicIndicator.onPageSelected(defaultIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_top_filter:
                DoubleUtils.isFastDoubleClick();
                break;
            case R.id.home_top_search:
                // Search opens FindUserActivity from the activity held in activityRef.
                Intent intent = new Intent(activityRef.get(), FindUserActivity.class);
                activityRef.get().startActivity(intent);
                break;
            case R.id.home_top_pai:
                DoubleUtils.isFastDoubleClick();
                break;
        }
    }
}
