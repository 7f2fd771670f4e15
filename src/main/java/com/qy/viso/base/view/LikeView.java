package com.qy.viso.base.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Heart burst shown over a post's like button. Turning it on by toggle() plays a pop (scale up
 * and fade out); setCheckedWithoutAnimator changes the state silently.
 */
public class LikeView extends AppCompatImageView implements Checkable {
    private static final long ANIM_DURATION = 500;
    private boolean checked;
    private AnimatorSet animator;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        setCheckedWithoutAnimator(checked);
        if (checked) {
            playAnimation();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Sets the state and stops a running pop, leaving the view at rest.
     */
    public void setCheckedWithoutAnimator(boolean checked) {
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(checked ? 1f : 0f);
        refreshDrawableState();
    }

    private void playAnimation() {
        animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", 0.5f, 1.6f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.5f, 1.6f),
                ObjectAnimator.ofFloat(this, "alpha", 1f, 0f));
        animator.setDuration(ANIM_DURATION);
        animator.start();
    }
}
