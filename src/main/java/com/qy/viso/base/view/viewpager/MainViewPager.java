package com.qy.viso.base.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of a screen's top tabs. Switching tabs from the tab bar jumps straight to the page (no
 * slide through the pages between), while swiping still moves page by page.
 */
public class MainViewPager extends ViewPager {

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, Math.abs(item - getCurrentItem()) <= 1);
    }
}
