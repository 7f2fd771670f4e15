// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.RefreshState):
// the states a SmartRefreshLayout passes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    Refreshing,
    PullUpToLoad,
    Loading;

    public boolean isOpening() {
        return this == Refreshing || this == Loading;
    }
}
