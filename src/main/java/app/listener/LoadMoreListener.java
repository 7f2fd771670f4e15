package app.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * A callback listener to receive notifications whenever more data should be loaded.
 *
 */
public interface LoadMoreListener {
    /**
     * Called whenever more data should be loaded.
     *
     */
    void onLoadMore(RefreshLayout adapter);

}
