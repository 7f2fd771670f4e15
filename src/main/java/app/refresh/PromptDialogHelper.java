package app.refresh;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * The content of a refresh layout: the view it moves while pulling, the view that scrolls
 * inside it, and whether it may be pulled at the current touch.
 */
public interface PromptDialogHelper {
    View getView();

    View getScrollableView();

    /**
     * Moves the content (or the views with topId / bottomId, -1 for none) by offset pixels.
     */
    void moveOffset(int offset, int topId, int bottomId);

    boolean canPullDown();

    boolean canPullUp();

    /**
     * Wraps the content with the header and footer views (either may be null).
     */
    void setUp(RefreshHost host, View headerView, View footerView);

    void updateTouch(MotionEvent event);

    void setScrollBoundary(ScrollBoundary boundary);

    void setAllowNested(boolean enable);

    /**
     * @return a listener that scrolls the content as an animation of offset runs, or null when
     * the content cannot scroll that way
     */
    ValueAnimator.AnimatorUpdateListener getScrollUpdateListener(int offset);
}
