// Stand-in for Fresco (com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor):
// blurs a decoded bitmap by running a box blur of the given radius the given number of times.
package com.facebook.imagepipeline.postprocessors;

import android.graphics.Bitmap;

public class IterativeBoxBlurPostProcessor {

    private final int iterations;
    private final int blurRadius;

    public IterativeBoxBlurPostProcessor(int iterations, int blurRadius) {
        this.iterations = Math.max(1, iterations);
        this.blurRadius = Math.max(1, blurRadius);
    }

    /** Blurs {@code bitmap} in place (it must be mutable). */
    public void process(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < iterations; i++) {
            blurPass(pixels, temp, w, h, 1, w);
            blurPass(temp, pixels, h, w, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One box blur along lines of {@code len} pixels (step {@code step}), {@code lines} lines apart by {@code lineStep}. */
    private void blurPass(int[] src, int[] dst, int len, int lines, int step, int lineStep) {
        int r = Math.min(blurRadius, len - 1);
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                int p = src[base + clamp(k, len) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int x = 0; x < len; x++) {
                dst[base + x * step] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[base + clamp(x - r, len) * step];
                int in = src[base + clamp(x + r + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
