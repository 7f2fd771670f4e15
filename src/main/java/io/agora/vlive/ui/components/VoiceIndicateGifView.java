/*
 * Pulses a wave picture by animating its vertical scale and opacity on an endless reversing
 * animator that start creates and stop cancels; detaching from the window also stops it.
 */
package io.agora.vlive.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.chat.moko.R;

/**
 * Small "someone is speaking" indicator: a sound-wave picture that pulses while started.
 */
public class VoiceIndicateGifView extends AppCompatImageView {
    private ValueAnimator animator;

    public VoiceIndicateGifView(Context context) {
        this(context, null);
    }

    public VoiceIndicateGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a view given no picture (e.g. from layout XML) gets the default wave.
        if (getDrawable() == null) {
            setImageResource(R.drawable.live_voice_wave);
        }
    }

    public void start() {
        // A second start while running keeps the current animator instead of stacking another.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0.4f, 1f);
        animator.setDuration(450);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            float v = (float) a.getAnimatedValue();
            setScaleY(v);
            // Scale 0.4 to 1 maps to opacity 0.7 to 1, e.g. v = 0.4 gives 0.5 + 0.2 = 0.7.
            setAlpha(0.5f + v / 2);
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setScaleY(1f);
        setAlpha(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
