package com.qy.viso.main.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Calls lazyInit once, the first time the view exists while the fragment is visible to the user.
 * onVisibleChanged reports later visibility changes.
 */
public class LazyLoadFragment extends Fragment {

    /**
     * 第一次加载
     */
    private boolean firstLoad;

    /**
     * 当前可视状态
     */
    private boolean visibleNotified;

    /**
     * Whether the recorded view (the current one) is passed on to the superclass.
     */
    private boolean cacheView;

    private View cachedView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state is reset on both create and destroy, so a reused instance starts fresh.
        reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reset();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cachedView = null;
    }

    private void reset() {
        firstLoad = true;
        visibleNotified = false;
        cachedView = null;
        cacheView = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each new view is recorded. cachedView is cleared in onDestroyView, so a recreated
        // view gets this visibility check again.
        if (cachedView == null) {
            cachedView = view;

            if (getUserVisibleHint()) {
                if (firstLoad) {
                    lazyInit();
                    firstLoad = false;
                }
                onVisibleChanged(true);
                visibleNotified = true;
            }
        }

        // cacheView is always true after reset, so the superclass gets the recorded view.
        super.onViewCreated(cacheView ? cachedView : view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hint that arrives before the view exists is ignored here. onViewCreated handles it
        // instead.
        if (cachedView == null) return;

        if (firstLoad && isVisibleToUser) {
            lazyInit();
            firstLoad = false;
        }

        if (isVisibleToUser) {
            visibleNotified = true;
            onVisibleChanged(true);
        } else {
            // Hidden is reported only after a visible report, so callbacks always come in pairs.
            if (visibleNotified) {
                visibleNotified = false;
                onVisibleChanged(false);
            }
        }
    }

    protected void onVisibleChanged(boolean visible) {

    }

    protected void lazyInit() {

    }
}
