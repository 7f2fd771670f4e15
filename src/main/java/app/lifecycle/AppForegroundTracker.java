package app.lifecycle;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import lifecycle.ActivityStack;

/**
 * Whether the app is in the foreground, judged by its top activity: it must still be alive and,
 * for an activity with a lifecycle, at least started.
 */
public final class AppForegroundTracker {

    private AppForegroundTracker() {
    }

    public static boolean isAppForeground() {
        Activity top = ActivityStack.getTopActivity();
        if (top == null || top.isFinishing() || top.isDestroyed()) {
            return false;
        }
        if (top instanceof LifecycleOwner) {
            return ((LifecycleOwner) top).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }
        return true;
    }
}
