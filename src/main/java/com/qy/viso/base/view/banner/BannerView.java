/*
 * Holds a ViewPager and a row of dots inside a FrameLayout. setDataList copies the items, installs
 * a fresh adapter whose pages the factory builds, and rebuilds one dot per item. Autoplay is a
 * Runnable on the main-thread Handler that posts itself again: startPlay sets the playing flag and
 * schedules it, and each run advances one page and reschedules. Attaching to or detaching from the
 * window restarts or cancels the pending run while the flag stays set. The page listener keeps the
 * dots in step with both autoplay and swipes. setBannerFactory must come before setDataList,
 * because the adapter reports no pages without a factory.
 */
package com.qy.viso.base.view.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-playing banner: a pager whose pages are built by a BannerViewFactory from the data list,
 * with a row of dots at the bottom. Once started it turns to the next page every few seconds,
 * wrapping after the last, while it is attached and has more than one page.
 */
public class BannerView extends FrameLayout {

    public interface BannerViewFactory<T> {
        View create(T data, int position, ViewGroup container);
    }

    /**
     * Delay in ms between automatic page turns.
     */
    private static final long PLAY_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<Object> dataList = new ArrayList<>();
    /**
     * Main-looper handler, so page turns run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerViewFactory factory;
    /**
     * Set by startPlay and not cleared anywhere here. It survives detach, so re-attaching resumes
     * play.
     */
    private boolean playing;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Exits without rescheduling when play is off or there are fewer than two pages, which
            // ends the loop.
            if (!playing || dataList.size() < 2) {
                return;
            }
            // Wraps with modulo: with 4 pages, from page 3 the next is (3 + 1) % 4 = 0, scrolled
            // with animation.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dataList.size(), true);
            // Reposting itself keeps the loop going; each run schedules exactly one next run.
            handler.postDelayed(this, PLAY_INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(6);
        addView(indicator, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setBannerFactory(BannerViewFactory factory) {
        this.factory = factory;
    }

    public void setViewFactory(BannerViewFactory factory) {
        setBannerFactory(factory);
    }

    /**
     * Sets the size of the pager inside the banner, in pixels (or MATCH_PARENT / WRAP_CONTENT).
     */
    public void setViewPagerLayoutParams(int width, int height) {
        // Reuses the pager's existing FrameLayout params from the constructor, so only the size
        // changes and the rest of the params stay.
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        lp.width = width;
        lp.height = height;
        viewPager.setLayoutParams(lp);
    }

    /**
     * Replaces the pages; the factory must be set first. Shows the first page.
     */
    public void setDataList(List list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        // A new adapter makes the pager rebuild every page from the new list instead of keeping
        // views from the old one.
        viewPager.setAdapter(new BannerAdapter());
        indicator.removeAllViews();
        // A single page or an empty list gets no dots.
        if (dataList.size() > 1) {
            for (int i = 0; i < dataList.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
                dotParams.leftMargin = dotParams.rightMargin = dp(3);
                indicator.addView(dot, dotParams);
            }
        }
        // Highlights the first dot to match the pager's start; with no dots the call does nothing.
        updateIndicator(0);
    }

    public void start() {
        startPlay();
    }

    public void startPlay() {
        // Removing first keeps at most one pending run, so repeated start calls do not speed up
        // play.
        handler.removeCallbacks(playTask);
        playing = true;
        // When not attached, only the flag is set, and onAttachedToWindow schedules the first
        // turn.
        if (isAttachedToWindow()) {
            handler.postDelayed(playTask, PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the full interval after attaching and clears any run still pending.
        if (playing) {
            handler.removeCallbacks(playTask);
            handler.postDelayed(playTask, PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer without forgetting that the banner plays, so a re-attach resumes it.
        handler.removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Each dot gets a fresh oval: white for the selected page and half-transparent white
            // for the others.
            dot.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // Converts dp to px, rounded: 6 dp at density 2.75 is 16.5, which rounds to 17.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With no factory the pager shows no pages, so instantiateItem is never reached with a
            // null factory.
            return factory == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            // The factory only builds the view. Adding it to the container and returning it as the
            // page key happen here, and isViewFromObject relies on that key being the view.
            View view = factory.create(dataList.get(position), position, container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, so discarding a page removes that view from the
            // pager.
            container.removeView((View) object);
        }
    }
}
