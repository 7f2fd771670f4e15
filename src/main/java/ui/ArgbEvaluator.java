/*
 * Interpolates two colors packed as ARGB ints for property animators, blending each 8-bit channel
 * linearly and repacking the result.
 */
package ui;

import android.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator {
    private static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer)startValue;
        int startA = startInt >> 24 & 255;
        int startR = startInt >> 16 & 255;
        int startG = startInt >> 8 & 255;
        int startB = startInt & 255;
        int endInt = (Integer)endValue;
        // Each channel is start + (int)((end - start) * fraction), truncated toward zero and then
        // shifted into place; for example, red going from 0 to 255 at fraction 0.5 gives 127.
        int alpha = startA + (int)((float)((endInt >> 24 & 255) - startA) * fraction) << 24;
        int red = startR + (int)((float)((endInt >> 16 & 255) - startR) * fraction) << 16;
        return startG + (int)((float)((endInt >> 8 & 255) - startG) * fraction) << 8 | red | alpha | (startB + (int)((float)((endInt & 255) - startB) * fraction));
    }
}
