/*
 * Sets or clears the app icon badge count through BadgeHelper. Each request goes to one shared
 * thread, so the caller never waits and requests run in the order they were made.
 */
package app.util;

import android.content.Context;

import badge.BadgeHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * App icon badge updates on a dedicated low-priority single thread.
 */
public abstract class BadgeUpdater {

    /**
     * A single worker runs badge updates one at a time in submission order. Its minimum priority
     * keeps it from competing with UI work.
     */
    private static final ExecutorService badgeExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "moko-badge");
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    });

    public static void updateBadge(Context context, final int unreadCount) {
        // Only the application context is captured, so the queued task does not hold the caller's
        // Activity alive.
        final Context appContext = context.getApplicationContext();
        badgeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from BadgeHelper is swallowed, so a launcher without badge support
                // cannot crash the worker.
                try {
                    BadgeHelper.setCount(appContext, unreadCount);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public static void clearBadge(Context context) {
        final Context appContext = context.getApplicationContext();
        badgeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BadgeHelper.clearCount(appContext);
                } catch (Throwable ignored) {
                }
            }
        });
    }
}
