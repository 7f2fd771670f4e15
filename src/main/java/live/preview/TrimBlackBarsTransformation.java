/*
 * Glide bitmap transformation that crops uniform dark borders from each edge of an image. Each
 * edge is scanned inward one column or row at a time, sampling every eighth pixel, and a line
 * counts as black when at least 96% of its samples have luma under 20. Scanning stops at a third
 * of the size, bars thinner than 4 px are kept, and nothing is cropped when no bar is found. Any
 * error returns the input unchanged.
 */
package live.preview;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class TrimBlackBarsTransformation extends BitmapTransformation {

    /**
     * Fixed bytes fed to the disk cache key, so cached results of this transformation are keyed
     * apart from other transformations.
     */
    private static final byte[] ID_BYTES = "com.qy.viso.live.preview.TrimBlackBars.v1"
            .getBytes(Charset.forName("UTF-8"));

    /** 亮度低于该值的采样像素算作黑色。*/
    private static final int BLACK_LUMA = 20;
    /** 最小黑边宽度：< 4px 的边视为真实画面，不裁。*/
    private static final int MIN_BAR = 4;
    /** 采样间隔：每 8px 取一点。*/
    private static final int STEP = 8;

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        try {
            /* 硬件位图不能 getPixel，先拷成软件位图再采样 */
            Bitmap sw = toTransform.getConfig() == Bitmap.Config.HARDWARE
                    ? toTransform.copy(Bitmap.Config.ARGB_8888, false) : toTransform;
            if (sw == null) {
                return toTransform;
            }
            Bitmap trimmed = trimBlackBars(sw);
            // The temporary copy is recycled only when trimming made a new bitmap; when nothing
            // was trimmed, the copy itself is returned.
            if (sw != toTransform && trimmed != sw) {
                sw.recycle();
            }
            return trimmed;
        } catch (Throwable ignore) {
            /* 出错时原样返回 */
            return toTransform;
        }
    }

    /**
     * 从四边向内找纯黑条纹并裁掉。返回裁切后的 bitmap；无黑边时返回原图
     * （未裁、未新建、未回收）。原图资源的回收与否由调用方自己决定。
     */
    private static Bitmap trimBlackBars(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Images under 16 px in either dimension are returned untouched.
        if (width < MIN_BAR * 4 || height < MIN_BAR * 4) {
            return source;
        }
        int left = 0;
        // Each side scan stops at a third of the dimension, so no single bar can exceed that.
        int maxSideBar = width / 3;
        while (left < maxSideBar && isBlackColumn(source, left, height)) {
            left++;
        }
        int right = 0;
        while (right < maxSideBar && isBlackColumn(source, width - 1 - right, height)) {
            right++;
        }
        int top = 0;
        int maxTopBar = height / 3;
        while (top < maxTopBar && isBlackRow(source, top, width)) {
            top++;
        }
        int bottom = 0;
        while (bottom < maxTopBar && isBlackRow(source, height - 1 - bottom, width)) {
            bottom++;
        }
        // Example: a 720x1280 frame with 160 black rows at top and bottom gives top 160 and bottom
        // 160, both under the 426 limit. It is cropped to 720x960 starting at y 160.
        if (left < MIN_BAR) left = 0;
        if (right < MIN_BAR) right = 0;
        if (top < MIN_BAR) top = 0;
        if (bottom < MIN_BAR) bottom = 0;
        int newWidth = width - left - right;
        int newHeight = height - top - bottom;
        if (left == 0 && right == 0 && top == 0 && bottom == 0
                || newWidth < maxSideBar || newHeight < maxTopBar) {
            /* 无黑边，或裁完剩不到三分之一：不裁 */
            return source;
        }
        return Bitmap.createBitmap(source, left, top, newWidth, newHeight);
    }

    /** 该列是否为黑（采样）：至少 96% 的采样点为黑即算黑。*/
    private static boolean isBlackColumn(Bitmap bitmap, int x, int height) {
        int blackCount = 0;
        int total = 0;
        for (int y = 0; y < height; y += STEP) {
            total++;
            if (luminance(bitmap.getPixel(x, y)) < BLACK_LUMA) {
                blackCount++;
            }
        }
        // Example: a 1280 px column gives 160 samples and needs 154 black ones, since 0.96 x 160
        // is 153.6.
        return total > 0 && blackCount >= total * 0.96f;
    }

    private static boolean isBlackRow(Bitmap bitmap, int y, int width) {
        int blackCount = 0;
        int total = 0;
        for (int x = 0; x < width; x += STEP) {
            total++;
            if (luminance(bitmap.getPixel(x, y)) < BLACK_LUMA) {
                blackCount++;
            }
        }
        return total > 0 && blackCount >= total * 0.96f;
    }

    private static int luminance(int color) {
        // Integer luma with the BT.601 weights 0.299, 0.587 and 0.114; pure white gives 255 and
        // pure black gives 0.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, consistent with the fixed hash code and cache key, so Glide
        // treats any two as the same transformation.
        return o instanceof TrimBlackBarsTransformation;
    }

    @Override
    public int hashCode() {
        return 1818993262;
    }
}
