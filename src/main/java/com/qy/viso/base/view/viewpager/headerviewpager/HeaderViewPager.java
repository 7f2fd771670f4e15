package com.qy.viso.base.view.viewpager.headerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header and whose other children (the tabs and the
 * pager) fill the rest. Dragging up first scrolls the header out of sight, then leaves the drag
 * to the current page; dragging down brings the header back once that page is at its top
 * (asked through the current ScrollableContainer).
 */
public class HeaderViewPager extends LinearLayout {
    private final int touchSlop;
    private ScrollableContainers.ScrollableContainer currentContainer;
    /** How far the layout can scroll: the header's height. */
    private int maxY;
    private float downY;
    private float lastY;
    private boolean dragging;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCurrentScrollableContainer(ScrollableContainers.ScrollableContainer container) {
        this.currentContainer = container;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (header == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        maxY = header.getMeasuredHeight();
        // The children below the header get the whole height, so with the header scrolled out
        // they fill the layout.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
        if (getScrollY() > maxY) {
            scrollTo(0, maxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(maxY, y)));
    }

    private boolean isHeaderScrolledOut() {
        return getScrollY() >= maxY;
    }

    private boolean isPageAtTop() {
        return currentContainer == null || ScrollableContainers.isTop(currentContainer.getScrollableView());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    boolean up = dy < 0;
                    if ((up && !isHeaderScrolledOut()) || (!up && getScrollY() > 0 && isPageAtTop())) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                scrollBy(0, (int) (lastY - y));
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
