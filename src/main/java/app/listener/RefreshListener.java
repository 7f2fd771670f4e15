package app.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * A callback listener to receive notifications whenever a view has been refresh.
 *
 */
public interface RefreshListener {
    /**
     * Called whenever a view has been refresh.
     *
     */
    void onRefresh(RefreshLayout adapter);

}
