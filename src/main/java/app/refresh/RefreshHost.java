package app.refresh;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * The refresh layout side that the content wrapper works with.
 */
public interface RefreshHost {
    RefreshLayout getRefreshLayout();
}
