package lifecycle;

/**
 * Whether the app is hidden behind the store's purchase sheet. The pay screens mark the start of
 * a purchase flow, their pause while the sheet covers them, and their resume (or the flow's end).
 * While hidden, JumpRouter starts no pay dialog.
 */
public final class AppVisibility {

    private static volatile boolean purchaseStarted;
    private static volatile boolean inBackground;

    private AppVisibility() {
    }

    /** A purchase flow is about to open over the current screen. */
    public static void begin() {
        purchaseStarted = true;
    }

    public static void markPurchaseStarted() {
        begin();
    }

    /** The pay screen paused: with a purchase flow open the app now counts as hidden. */
    public static void pause() {
        if (purchaseStarted) {
            inBackground = true;
        }
    }

    public static void onActivityPaused() {
        pause();
    }

    /** The pay screen is back in front, or the purchase flow ended. */
    public static void end() {
        purchaseStarted = false;
        inBackground = false;
    }

    public static void onActivityResumed() {
        end();
    }

    public static boolean isInBackground() {
        return inBackground;
    }
}
