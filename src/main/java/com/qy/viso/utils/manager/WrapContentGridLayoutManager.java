package com.qy.viso.utils.manager;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Grid (staggered) layout manager for lists whose data is replaced while a layout pass is
 * pending: RecyclerView then reports an inconsistency with an IndexOutOfBoundsException, which
 * is logged instead of ending the app; the next data change lays the list out again.
 */
public class WrapContentGridLayoutManager extends StaggeredGridLayoutManager {

    private static final String TAG = "WrapContentGridLM";

    public WrapContentGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "layout skipped after a data change: " + e);
        }
    }
}
