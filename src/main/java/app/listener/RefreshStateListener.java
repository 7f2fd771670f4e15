package app.listener;

import com.scwang.smartrefresh.layout.constant.RefreshState;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * An event listener to receive notifications when the refresh state changes.
 *
 */

public interface RefreshStateListener {

    /**
     * Called when RefreshState changed
     *
     * @param oldState the previous state
     * @param newState the refresh state
     */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

}
