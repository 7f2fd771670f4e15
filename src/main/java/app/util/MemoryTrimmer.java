/*
 * Forwards system memory-trim levels to listeners held by weak reference, so registering does not
 * keep a listener alive. Severe levels also clear the SVGA cache and start a 60-second cooldown
 * that isInCooldown reports. The listener list is guarded by the class lock, while callbacks run
 * outside that lock on a snapshot.
 */
package app.util;

import android.content.ComponentCallbacks2;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MemoryTrimmer {

    public interface TrimListener {
        void onTrimMemory(int level);
    }

    private static final List<WeakReference<TrimListener>> listeners = new ArrayList<>();
    /**
     * Based on elapsedRealtime, so changes to the wall clock do not shorten or extend the
     * cooldown.
     */
    private static volatile long cooldownEndTime = 0L;
    private static final long CLEANUP_COOLDOWN_MS = 60000L;

    public static synchronized void addListener(TrimListener listener) {
        if (listener == null) return;
        listeners.add(new WeakReference<>(listener));
    }

    public static void dispatchTrimMemory(int level) {
        if (isSevereTrim(level)) {
            // Each severe trim restarts the window: trims at 0 s and 30 s keep the cooldown active
            // until 90 s.
            cooldownEndTime = SystemClock.elapsedRealtime() + CLEANUP_COOLDOWN_MS;
            SvgaLoader.clearCache();
        }

        // Listeners are copied under the lock and called after it is released, so a callback can
        // call addListener without a ConcurrentModificationException. Entries whose listener was
        // collected are pruned here.
        List<TrimListener> snapshot = new ArrayList<>();
        synchronized (MemoryTrimmer.class) {
            Iterator<WeakReference<TrimListener>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<TrimListener> ref = it.next();
                TrimListener l = ref.get();
                if (l == null) {
                    it.remove();
                    continue;
                }
                snapshot.add(l);
            }
        }
        for (TrimListener l : snapshot) {
            try {
                // A listener that throws does not stop the remaining listeners from being called.
                l.onTrimMemory(level);
            } catch (Throwable ignore) {
            }
        }
    }

    public static boolean isSevereTrim(int level) {
        // Counts TRIM_MEMORY_RUNNING_LOW and every numerically higher level as severe, including
        // TRIM_MEMORY_UI_HIDDEN and the background levels.
        return level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW;
    }

    public static boolean isInCooldown() {
        return SystemClock.elapsedRealtime() < cooldownEndTime;
    }
}
