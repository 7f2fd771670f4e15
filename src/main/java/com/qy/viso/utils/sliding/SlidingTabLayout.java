/*
 * Holds a horizontal LinearLayout of TextView tabs inside a HorizontalScrollView. setViewPager
 * builds the tabs and registers a page listener: while a page is scrolled it records the position
 * and offset, and when a page is selected it calls setCurrentTab. onDraw uses currentTab and
 * pageOffset to place the indicator, sliding it toward the next tab during a swipe. A tap goes to
 * onTabClicked, which moves the pager itself only when no listener is set; otherwise the listener
 * must move it. Calling setViewPager again replaces the tabs and detaches the previous pager's
 * listener.
 */
package com.qy.viso.utils.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable strip of tab titles bound to a ViewPager: one TextView per title, a line under the
 * selected tab that follows the pager, and taps reported to an OnTabSelectListener (a tap on the
 * selected tab is a reselect). Without a listener a tap just moves the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Taps on the tabs. */
    public interface OnTabSelectListener {
        /**
         * Called for a tap on a tab other than currentTab; with a listener set the strip does not
         * move the pager, so this callback has to.
         */
        void onTabSelect(int position);

        /**
         * Called for a tap on the tab that is already current.
         */
        void onTabReselect(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indicator thickness of 3dp in pixels, also used as each tab's bottom padding so the text
     * sits above the line.
     */
    private final int indicatorHeight;
    /**
     * 12dp of horizontal padding per tab; onDraw insets the indicator by the same amount at both
     * ends, so the line spans the text area.
     */
    private final int tabPadding;
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    /**
     * During a swipe, currentTab is the left page and pageOffset is the fraction from 0 to 1
     * toward the next page.
     */
    private int currentTab;
    private float pageOffset;
    /**
     * Kept so that a later setViewPager can remove it from the old pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the container stretch to the full width when the tabs together are narrower than
        // the strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this line the indicator would never be
        // drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = Math.round(3 * density);
        tabPadding = Math.round(12 * density);
        indicatorPaint.setColor(0xFFFF5A7A);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds one tab per title and follows the pager from now on. */
    public void setViewPager(ViewPager pager, String[] titles) {
        // Detaching here stops the previous pager from still driving this strip.
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = pager;
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(tabPadding, 0, tabPadding, indicatorHeight);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: in a swipe from page 2 to page 3, position stays 2 while positionOffset
                // rises from 0 to 1.
                currentTab = position;
                pageOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        // Syncs the selection to the pager's page before any scroll event arrives.
        setCurrentTab(pager.getCurrentItem());
    }

    private void onTabClicked(int position) {
        if (listener == null) {
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
            return;
        }
        // currentTab may already have been changed by onPageScrolled during a swipe, so a tap in
        // mid-swipe is judged against that value.
        if (position == currentTab) {
            listener.onTabReselect(position);
        } else {
            listener.onTabSelect(position);
        }
    }

    /** Marks the tab as selected, scrolls it into view and moves the line under it. */
    public void setCurrentTab(int position) {
        currentTab = position;
        pageOffset = 0;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        // getChildAt returns null for an out-of-range index, so a bad position only clears every
        // selection and skips the scroll.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: with tab left 400, tab width 100 and strip width 300, this gives
            // 400 - 100 = 300; tabs near the start clamp to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    /** The title view of a tab, or null past the last tab. */
    public TextView getTitleView(int position) {
        View tab = tabsContainer.getChildAt(position);
        // Past the last tab getChildAt returns null, which fails instanceof and so yields null.
        return tab instanceof TextView ? (TextView) tab : null;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        // Example: tab 0 spans 0 to 100 and tab 1 spans 100 to 250; at offset 0.5 the line runs
        // from 50 to 175 before the padding inset.
        if (next != null && pageOffset > 0) {
            left += (next.getLeft() - left) * pageOffset;
            right += (next.getRight() - right) * pageOffset;
        }
        // The line fills the bottom indicatorHeight pixels of the strip, under each tab's bottom
        // padding.
        int bottom = getHeight();
        canvas.drawRect(left + tabPadding, bottom - indicatorHeight, right - tabPadding, bottom, indicatorPaint);
    }
}
