/*
 * Turns RecyclerView scroll callbacks into page events for a snapping list. Scroll deltas and
 * every state change are forwarded unchanged. When scrolling goes idle, the SnapHelper's snapped
 * view gives the page position, which is reported through onPageSelected only if it differs from
 * the stored one.
 */
package ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollPageListener extends RecyclerView.OnScrollListener {

    /**
     * Starts at 0, so settling on the first page at the start reports no selection.
     */
    private int currentPosition = 0;
    private OnPageChangeListener listener;
    private androidx.recyclerview.widget.SnapHelper snapHelper;

    public ScrollPageListener(androidx.recyclerview.widget.SnapHelper snapHelper, OnPageChangeListener listener) {
        this.snapHelper=snapHelper;
        this.listener=listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (listener != null) {
            listener.onPageScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // When no snap view is found, the position is taken to be 0.
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            int pos = layoutManager.getPosition(snapView);
            if (listener != null) {
                listener.onPageScrollStateChanged(recyclerView, newState);
                // For example, going idle on position 2 after position 0 stores 2 and calls
                // onPageSelected(2); going idle on 2 again calls nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && currentPosition != pos) {
                    currentPosition=pos;
                    listener.onPageSelected(pos);
                }
            }
        } else if (listener != null) {
            listener.onPageScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE&& currentPosition != 0) {
                currentPosition=0;
                listener.onPageSelected(0);
            }
        }
    }

    public static interface OnPageChangeListener {
        void onPageScrolled(RecyclerView recyclerView, int dx, int dy);

        void onPageScrollStateChanged(RecyclerView recyclerView, int newState);

        void onPageSelected(int position);

    }
}
