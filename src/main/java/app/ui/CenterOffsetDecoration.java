/*
 * Spaces RecyclerView items by rewriting their layout-param margins rather than filling outRect.
 * Inner items get edgeSpacing on both sides, the first item gets firstItemMargin on its left, and
 * the last gets it on its right. firstItemMargin starts at 0 and is measured once, in a runnable
 * posted after layout, so that an item of the measured width sits centered at either end.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 使首项居中显示的子项间距装饰
 */
public class CenterOffsetDecoration extends RecyclerView.ItemDecoration {
    private int firstItemMargin = 0;
    private int edgeSpacing = 0;
    /**
     * This flag flips only inside the posted runnable, so several getItemOffsets calls can each
     * post a runnable before the first one runs.
     */
    private boolean marginMeasured = false;

    public CenterOffsetDecoration(int edgeSpacing) {
        this.edgeSpacing = edgeSpacing;
    }

    /**
     * Before layout the parent width is 0, so the measured width stands in. Example: a parent 1080
     * wide and an item 300 wide give 540 - 150 = 390.
     */
    public int calculateCenterOffset(RecyclerView parent, View view) {
        int parentWidth = parent.getWidth() != 0 ? parent.getWidth() :
                parent.getMeasuredWidth();
        int width = view.getMeasuredWidth();
        int viewWidth = view.getWidth();
        return parentWidth / 2 - viewWidth / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, final View view, final RecyclerView parent,
                               RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Until the margin has been measured, it is measured after layout, reapplied to
        // child 0, and the list scrolls back to the start.
        if (!marginMeasured) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    CenterOffsetDecoration.this.firstItemMargin =
                            calculateCenterOffset(parent, view);
                    CenterOffsetDecoration.this.marginMeasured = true;
                    View firstItem = parent.getChildAt(0);
                    RecyclerView.LayoutParams params2 =
                            (RecyclerView.LayoutParams) firstItem.getLayoutParams();
                    // Child 0 has already been laid out with margin 0, so it is patched directly
                    // and the list scrolled to its start to apply the new margin.
                    params2.setMargins(firstItemMargin, 0, edgeSpacing, 0);
                    firstItem.setLayoutParams(params2);
                    parent.scrollToPosition(0);
                }
            });
        }
        int itemCount = parent.getAdapter().getItemCount();
        // With a single item, position 0 is also the last, but only the first branch runs, so it
        // gets only the left centering margin.
        if (itemPosition == 0) {
            params.setMargins(firstItemMargin, 0, edgeSpacing, 0);
        } else if (itemPosition == itemCount - 1) {
            params.setMargins(edgeSpacing, 0, firstItemMargin, 0);
        } else {
            params.setMargins(edgeSpacing, 0, edgeSpacing, 0);
        }
        view.setLayoutParams(params);
        // The superclass leaves outRect at zero, so the visible spacing comes from the margins
        // alone.
        super.getItemOffsets(outRect, view, parent, state);
    }
}
