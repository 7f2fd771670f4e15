/*
 * Hosts a two-page ViewPager for preparing a stream: page 0 holds PartyPrepareFragment and page 1
 * holds PrepareLiveFragment, and the titles list follows the same order. Callers go through start
 * or startWithTab, which turn a tab number into a page index passed as the "live-tab" extra, and
 * onCreate reads that extra back to open the page. A page listener keeps the screen on only while
 * page 1 shows, and onDestroy clears the flag. A MagicIndicator tab strip is built from titles and
 * bound to the pager but kept hidden, and a close button under the status bar finishes the
 * activity.
 */
package com.qy.viso.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.chat.moko.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.main.adapter.TabPagerAdapter;
import com.qy.viso.main.fragment.PartyPrepareFragment;
import com.qy.viso.main.fragment.PrepareLiveFragment;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import app.util.DensityUtil;

import app.ui.DisplayHelper;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class LiveAndPartyPrepareActivity extends BaseActivity {
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Page titles, read by the indicator adapter for its count and labels; filled in onCreate
     * before initIndicator runs.
     */
    private List<String> titles;

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setSkimOver(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Gives 0 while titles is unset, so the navigator builds no tabs instead of
                // failing.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // The same 3dp value sets both line height and corner radius, so the line is drawn
                // with rounded ends.
                double dp = 3.0;
                indicator.setLineHeight(DensityUtil.dpToPx(context, dp));
                indicator.setRoundRadius(DensityUtil.dpToPx(context, dp));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0F));

                indicator.setColors(Color.parseColor("#00c853"));


                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                // Text shows in the pale color, and the part under the moving clip shows in white.
                clipPagerTitleView.setText(titles.get(index));
                clipPagerTitleView.setTextColor(Color.parseColor("#f2c4c4"));
                clipPagerTitleView.setClipColor(Color.WHITE);
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to the same index.
                        viewPager.setCurrentItem(index);
                    }
                });

                return clipPagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The strip is hidden but still bound below, so it keeps following page changes.
        magicIndicator.setVisibility(View.GONE);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    public static void start(Context context) {
        startWithTab(context, 1);
    }

    /**
     * Maps a tab number to a page index: 2 gives page 1 (live), and any other value gives page 0
     * (party); for example start passes 1, which opens the party page.
     */
    public static void startWithTab(Context context, int tabIndex) {
        int el = 0;
        if (tabIndex == 2) el = 1;
        Intent starter = new Intent();
        starter.setClass(context, LiveAndPartyPrepareActivity.class);
        starter.putExtra("live-tab", el);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_and_party_prepare);
        // Falls back to page 0 (party) when the extra is missing.
        int tab = getIntent().getIntExtra("live-tab", 0);
        magicIndicator = findViewById(R.id.mag);
        viewPager = findViewById(R.id.viewpager);
        // Fragments and titles are added in matching order, so index 0 is party and index 1 is
        // live for the adapter, the indicator and the screen-on listener.
        List<Fragment> fragments = new ArrayList<>();
        titles = new ArrayList<>();
        fragments.add(new PartyPrepareFragment());
        fragments.add(new PrepareLiveFragment());
        titles.add(getResources().getString(R.string.party));
        titles.add(getResources().getString(R.string.live));
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // Runs after titles and the pager adapter exist, because the navigator reads titles and
        // ViewPagerHelper binds to viewPager.
        initIndicator();
        // Registered before setCurrentItem, so a move to page 1 at start passes through
        // onPageSelected and sets the screen-on flag.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //Keep screen on while on live page
                if (position == 0) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(tab);


        /* 关闭按钮 */
        closeButton = findViewById(R.id.close);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        // Puts the button 10dp below the status bar; for example a 72px status bar plus 10dp
        // converted to 30px gives 102px.
        params.topMargin = ScreenUtil.getStatusBarHeight(this) + DisplayHelper.getInstance().dpToPx(10.0F, this);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /* 关闭按钮 end */
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag that page 1 may have left set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private ImageView closeButton;
}
