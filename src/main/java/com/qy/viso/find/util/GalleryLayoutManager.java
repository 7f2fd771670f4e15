/*
 * Linear layout manager whose smooth scrolls end with the target item centred in the RecyclerView
 * rather than just brought into view. smoothScrollToPosition builds a new CenterSmoothScroller on
 * each call, and that scroller's calculateDtToFit supplies the centring offset in place of the
 * default edge alignment.
 */
package com.qy.viso.find.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryLayoutManager extends LinearLayoutManager {

    public GalleryLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public GalleryLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 让recyclerView居中
     */
    private static class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the box centre minus the view centre and ignores snapPreference. Example: box
         * 0..1080 and view 700..1000 give 540 - 850 = -310, which moves the item 310 pixels toward
         * the start. Both halves use integer division.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
            /**
             * 计算居中需要滚动的位移
             */
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return super.calculateSpeedPerPixel(displayMetrics);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        /**
         * 使用自定义的Scroller滚动，让目标item居中
         */
        RecyclerView.SmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);

    }
}
