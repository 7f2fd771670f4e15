/*
 * Ring progress view with an integer progress and max. The setters clamp the values, keep progress
 * within max and schedule a redraw through postInvalidate, so they may be called off the UI
 * thread. The getters and setters share one lock on the view. onDraw lays the ring inside the
 * padding and sweeps progress / max of a full turn.
 */
package com.qy.viso.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress bar: a grey track with a white arc from twelve o'clock, sweeping clockwise in
 * proportion to progress / max.
 */
public class CustomCircleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int max = 100;
    private int progress;

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values are clamped to 0..max.
     */
    public synchronized void setProgress(int progress) {
        // Clamps against the current max: with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // Max is at least 1, which keeps the division in onDraw away from zero. Lowering max pulls
        // progress down with it, so progress 80 with a new max of 50 becomes 50.
        this.max = Math.max(1, max);
        if (progress > this.max) {
            progress = this.max;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the arc's stroke inside the padding box.
        float inset = progressPaint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        // Uses float arithmetic: progress 30 of max 120 sweeps 90 degrees from -90 (twelve
        // o'clock).
        canvas.drawArc(arcBounds, -90, 360f * progress / max, false, progressPaint);
    }
}
