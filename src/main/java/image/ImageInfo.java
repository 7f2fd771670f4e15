/*
 * Holds an image's color space and an optional pixel size.
 */
package image;

import android.graphics.ColorSpace;

import kotlin.Pair;

public final class ImageInfo {
    private final ColorSpace colorSpace;
    private final Pair<Integer, Integer> size;

    public ImageInfo(int width, int height, ColorSpace colorSpace) {
        this.colorSpace = colorSpace;
        // A -1 in either dimension means the size is unknown, so the pair is null; for example,
        // width 640 and height -1 give null.
        size = width == -1 || height == -1 ? null : new Pair<>(Integer.valueOf(width), Integer.valueOf(height));
    }

    public final ColorSpace getColorSpace() {
        return colorSpace;
    }

    public final Pair<Integer, Integer> getSize() {
        return size;
    }
}
