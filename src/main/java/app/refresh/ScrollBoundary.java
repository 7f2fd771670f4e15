package app.refresh;

import android.view.View;

/**
 * Decides whether the refresh content may be pulled: down (to refresh) or up (to load more).
 */
public interface ScrollBoundary {
    boolean canPullDown(View content);

    boolean canPullUp(View content);
}
