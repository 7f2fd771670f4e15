package app.viewutil;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ScrollingView;
import androidx.viewpager.widget.ViewPager;

/**
 * View measurements and scrolling shared by the refresh content wrapper.
 */
public class ViewHelper {

    /**
     * @return the height the view wants at its layout width (or unbounded when it has none)
     */
    public static int measureHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int widthSpec = lp != null && lp.width > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * @return whether the view scrolls its content itself (lists, scroll views, web views,
     * pagers and nested-scrolling views)
     */
    public static boolean isScrollable(View view) {
        return view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView
                || view instanceof WebView || view instanceof NestedScrollingChild
                || view instanceof NestedScrollingParent || view instanceof ViewPager;
    }

    public static void scrollListBy(AbsListView listView, int y) {
        listView.scrollListBy(y);
    }
}
