/*
 * Vertical, non-reversed LinearLayoutManager that replaces the default smooth scroll with a
 * LinearSmoothScroller. This scroller aligns the target's top edge with the top of the list.
 */
package com.qy.viso.base.view.areacode;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list manager whose smoothScrollToPosition brings the target item to the top of the
 * list (the section header of a chosen letter), not just into view.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each call; startSmoothScroll stops any scroll that is already
        // running.
        RecyclerView.SmoothScroller scroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {
        TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The direction comes from the enclosing manager, which lets the scroller head toward
            // a target that is not yet laid out.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // SNAP_TO_START aligns the target's top with the top of the list instead of with the
            // nearest edge.
            return SNAP_TO_START;
        }
    }
}
