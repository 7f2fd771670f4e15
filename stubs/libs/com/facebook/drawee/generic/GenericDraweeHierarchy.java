// Stand-in for Fresco (com.facebook.drawee.generic.GenericDraweeHierarchy): how a drawee shows its
// image: the placeholder (also shown on failure), the fade-in time and the rounding.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
    private int fadeDuration = 300;
    private int placeholderImageRes;
    private RoundingParams roundingParams;

    public void setFadeDuration(int durationMs) {
        fadeDuration = durationMs;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public void setPlaceholderImage(int resourceId) {
        placeholderImageRes = resourceId;
    }

    public int getPlaceholderImageRes() {
        return placeholderImageRes;
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
    }
}
