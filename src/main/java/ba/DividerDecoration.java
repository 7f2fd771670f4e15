/*
 * Item decoration that reserves a gap below each row except the adapter's last and paints the
 * divider drawable into it. getItemOffsets and onDraw share the same height and isLast test, so
 * the drawn line always fills exactly the reserved gap.
 */
package ba;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a one-pixel line (or its own height) under every row but the last,
 * inset by the given left and right margins.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int leftInset;
    private final int rightInset;

    public DividerDecoration(Drawable divider, int leftInset, int rightInset) {
        this.divider = divider;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }

    /**
     * Uses the drawable's intrinsic height, or 1 px when it reports none; for example, a plain
     * Drawable reports -1.
     */
    private int height() {
        return divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
    }

    /**
     * Also true when no adapter is set, so then nothing is reserved or drawn for any row.
     */
    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter == null || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : height());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftInset;
        // Both ends respect the list's padding plus the insets given to the constructor.
        int right = parent.getWidth() - parent.getPaddingRight() - rightInset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // The line starts at the child's bottom, inside the gap getItemOffsets added below it.
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + height());
            divider.draw(c);
        }
    }
}
