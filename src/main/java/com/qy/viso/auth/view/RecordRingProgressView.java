/*
 * Draws a circular progress ring: a faint full circle as the track and an accent arc whose sweep
 * is the stored fraction. setProgress clamps and stores the fraction and asks for a redraw. onDraw
 * works out the oval again from the current size on every frame.
 */
package com.qy.viso.auth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring drawn round the face frame while the verification video records: a grey track and an
 * arc from the top, clockwise, for the recorded share (setProgress, 0 to 1).
 */
public class RecordRingProgressView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public RecordRingProgressView(Context context) {
        this(context, null);
    }

    public RecordRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp converted to pixels, for example 12 px at density 3.
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0x33FFFFFF);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(0xFFFF5A7D);
    }

    public void setProgress(float progress) {
        // Clamps to 0..1, so -0.2 draws no arc and 1.5 draws a full circle.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke so the centred stroke stays inside the view. With a
        // 12 px stroke on a 300 px view, the oval spans 6 to 294.
        float half = track.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, track);
        // Starts at -90 degrees (twelve o'clock), so 0.25 sweeps 90 degrees to three o'clock.
        canvas.drawArc(bounds, -90, 360 * progress, false, arc);
    }
}
