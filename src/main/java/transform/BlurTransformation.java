/*
 * Blurs a Glide-loaded bitmap by running three rounds of a separable box blur, each a row pass
 * from the pixel array into a scratch buffer and then a column pass back. The result is copied
 * into a same-sized ARGB_8888 bitmap from the pool. The radius is the only parameter: it feeds the
 * disk cache key, equals and hashCode, so images blurred with different radii are cached apart.
 */
package transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Glide transformation that blurs the image (three box-blur passes of the given radius). */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "transform.BlurTransformation";

    private final int radius;

    public BlurTransformation(int radius) {
        // A radius of zero or below becomes 1, so each window always spans at least three samples.
        this.radius = Math.max(1, radius);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each round ends with the data back in pixels, because the row pass writes buffer and the
        // column pass reads it. So after the loop pixels holds the final image.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** One pass along rows (horizontal) or columns, averaging each channel over 2 * radius + 1. */
    private void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            // Channel sums are kept separately. Alpha is read with an unsigned shift so that a
            // full 0xff alpha is not sign-extended.
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // Primes the window for position 0 with only the in-range samples. For radius 2 this
            // is indices 0..2, so count is 3, and edge pixels average only the pixels that exist.
            for (int i = -radius; i <= radius; i++) {
                if (i >= 0 && i < length) {
                    int p = in[index(line, i, width, horizontal)];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) (a / count) << 24 | (int) (r / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                // Slides the window one step: the sample at i - radius leaves and the one at i +
                // radius + 1 enters. With radius 2, after i = 0 index 3 enters and count becomes 4
                // for i = 1.
                int leaving = i - radius;
                int entering = i + radius + 1;
                if (leaving >= 0) {
                    int p = in[index(line, leaving, width, horizontal)];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                if (entering < length) {
                    int p = in[index(line, entering, width, horizontal)];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // For a row pass, line is the row and i the column; otherwise line is the column and i the
        // row.
        return horizontal ? line * width + i : i * width + line;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text combines the ID and the radius, so a different radius gives a different
        // cache entry.
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }
}
