// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a frame
// around one scrolling content view. Pulling the content down from its top (past a trigger distance)
// starts a refresh and calls the OnRefreshListener; scrolling or pulling past its end starts a
// load-more and calls the OnLoadMoreListener. The caller ends each with finishRefresh/finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, no header or footer view is added or drawn here: only the first child is
 * moved, by its translation.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int FINISH_DURATION = 250;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger distance is a fixed 70 dp here, while the library takes it from the header's
        // height.
        triggerDistance = (int) (70 * context.getResources().getDisplayMetrics().density);
    }

    /** The content view is the first child; scrolling it to its end triggers a load-more. */
    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchContent();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        watchContent();
    }

    private void watchContent() {
        View content = content();
        if (content == null) {
            return;
        }
        content.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!v.canScrollVertically(1)) {
                    startLoadMore();
                }
            }
        });
    }

    private boolean canPullDown(View content) {
        return enableRefresh && state == RefreshState.None && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp(View content) {
        return enableLoadMore && !noMoreData && state == RefreshState.None && content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View content = content();
                if ((dy > touchSlop && canPullDown(content)) || (dy < -touchSlop && canPullUp(content))) {
                    dragging = true;
                    state = dy > 0 ? RefreshState.PullDownToRefresh : RefreshState.PullUpToLoad;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (!dragging || content == null) {
            return super.onTouchEvent(ev);
        }
        float offset = (ev.getY() - downY) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (state == RefreshState.PullDownToRefresh) {
                    content.setTranslationY(Math.max(0, offset));
                } else {
                    content.setTranslationY(Math.min(0, offset));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= triggerDistance;
                RefreshState pulled = state;
                state = RefreshState.None;
                if (released && pulled == RefreshState.PullDownToRefresh) {
                    startRefresh(true);
                } else if (released && pulled == RefreshState.PullUpToLoad) {
                    startLoadMore();
                } else {
                    content.animate().translationY(0).setDuration(FINISH_DURATION).start();
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(boolean notify) {
        state = RefreshState.Refreshing;
        View content = content();
        if (content != null) {
            content.animate().translationY(triggerDistance).setDuration(FINISH_DURATION).start();
        }
        if (notify && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (!enableLoadMore || noMoreData || state != RefreshState.None || loadMoreListener == null) {
            return;
        }
        state = RefreshState.Loading;
        loadMoreListener.onLoadMore(this);
    }

    private void settle() {
        state = RefreshState.None;
        View content = content();
        if (content != null) {
            content.animate().translationY(0).setDuration(FINISH_DURATION).start();
        }
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    @Override
    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /** Ends a refresh; the result only matters to a header that shows it, which this has none of. */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            settle();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading || state == RefreshState.PullUpToLoad) {
            settle();
        }
        return this;
    }

    /** Ends a load-more and stops further ones until resetNoMoreData. */
    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        noMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        return this;
    }

    /**
     * Starts a refresh after {@code delayed} ms, as if the user had pulled: the content slides down
     * over {@code duration} ms and, unless {@code animationOnly}, the OnRefreshListener is called.
     */
    @Override
    public boolean autoRefresh(int delayed, final int duration, float dragRate, final boolean animationOnly) {
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        state = RefreshState.PullDownToRefresh;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                View content = content();
                if (content != null) {
                    content.animate().translationY(triggerDistance).setDuration(duration).start();
                }
                state = RefreshState.Refreshing;
                if (!animationOnly && refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        }, delayed);
        return true;
    }
}
