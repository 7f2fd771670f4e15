package com.qy.viso.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image with rings spreading out from its centre and fading, shown while the standby stack waits
 * for cards. The rings run only while the view is attached and visible, and stop when it is
 * hidden or detached.
 */
public class RippleImageView extends AppCompatImageView {
    private static final int RING_COUNT = 3;
    private static final long CYCLE_MILLIS = 2400;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippleImageView(Context context) {
        this(context, null);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.parseColor("#FF6A8C"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // Rings are spread evenly over one cycle; each grows from a third of the radius to the
        // full radius while its alpha falls to 0.
        for (int i = 0; i < RING_COUNT; i++) {
            float p = (progress + i / (float) RING_COUNT) % 1f;
            ringPaint.setAlpha((int) (120 * (1 - p)));
            canvas.drawCircle(cx, cy, maxRadius * (0.33f + 0.67f * p), ringPaint);
        }
        super.onDraw(canvas);
    }

    private void updateRipple() {
        boolean run = isAttachedToWindow() && getVisibility() == View.VISIBLE;
        if (run && animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(CYCLE_MILLIS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else if (!run && animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRipple();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRipple();
    }
}
