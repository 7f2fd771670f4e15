/*
 * Shows the user's detail records in a ViewPager of four AllDetailChildFragment pages under a
 * MagicIndicator tab strip. initTabs, run from onCreate, fills pageTitles and pageFragments side
 * by side. TabPagerAdapter reads the fragments and the navigator built in bindIndicator reads the
 * titles, both by position, so the two lists must keep the same length and order. Pager and tabs
 * stay in step both ways: a title tap sets the pager's page, and every pager event is forwarded to
 * the indicator.
 */
package com.qy.viso.me.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chat.moko.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.me.fragment.AllDetailChildFragment;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.SentinelValues;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class AllDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Titles by tab position. Created with the activity and only ever appended to in initTabs.
     */
    private List pageTitles = new ArrayList();
    private List pageFragments;

    /**
     * Must run once per instance: pageTitles keeps whatever earlier calls appended, while
     * pageFragments starts empty here, and the two lists have to line up.
     */
    public void initTabs() {
        TextView titleView = findViewById(R.id.top_title);
        titleView.setText(AppUtils.getString(R.string.detail));
        findViewById(R.id.top_back).setOnClickListener(this);

        pageFragments = new ArrayList();
        pageTitles.add(AppUtils.getString(R.string.all));
        pageTitles.add(AppUtils.getString(R.string.obtain));
        pageTitles.add(AppUtils.getString(R.string.consume));
        // Every page is the same fragment class, told which records to list by the key passed to
        // newInstance.
        pageFragments.add(AllDetailChildFragment.newInstance("all"));
        pageFragments.add(AllDetailChildFragment.newInstance("get"));
        pageFragments.add(AllDetailChildFragment.newInstance("cost"));

        // The fourth tab depends on the user's sex value: 1 gives a pay tab with key "pay", and
        // any other value gives an income tab with key "cash".
        if (UserLoginInfo.getInstance().getSex() == 1) {
            pageTitles.add(AppUtils.getString(R.string.pay));
            pageFragments.add(AllDetailChildFragment.newInstance("pay"));
        } else {
            pageTitles.add(AppUtils.getString(R.string.income));
            pageFragments.add(AllDetailChildFragment.newInstance("cash"));
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_all_detail_content_viewpager);
        viewPager.setAdapter(new TabPagerAdapter(this.getSupportFragmentManager()));
        // Starts the indicator on tab 0, the page the pager shows first.
        bindIndicator(viewPager, (MagicIndicator) findViewById(R.id.activity_all_detail_title_layout), 0);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch(vId) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * Serves pages straight from pageFragments, so position n is the fragment added at index n in
     * initTabs.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) pageFragments.get(position);
        }

        /**
         * Left empty, so the base class's detach of a page scrolled out of range never happens and
         * every page fragment stays attached once created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) pageTitles.get(position);
        }
    }

    /**
     * p is the tab the indicator shows as selected at start; it does not move the pager.
     */
    private void bindIndicator(final ViewPager viewPager, final MagicIndicator magicIndicator, int p) {
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pageTitles == null ? 0 : pageTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText((CharSequence) pageTitles.get(index));
                titleView.setTextSize(13);
                // Each title gets an equal share of SentinelValues.unsetD, truncated to int: with
                // four tabs, a quarter each.
                titleView.setWidth( (int)(SentinelValues.unsetD / pageTitles.size()) );
                titleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                titleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                // A title tap only moves the pager; the pager listener below then updates the
                // indicator.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 20dp width set below instead of the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dip2px(3));
                indicator.setLineWidth(ScreenUtil.dip2px(20.0f));
                // 1.5dp is half the 3dp line height, so both ends of the line are fully rounded.
                indicator.setRoundRadius(ScreenUtil.dip2px(1.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.indicator_line_color));
                return indicator;
            }
        });

        magicIndicator.setNavigator(navigator);
        // Forwards every pager event so the indicator follows swipes as well as title taps.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });

        // The pager reports no selection for the page it starts on, so the indicator is set
        // directly.
        magicIndicator.onPageSelected(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initTabs, which looks up its views.
        setContentView(R.layout.activity_all_detail);

        initTabs();
    }
}
