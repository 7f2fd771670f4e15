package app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid list: every size is in dp. Columns are spaced horizontalSpacing apart,
 * rows verticalSpacing apart, and the outer left and right edges get edgeSpacing.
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
        if (position < 0 || spanCount <= 0) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        int edge = Math.round(edgeSpacing * density);
        int h = Math.round(horizontalSpacing * density);
        int column = position % spanCount;
        // Each column gives up the same total width: the edges plus (spanCount - 1) gaps are split
        // evenly, so all cells stay the same size.
        int total = 2 * edge + (spanCount - 1) * h;
        int perItem = total / spanCount;
        int left = edge + column * (h - perItem);
        outRect.left = left;
        outRect.right = perItem - left;
        if (position >= spanCount) {
            outRect.top = Math.round(verticalSpacing * density);
        }
    }
}
