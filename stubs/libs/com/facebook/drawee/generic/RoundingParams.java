// Stand-in for Fresco (com.facebook.drawee.generic.RoundingParams): whether a drawee shows its
// image cropped to a circle.
package com.facebook.drawee.generic;

public class RoundingParams {
    private boolean roundAsCircle;

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }

    public boolean getRoundAsCircle() {
        return roundAsCircle;
    }

    public static RoundingParams asCircle() {
        return new RoundingParams().setRoundAsCircle(true);
    }
}
