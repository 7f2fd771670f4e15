package app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a vertical grid, in dp: {@code edgeSpacing} at the left and right borders,
 * {@code horizontalSpacing} between columns and {@code verticalSpacing} between rows. Every
 * column keeps the same width.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int edgeSpacing;
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public GridSpacingDecoration(int spanCount, int edgeSpacing, int horizontalSpacing, int verticalSpacing) {
        this.spanCount = spanCount;
        this.edgeSpacing = edgeSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        float edge = edgeSpacing * density;
        float gap = horizontalSpacing * density;
        int column = position % spanCount;
        // Each item gives up the same width: both edges and all inner gaps, shared by the columns.
        float perItem = (2 * edge + (spanCount - 1) * gap) / spanCount;
        float left = edge + column * (gap - perItem);
        outRect.left = Math.round(left);
        outRect.right = Math.round(perItem - left);
        outRect.top = position >= spanCount ? Math.round(verticalSpacing * density) : 0;
    }
}
