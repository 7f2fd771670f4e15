package app.card;

import android.content.Context;
import android.util.TypedValue;

/**
 * Geometry of the standby card stack, shared by the stack layout (CustomRvLayoutManager) and the
 * swipe controller (VideoCardController): how many cards are laid out at once, how much each
 * deeper card shrinks, how far it sits lower, and how far a card must travel to count as swiped.
 * init measures the pixel values for the device once, before the stack is first laid out.
 */
public final class CardInitializer {
    /** Cards laid out at once; the deepest two share the same scale and offset. */
    public static int visibleCount = 4;
    /** Scale lost per level below the top card. */
    public static float scaleStep = 0.05f;
    /** Downward offset in px per level below the top card (set by init from 15 dp). */
    public static int translateStep;
    /** Largest tilt in degrees of a card dragged fully sideways. */
    public static float maxRotation = 15f;

    private CardInitializer() {
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        translateStep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
    }
}
