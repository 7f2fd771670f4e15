package task;

import android.os.Handler;
import android.os.Looper;

import executor.ExecutorProvider;

/**
 * Runs work on the main thread (now, later or cancelled again by the same Runnable) or on the
 * shared background executor.
 */
public final class TaskScheduler {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
    }

    /** Queues the runnable on the main thread. */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /** Drops a runnable queued by post or postDelayed that has not run yet. */
    public static void remove(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /** Runs at once when called on the main thread, else queues it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Runs the runnable on the background executor. */
    public static void execute(Runnable runnable) {
        ExecutorProvider.BACKGROUND.execute(runnable);
    }
}
