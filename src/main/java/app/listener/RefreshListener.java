package app.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A callback listener to receive notifications whenever a view has been refresh.
 *
 */
public interface RefreshListener extends OnRefreshListener {
    /**
     * Called whenever a view has been refresh.
     *
     */
    void onRefresh(RefreshLayout adapter);

}
