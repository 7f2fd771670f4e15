package com.qy.viso.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qy.viso.live.bean.LiveWheellotteryListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily lottery wheel: one sector per prize, with the prize icon and name, the first prize's
 * sector centred at the top pointer. spinTo turns the wheel several times and stops with the
 * given prize under the pointer.
 */
public class LotteryWheelView extends View {
    private static final int[] SECTOR_COLORS = {Color.parseColor("#FFE08A"), Color.parseColor("#FFB86B")};
    private static final int FULL_TURNS = 5;
    private static final long SPIN_MILLIS = 4000;

    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final List<LiveWheellotteryListBean> prizes = new ArrayList<>();
    private final List<Bitmap> icons = new ArrayList<>();
    private boolean spinning;

    public LotteryWheelView(Context context) {
        this(context, null);
    }

    public LotteryWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.parseColor("#8A4B00"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPrizes(List<LiveWheellotteryListBean> list) {
        prizes.clear();
        icons.clear();
        if (list != null) {
            prizes.addAll(list);
        }
        for (int i = 0; i < prizes.size(); i++) {
            icons.add(null);
            loadIcon(i, prizes.get(i).getIcon());
        }
        invalidate();
    }

    private void loadIcon(final int index, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // The loader fetched these icons before the dialog opened, so they come from the cache.
        Glide.with(getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (index < icons.size()) {
                    icons.set(index, resource);
                    invalidate();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public boolean isSpinning() {
        return spinning;
    }

    /** Spins and stops with prize index under the pointer; onEnd runs when the wheel stops. */
    public void spinTo(int index, final Runnable onEnd) {
        if (prizes.isEmpty() || index < 0 || index >= prizes.size()) {
            return;
        }
        float sweep = 360f / prizes.size();
        // Sector i is centred at i * sweep clockwise from the top, so turning the wheel back by
        // that angle brings it under the pointer.
        float start = getRotation() % 360f;
        float target = FULL_TURNS * 360f + (360f - index * sweep);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.ROTATION, start, target);
        animator.setDuration(SPIN_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                spinning = false;
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        spinning = true;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = prizes.size();
        if (count == 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / count;
        for (int i = 0; i < count; i++) {
            // -90 puts angle 0 at the top; each sector is centred on its own angle.
            float startAngle = -90f + i * sweep - sweep / 2f;
            sectorPaint.setColor(SECTOR_COLORS[i % SECTOR_COLORS.length]);
            canvas.drawArc(bounds, startAngle, sweep, true, sectorPaint);
            canvas.save();
            canvas.rotate(i * sweep, cx, cy);
            String name = prizes.get(i).getName();
            canvas.drawText(name == null ? "" : name, cx, cy - radius * 0.72f, textPaint);
            Bitmap icon = icons.get(i);
            if (icon != null) {
                float half = radius * 0.14f;
                float iconCy = cy - radius * 0.48f;
                canvas.drawBitmap(icon, null, new RectF(cx - half, iconCy - half, cx + half, iconCy + half), null);
            }
            canvas.restore();
        }
    }
}
