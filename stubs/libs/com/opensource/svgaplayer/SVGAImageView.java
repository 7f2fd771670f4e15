// Stand-in for SVGAPlayer (com.opensource.svgaplayer.SVGAImageView): an ImageView that plays an
// SVGADrawable: it steps through the animation's frames at its frame rate, loops as many times as
// its loop count says (0 = forever; read from the layout's loopCount), and reports each step,
// repeat and the end to its SVGACallback.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only loopCount and clearsAfterStop are read. Layout attributes such as source, autoPlay
        // and fillMode, which SVGAPlayer's view acts on, are ignored here, so nothing loads or
        // plays from the layout alone.
        if (attrs != null) {
            loops = attrs.getAttributeIntValue(APP_NS, "loopCount", 0);
            clearsAfterStop = attrs.getAttributeBooleanValue(APP_NS, "clearsAfterStop", true);
        }
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public int getLoops() {
        return loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setVideoItem(videoItem, new SVGADynamicEntity());
    }

    public void setVideoItem(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        if (videoItem == null) {
            setImageDrawable(null);
            return;
        }
        setImageDrawable(new SVGADrawable(videoItem, dynamicItem));
    }

    public void startAnimation() {
        Drawable d = getDrawable();
        if (!(d instanceof SVGADrawable)) {
            return;
        }
        final SVGADrawable drawable = (SVGADrawable) d;
        final SVGAVideoEntity item = drawable.getVideoItem();
        stopAnimator();
        drawable.setCleared(false);
        final int frames = item.getFrames();
        animator = ValueAnimator.ofInt(0, frames - 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(Math.max(1, frames * 1000L / item.getFPS()));
        animator.setRepeatCount(loops > 0 ? loops - 1 : ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (Integer) animation.getAnimatedValue();
                drawable.setCurrentFrame(frame);
                if (callback != null) {
                    callback.onStep(frame, (frame + 1) / (double) frames);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) {
                    callback.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                if (clearsAfterStop) {
                    drawable.setCleared(true);
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator.start();
    }

    public void pauseAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
            if (callback != null) {
                callback.onPause();
            }
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    /** Stops playing; with {@code clear} the drawable stops showing anything. */
    public void stopAnimation(boolean clear) {
        stopAnimator();
        Drawable d = getDrawable();
        if (clear && d instanceof SVGADrawable) {
            ((SVGADrawable) d).setCleared(true);
        }
    }

    /** Stops playing and drops the animation. */
    public void clear() {
        stopAnimator();
        setImageDrawable(null);
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }
}
