package app.viewutil;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

/**
 * Whether a refresh content can be pulled at a touch point: it cannot while the view under the
 * finger can still scroll that way itself.
 */
public class ScrollCheck {

    public static boolean canScrollUp(View view) {
        return view.canScrollVertically(-1);
    }

    public static boolean canScrollDown(View view) {
        return view.canScrollVertically(1);
    }

    /**
     * @param touch the touch point in the view's coordinates, or null to judge the whole view
     */
    public static boolean canPullDown(View view, PointF touch) {
        if (canScrollUp(view) && view.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (view instanceof ViewGroup && touch != null) {
            ViewGroup group = (ViewGroup) view;
            PointF offset = new PointF();
            for (int i = group.getChildCount(); i > 0; i--) {
                View child = group.getChildAt(i - 1);
                if (isTouchInChild(group, child, touch.x, touch.y, offset)) {
                    touch.offset(offset.x, offset.y);
                    boolean can = canPullDown(child, touch);
                    touch.offset(-offset.x, -offset.y);
                    return can;
                }
            }
        }
        return true;
    }

    /**
     * @param allowNested whether a child under the touch point is asked too
     */
    public static boolean canPullUp(View view, PointF touch, boolean allowNested) {
        if (canScrollDown(view) && view.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (allowNested && view instanceof ViewGroup && touch != null) {
            ViewGroup group = (ViewGroup) view;
            PointF offset = new PointF();
            for (int i = group.getChildCount(); i > 0; i--) {
                View child = group.getChildAt(i - 1);
                if (isTouchInChild(group, child, touch.x, touch.y, offset)) {
                    touch.offset(offset.x, offset.y);
                    boolean can = canPullUp(child, touch, true);
                    touch.offset(-offset.x, -offset.y);
                    return can;
                }
            }
        }
        return true;
    }

    /**
     * Whether (x, y) in the parent's coordinates falls on the visible child. outOffset receives
     * what to add to a parent point to get the child's coordinates.
     */
    public static boolean isTouchInChild(ViewGroup parent, View child, float x, float y, PointF outOffset) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        float dx = parent.getScrollX() - child.getLeft() - child.getTranslationX();
        float dy = parent.getScrollY() - child.getTop() - child.getTranslationY();
        float cx = x + dx;
        float cy = y + dy;
        boolean inside = cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight();
        if (inside && outOffset != null) {
            outOffset.set(dx, dy);
        }
        return inside;
    }
}
