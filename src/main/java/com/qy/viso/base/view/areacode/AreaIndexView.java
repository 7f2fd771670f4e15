/*
 * Draws a list of index strings in equal-height rows down the view and maps the touch Y position
 * to a row. The selected field remembers the last reported row during one gesture, so dragging
 * within a row does not repeat the callback; it resets on release, on cancel and on new data.
 * Touches are consumed only while the list is non-empty and the view has height.
 */
package com.qy.viso.base.view.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index beside the area-code list. Touching or dragging over it reports the
 * index under the finger, once per change.
 */
public class AreaIndexView extends View {

    public interface OnIndexSelectedListener {
        void onIndexSelected(String index);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> indexList = new ArrayList<>();
    private OnIndexSelectedListener listener;
    /**
     * -1 means no row has been reported yet in the current gesture.
     */
    private int selected = -1;

    public AreaIndexView(Context context) {
        this(context, null);
    }

    public AreaIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setIndexList(List list) {
        indexList.clear();
        if (list != null) {
            for (Object o : list) {
                // Any element type is accepted and stored as its String.valueOf text, so a null
                // element becomes the text null.
                indexList.add(String.valueOf(o));
            }
        }
        // Resetting makes the first touch after new data always report, even on the same row
        // number as before.
        selected = -1;
        invalidate();
    }

    public void setOnSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexList.isEmpty()) {
            return;
        }
        // Rows split the height evenly: 26 entries on a 520 px view give 20 px rows.
        float itemHeight = (float) getHeight() / indexList.size();
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text vertically in its row. Ascent is negative, so subtracting half the sum
        // of ascent and descent moves the baseline below the row's middle.
        float baseline = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < indexList.size(); i++) {
            canvas.drawText(indexList.get(i), x, i * itemHeight + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexList.isEmpty() || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Scales Y to a row: at 130 px on a 520 px view with 26 entries, 130 / 520 * 26 =
                // 6.5, truncated to row 6.
                int position = (int) (event.getY() / getHeight() * indexList.size());
                // Drags above the top or below the bottom give out-of-range rows, which are
                // clamped to the first or last row.
                position = Math.max(0, Math.min(indexList.size() - 1, position));
                // Reports only on a change of row, so a drag inside one row calls the listener
                // once.
                if (position != selected) {
                    selected = position;
                    if (listener != null) {
                        listener.onIndexSelected(indexList.get(position));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing on release means that touching the same row again reports it.
                selected = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
