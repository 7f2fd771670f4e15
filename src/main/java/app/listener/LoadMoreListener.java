package app.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * A callback listener to receive notifications whenever more data should be loaded.
 *
 */
public interface LoadMoreListener extends OnLoadMoreListener {
    /**
     * Called whenever more data should be loaded.
     *
     */
    void onLoadMore(RefreshLayout adapter);

}
