/*
 * Keeps one shared counter that only the lifecycle callbacks change and isForeground reads; both
 * sides lock the class object, so a read never sees a half-done update.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Whether the app has a started activity, i.e. is in the foreground. MOKOApplication registers
 * {@link #CALLBACKS} beside ActivityStack's; the count goes up in onStart and down in onStop.
 */
public final class ForegroundChecker {

    /**
     * Started minus stopped activities; e.g. A started (1), B started (2), A stopped (1) still
     * counts as foreground.
     */
    private static int startedCount;

    public static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (ForegroundChecker.class) {
                startedCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (ForegroundChecker.class) {
                // Clamped at zero, so a stop with no counted start (e.g. callbacks registered
                // after an activity started) leaves 0 rather than -1, and the next start makes the
                // app foreground.
                if (startedCount > 0) {
                    startedCount--;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private ForegroundChecker() {
    }

    public static synchronized boolean isForeground() {
        return startedCount > 0;
    }
}
