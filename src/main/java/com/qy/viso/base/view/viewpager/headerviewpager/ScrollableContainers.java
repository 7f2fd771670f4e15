package com.qy.viso.base.view.viewpager.headerviewpager;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * What HeaderViewPager asks of the page under its header: which view scrolls, and whether that
 * view is at its top (then a downward drag pulls the header back in).
 */
public class ScrollableContainers {

    public interface ScrollableContainer {
        /**
         * @return the view of the current page that scrolls vertically
         */
        View getScrollableView();
    }

    /**
     * A view counts as at the top when it cannot scroll up. A wrapper that does not scroll itself
     * (a refresh layout, a frame) is judged by the first scrolling view inside it.
     */
    public static boolean isTop(View view) {
        if (view == null) {
            return true;
        }
        View target = findScrollingView(view);
        return target == null || !target.canScrollVertically(-1);
    }

    private static View findScrollingView(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof NestedScrollView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollingView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
