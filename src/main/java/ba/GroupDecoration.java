/*
 * Item decoration for the area-code list that reads each row's AreaCodeItem from the adapter. Rows
 * flagged as header get headerHeight of space above them. onDraw then fills that space with a band
 * in the header colour and writes the item's index key inside it. Rows under any other adapter, or
 * with no adapter position, get neither space nor band.
 */
package ba;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the index-group header (the item's index key on a coloured band) above each row that
 * starts a group in an AreaCodeAdapter list, and reserves the band's height above those rows.
 */
public class GroupDecoration extends RecyclerView.ItemDecoration {
    private final int headerHeight;
    private final int textPadding;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GroupDecoration(int headerHeight, int headerColor, int textSize, int textColor) {
        this.headerHeight = headerHeight;
        // The text size doubles as the text's left padding inside the band.
        this.textPadding = textSize;
        bgPaint.setColor(headerColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * Returns null for a different adapter type, for NO_POSITION (a row being removed) and,
     * through getItem, for positions out of range.
     */
    private AreaCodeItem itemAt(RecyclerView parent, View child) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(child);
        if (!(adapter instanceof AreaCodeAdapter) || position == RecyclerView.NO_POSITION) {
            return null;
        }
        return ((AreaCodeAdapter) adapter).getItem(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        AreaCodeItem item = itemAt(parent, view);
        outRect.set(0, item != null && item.isHeader() ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            AreaCodeItem item = itemAt(parent, child);
            if (item == null || !item.isHeader()) {
                continue;
            }
            int bottom = child.getTop();
            // The band is the strip of headerHeight directly above the child's top, the space
            // getItemOffsets reserved.
            int top = bottom - headerHeight;
            c.drawRect(left, top, right, bottom, bgPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centres the text box vertically, since fm.top is negative and fm.bottom positive.
            // Example: height 60, top -40, bottom 10 gives baseline top+45, so the text spans
            // top+5 to top+55.
            float baseline = top + (headerHeight - fm.bottom - fm.top) / 2f;
            c.drawText(item.getIndexKey(), left + textPadding, baseline, textPaint);
        }
    }
}
