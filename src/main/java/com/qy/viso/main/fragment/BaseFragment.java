package com.qy.viso.main.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ui.BaseVisibleFragment;

/**
 * Base of the pages inside the main tabs. A page loads its data lazily (onLazyLoad) when it
 * becomes visible after its views exist, may show an empty view with a retry, and is told when
 * its tab hides it.
 */
public abstract class BaseFragment extends BaseVisibleFragment {

    @Override
    public void onVisible() {
        super.onVisible();
        if (initialized) {
            onLazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHidden();
        }
    }

    /**
     * Loads the page's data; called each time the page becomes visible once its views exist.
     * Pages guard against loading twice themselves.
     */
    public void onLazyLoad() {
    }

    /**
     * Called when the tab holding this page hides it.
     */
    public void onFragmentHidden() {
    }

    /**
     * @return the view shown when the page has no data, or null when the page has none
     */
    public View getEmptyView() {
        return null;
    }

    /**
     * Retry from the empty view: loads the page again.
     */
    public void onEmptyRefresh() {
        onLazyLoad();
    }

    /**
     * @return the view that scrolls the page's content
     */
    public View getScrollTarget() {
        return null;
    }

    /**
     * Brings the page's content back to its start.
     */
    public void scrollToTop() {
        View target = getScrollTarget();
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).scrollToPosition(0);
        } else if (target != null) {
            target.scrollTo(0, 0);
        }
    }
}
