// Stand-in for SVGAPlayer (com.opensource.svgaplayer.SVGADrawable): the drawable an SVGAImageView
// plays, holding the animation and its current frame. This stand-in keeps no sprites, so it draws
// the replacement bitmaps of its dynamic entity side by side, scaled into its bounds.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int currentFrame;
    private boolean cleared;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem == null ? new SVGADynamicEntity() : dynamicItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(int frame) {
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Only bitmaps set on the dynamic entity are drawn. URLs given to it are never fetched or
        // shown here, whereas SVGAPlayer downloads those images.
        if (cleared || dynamicItem.getDynamicImage().isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        int n = dynamicItem.getDynamicImage().size();
        int slot = bounds.width() / n;
        int i = 0;
        for (Bitmap bitmap : dynamicItem.getDynamicImage().values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, new Rect(bounds.left + i * slot, bounds.top, bounds.left + (i + 1) * slot, bounds.bottom), paint);
            }
            i++;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) videoItem.getVideoSize().getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) videoItem.getVideoSize().getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
