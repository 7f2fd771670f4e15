// Stand-in for AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView): a loading indicator
// view (three pulsing dots) that runs its animation while shown; smoothToShow fades it in and
// smoothToHide fades it out and stops it.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

public class AVLoadingIndicatorView extends View {

    private static final int FADE_DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads nothing from attrs, so an indicatorName or indicatorColor set in XML has no
     * effect, unlike the library, which picks its indicator and color from those attributes; here
     * the view always draws the three pulsing dots, in white until setIndicatorColor is called.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        animator.setDuration(750);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void smoothToShow() {
        startAnimation(fade(0f, 1f));
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        startAnimation(fade(1f, 0f));
        setVisibility(GONE);
    }

    private static AlphaAnimation fade(float from, float to) {
        AlphaAnimation fade = new AlphaAnimation(from, to);
        fade.setDuration(FADE_DURATION);
        return fade;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = getWidth() / 3f;
        float maxRadius = Math.min(spacing, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < 3; i++) {
            // Each dot pulses a third of a cycle after the one before it.
            float t = (phase + i / 3f) % 1f;
            float scale = 0.4f + 0.6f * Math.abs(1f - 2f * t);
            canvas.drawCircle(spacing * i + spacing / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
