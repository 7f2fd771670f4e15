/*
 * FrameLayout that builds a RecyclerView with CarouselLayoutManager, CarouselAdapter and
 * PagerSnapHelper to show a snapping, endlessly repeating row of HomeUserListBean.DataBean items
 * with timed auto-advance. setImageDataSource starts at list size × 50, the middle of a size × 100
 * window. wrapAroundPosition jumps back by one list length whenever the view drifts a full length
 * away from that point. The scroll listener keeps currentIndex (the list index) and
 * selectedPosition (the adapter position) of the centred item up to date and dims the other items
 * through setActive. It also cancels the Timer while the row is moving and restarts it when idle.
 * AutoScrollTask runs scrollToNext on the main thread at each tick; detaching stops the Timer and
 * attaching restarts it.
 */
package com.qy.viso.find.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.qy.viso.common.bean.HomeUserListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CarouselView extends FrameLayout {

    
    private RecyclerView recyclerView;
    private CarouselAdapter adapter;
    private CarouselLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    
    /**
     * Copied by setImageDataSource. Its size drives all the position arithmetic, and an empty list
     * makes most methods return early.
     */
    private List imageList = new ArrayList();
    private int currentIndex = 0;
    /**
     * Adapter position of the item last made active, or -1; scrollToNext advances from it.
     */
    private int selectedPosition = -1;
    
    private boolean autoScrollEnabled = true;
    /**
     * Milliseconds before the first auto-advance and between later ones.
     */
    private long autoScrollInterval = 5000;
    private Timer autoScrollTimer;
    /**
     * Package-private so AutoScrollTask can post onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    
    private int itemWidth = 158;
    private int itemHeight = 158;
    
    public interface ViewDelegate {
    }
    
    public interface CarouselDelegate {
    }
    
    public CarouselView(Context context) {
        super(context);
        init();
    }
    
    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    

    
    private int getCentralIndexPathItem() {
        if (imageList.isEmpty()) return 0;
        // A multiple of the size, so it maps to index 0; 4 items give 200.
        return imageList.size() * 50;
    }
    
    private int getTotalItems() {
        if (imageList.isEmpty()) return 0;
        // Upper bound used by scrollToNext and scrollToItem; 4 items give 400.
        return imageList.size() * 100;
    }
    
    /**
     * Picks the visible position whose layout centre is nearest the RecyclerView's centre. getLeft
     * and getRight ignore the layout manager's scaling, and ties keep the earlier position. -1
     * means there is no layout manager or no visible child.
     */
    private int findCenterItemPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) return -1;
        
        int rvCenter = recyclerView.getWidth() / 2;
        int bestPos = -1;
        int bestDist = Integer.MAX_VALUE;
        
        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        
        for (int i = first; i <= last; i++) {
            View child = lm.findViewByPosition(i);
            if (child == null) continue;
            
            int childCenter = (child.getLeft() + child.getRight()) / 2;
            int dist = Math.abs(childCenter - rvCenter);
            if (dist < bestDist) {
                bestDist = dist;
                bestPos = i;
            }
        }
        return bestPos;
    }
    
    final void scrollToNext() {
        if (imageList.isEmpty()) return;
        // Skips while a drag, fling or earlier scroll is still running, so ticks never pile on top
        // of one.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
        
        int anchor = selectedPosition;
        if (anchor < 0) {
            if (imageList.isEmpty()) return;
            // centralIndex is a multiple of the size, so this equals centralIndex + currentIndex;
            // 4 items at index 2 give 202.
            anchor = getCentralIndexPathItem() / imageList.size() * imageList.size() + currentIndex;
        }
        int next = anchor + 1;
        // Past the window end, for example anchor 399 of 400 with 4 items, the carousel animates
        // to index 0's copy at centralIndex.
        if (next >= getTotalItems()) {
            if (!imageList.isEmpty()) {
                scrollToItem(0, true);
            }
        } else {
            View nextView = layoutManager.findViewByPosition(next);
            int[] snapDistance = (nextView != null)
                    ? snapHelper.calculateDistanceToFinalSnap(layoutManager, nextView) : null;
            // When the next item is attached, scrolling by the snap helper's distance lands it
            // where PagerSnapHelper would centre it. Otherwise, or when that distance is zero,
            // smoothScrollToPosition brings it in.
            if (snapDistance != null && (snapDistance[0] != 0 || snapDistance[1] != 0)) {
                recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
            } else {
                recyclerView.smoothScrollToPosition(next);
            }
        }
    }
    
    /**
     * Keeps visible positions within one list length of centralIndex by jumping exactly one
     * length, which shows the same items because positions are taken modulo the size.
     */
    private void wrapAroundPosition() {
        if (imageList.isEmpty()) return;
        
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) return;
        
        int firstPos = lm.findFirstVisibleItemPosition();
        int lastPos = lm.findLastVisibleItemPosition();
        
        int centralIndex = getCentralIndexPathItem();
        int imageCount = imageList.size();
        
        if (firstPos >= centralIndex + imageCount) {
            int newPos = firstPos - imageCount;
            View firstView = lm.findViewByPosition(firstPos);
            // Keeps the pixel offset from the padded start so the jump cannot be seen. Example
            // with 4 items and no padding: first visible 204 at left -30 becomes 200 at left -30.
            int offset = (firstView != null) ? firstView.getLeft() - recyclerView.getPaddingLeft() : 0;
            lm.scrollToPositionWithOffset(newPos, offset);
            return;
        }
        
        // Mirror case for scrolling backwards: with 4 items, last visible 196 becomes 200.
        if (lastPos <= centralIndex - imageCount) {
            int newPos = lastPos + imageCount;
            View lastView = lm.findViewByPosition(lastPos);
            int offset = (lastView != null) ? lastView.getLeft() - recyclerView.getPaddingLeft() : 0;
            lm.scrollToPositionWithOffset(newPos, offset);
        }
    }
    
    private void init() {
        resetState();
        setupViews();
    }
    
    private void onPageChanged(int index) {
    }
    
    private void selectItem(int position) {
        int itemCount = imageList.size();
        if (itemCount == 0) return;
        int realIndex = position % itemCount;
        // position is the adapter position from a click. An item with a different index is
        // animated to its copy near the centre; for example, 207 with 4 items scrolls to 203.
        if (currentIndex != realIndex) {
            scrollToItem(realIndex, true);
        }
    }
    
    private void resetState() {
        currentIndex = 0;
        selectedPosition = -1;
        autoScrollEnabled = true;
        autoScrollInterval = 5000;
    }
    
    private void setupViews() {
        layoutManager = new CarouselLayoutManager(getContext());
        layoutManager.setItemSize(itemWidth, itemHeight);
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new CarouselAdapter();
        adapter.setOnItemClickListener(position -> selectItem(position));
        recyclerView.setAdapter(adapter);

        snapHelper = new PagerSnapHelper();
        // Settles one item at the centre after each drag or fling.
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // At rest, the index and highlight are synced before the Timer restarts, which
                    // begins a fresh interval.
                    updateCurrentIndex();
                    updateSelectedHolder();
                    if (autoScrollEnabled) {
                        startAutoScroll();
                    }
                }
            }
            
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                updateSelectedHolder();
                // Runs on every scroll step, so the highlight tracks the centre during motion and
                // wrapping happens long before the window ends.
                wrapAroundPosition();
                if (rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    cancelAutoScroll();
                }
            }
        });
        
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        addView(recyclerView, p);
    }
    
    private void startOrRestartAutoScroll() {
        if (autoScrollEnabled && imageList.size() > 1) {
            startAutoScroll();
        } else {
            cancelAutoScroll();
        }
    }
    
    private void startAutoScroll() {
        // Cancels first so only one Timer runs. A cancelled Timer cannot be rescheduled, so a new
        // one is created each time.
        cancelAutoScroll();
        if (autoScrollInterval <= 0 || imageList.size() <= 1 || !autoScrollEnabled) {
            return;
        }
        autoScrollTimer = new Timer();
        // Fixed-delay schedule: the first tick comes after one interval, then one per interval.
        autoScrollTimer.schedule(new AutoScrollTask(this), autoScrollInterval, autoScrollInterval);
    }
    
    private void pauseAutoScroll() {
        cancelAutoScroll();
    }
    
    private void cancelAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }
    
    private void updateCurrentIndex() {
        if (imageList.isEmpty()) return;
        
        int centerPos = findCenterItemPosition();
        if (centerPos == -1) return;
        
        int itemCount = imageList.size();
        // Example: centre position 203 with 4 items gives index 3; onPageChanged runs only when
        // the index changes.
        int realIndex = centerPos % itemCount;
        if (currentIndex != realIndex) {
            currentIndex = realIndex;
            onPageChanged(realIndex);
        }
    }
    
    /**
     * Dims the previously active holder and lights up the centred one. A holder that is not
     * attached is skipped, while selectedPosition still moves to the centre.
     */
    private void updateSelectedHolder() {
        if (imageList.isEmpty()) return;
        
        int center = findCenterItemPosition();
        if (center == -1) return;
        
        int lastSelected = selectedPosition;
        if (lastSelected != center) {
            
            if (lastSelected != -1) {
                CarouselAdapter.CarouselViewHolder oldHolder = (CarouselAdapter.CarouselViewHolder) 
                        recyclerView.findViewHolderForAdapterPosition(lastSelected);
                if (oldHolder != null) {
                    oldHolder.setActive(false);
                }
            }
            
            CarouselAdapter.CarouselViewHolder newHolder = (CarouselAdapter.CarouselViewHolder) 
                    recyclerView.findViewHolderForAdapterPosition(center);
            if (newHolder != null) {
                newHolder.setActive(true);
            }
            
            selectedPosition = center;
        }
    }
    
    public long getAutoScrollInterval() {
        return autoScrollInterval;
    }
    
    public int getCurrentIndex() {
        return currentIndex;
    }
    
    public CarouselDelegate getDelegate() {
        return null;
    }
    
    public List<HomeUserListBean.DataBean> getImageDataSource() {
        // Returns a copy, so edits by the caller do not reach the carousel.
        return new ArrayList<>(imageList);
    }
    
    public ViewDelegate getViewDelegate() {
        return null;
    }
    
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollEnabled) {
            startOrRestartAutoScroll();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseAutoScroll();
    }
    
    public void scrollToItem(int index, boolean animated) {
        if (imageList.isEmpty()) return;
        
        int itemCount = imageList.size();
        int safeIndex = index % itemCount;
        int centralIndex = getCentralIndexPathItem();
        // centralIndex - centralIndex % itemCount equals centralIndex. So with 4 items, index 6
        // gives 202, and index -1 gives 199, which is also index 3.
        int targetPosition = centralIndex - (centralIndex % itemCount) + safeIndex;
        
        if (targetPosition < 0 || targetPosition >= getTotalItems()) {
            return;
        }
        
        if (animated) {
            recyclerView.smoothScrollToPosition(targetPosition);
        } else {
            recyclerView.scrollToPosition(targetPosition);
            // scrollToPosition lays out on a later pass, so the index and highlight are updated
            // after it. The animated path relies on the idle callback instead.
            post(() -> {
                updateCurrentIndex();
                updateSelectedHolder();
            });
        }
    }
    
    public void setAutoScrollEnabled(boolean enabled) {
        if (autoScrollEnabled != enabled) {
            autoScrollEnabled = enabled;
            if (enabled) {
                startOrRestartAutoScroll();
            } else {
                pauseAutoScroll();
            }
        }
    }
    
    public void setAutoScrollInterval(long interval) {
        autoScrollInterval = interval;
        // Restarts the Timer so the new period takes effect; a value of zero or less stops
        // auto-advance through startAutoScroll's guard.
        if (autoScrollEnabled) {
            startOrRestartAutoScroll();
        }
    }
    
    public void setDelegate(CarouselDelegate delegate) {
    }
    
    public void setImageDataSource(List<HomeUserListBean.DataBean> dataSource) {
        imageList = (dataSource != null) ? new ArrayList(dataSource) : new ArrayList();

        adapter.setItems(imageList);
        
        if (!imageList.isEmpty()) {
            int centralIndex = getCentralIndexPathItem();
            currentIndex = 0;
            // Set before the scroll so scrollToNext anchors on the centre copy.
            selectedPosition = centralIndex;
            // The first post scrolls once the view has been laid out. The nested post runs after
            // that scroll's layout, so the central view can be found and nudged onto the snap
            // point without animation.
            post(() -> {
                recyclerView.scrollToPosition(centralIndex);
                post(() -> {
                    View centralView = layoutManager.findViewByPosition(centralIndex);
                    if (centralView != null) {
                        int[] d = snapHelper.calculateDistanceToFinalSnap(layoutManager, centralView);
                        if (d != null) {
                            recyclerView.scrollBy(d[0], d[1]);
                        }
                    }
                    updateSelectedHolder();
                });
                // These run inside the outer post, before the nested one.
                onPageChanged(currentIndex);
                if (autoScrollEnabled) {
                    startOrRestartAutoScroll();
                }
            });
        }
    }
    
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
        if (layoutManager != null) {
            layoutManager.setItemSize(width, height);
        }
    }
    
    public void setViewDelegate(ViewDelegate delegate) {
    }
}
