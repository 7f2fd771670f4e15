// Stand-in for SVGAPlayer (com.opensource.svgaplayer.utils.SVGARect): the size of an animation's
// view box.
package com.opensource.svgaplayer.utils;

public class SVGARect {
    private final double width;
    private final double height;

    public SVGARect(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "SVGARect(width=" + width + ", height=" + height + ")";
    }
}
