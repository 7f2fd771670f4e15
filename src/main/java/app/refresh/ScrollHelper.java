/*
 * Static shortcuts that call autoRefresh on a SmartRefreshLayout with the same 270, 1f and false
 * arguments; only the first argument differs, 200 versus 0.
 */
package app.refresh;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract class ScrollHelper {

    public static void scrollToOffset200(SmartRefreshLayout smartRefreshLayout) {
        smartRefreshLayout.autoRefresh(200, 270, 1f, false);
    }

    public static void scrollToTop(SmartRefreshLayout smartRefreshLayout) {
        smartRefreshLayout.autoRefresh(0, 270, 1f, false);
    }
}
