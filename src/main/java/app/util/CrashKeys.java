/*
 * Maintains Crashlytics custom keys that describe app state at crash time. initCrashKeys must run
 * first: it writes the startup keys, sets the ready flag and registers a lifecycle callback that
 * records the resumed Activity as "page". Until then, every key write is a no-op. The in_live,
 * in_call and in_game flags are backed by reference counts, so nested enter/exit pairs keep a flag
 * true until the last exit. setInGame writes in_game directly, alongside its own boolean.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Crashlytics 自定义键封装。集中管理所有 app 上下文 key，调用方一行搞定。
 *
 * 常驻 key（启动时一次性写入）：
 *  - vc / vn / page
 *  - in_live / in_call / in_game （bool，true 表示有未结束场景）
 *
 * 线程安全：内部计数 AtomicInteger；退出次数多于进入时计数拉回 0。
 */
public abstract class CrashKeys {

    /**
     * Set only after the startup keys are written. setStringKey and setBoolKey check it, so writes
     * made before initialization, or after Firebase failed to load, are dropped.
     */
    private static volatile boolean crashlyticsReady = false;

    private static final AtomicInteger liveCount = new AtomicInteger();
    private static final AtomicInteger callCount = new AtomicInteger();
    private static final AtomicInteger gameCount = new AtomicInteger();

    // ──────────────── 普通 key 写入（直接 setCustomKey，不累加计数）────────────────

    /** 写入字符串 key */
    static void reportKeyValue(String key, String value) {
        setStringKey(key, value);
    }

    // ──────────────── 场景状态 ────────────────

    /** state: "in_live" / "in_call" / "in_game" */
    public static void enterState(String state) {
        final AtomicInteger counter = counterFor(state);
        if (counter != null) {
            // The counter never goes below 0, so after an increment it is at least 1 and this
            // always writes true.
            setBoolKey(state, counter.incrementAndGet() > 0);
        }
    }

    public static void exitState(String state) {
        final AtomicInteger counter = counterFor(state);
        if (counter != null) {
            int before;
            int after;
            // The compare-and-set loop keeps a concurrent enter or exit from being lost. An exit
            // at 0 stays at 0: one enter followed by two exits goes 1→0→0, and the flag reads
            // false.
            do {
                before = counter.get();
                after = before > 0 ? before - 1 : 0; // 拉回 0，避免负数
            } while (!counter.compareAndSet(before, after));
            setBoolKey(state, after > 0);
        }
    }

    private static AtomicInteger counterFor(String state) {
        if ("in_live".equals(state)) return liveCount;
        if ("in_call".equals(state)) return callCount;
        if ("in_game".equals(state)) return gameCount;
        // Unknown state names return null, and enterState and exitState then ignore them.
        return null;
    }

    /**
     * Independent of gameCount. setInGame overwrites the in_game key without touching the counter,
     * so the key reflects whichever path wrote last.
     */
    private static volatile boolean inGame = false;

    /** 设置是否在游戏中，并同步写入 in_game key */
    public static void setInGame(boolean value) {
        inGame = value;
        setBoolKey("in_game", value);
    }

    public static boolean isInGame() {
        return inGame;
    }

    // ──────────────── 初始化 + 页面同步 ────────────────

    public static void initCrashKeys(Application application) {
        // Any Throwable from Firebase returns before crashlyticsReady is set and before the
        // lifecycle callback is registered.
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // 启动时静态 key
            crashlytics.setCustomKey("vc", 117);
            crashlytics.setCustomKey("vn", "1.1.0.17");
            crashlytics.setCustomKey("page", "launch");
            crashlytics.setCustomKey("in_live", false);
            crashlytics.setCustomKey("in_call", false);
            crashlytics.setCustomKey("in_game", false);
            crashlyticsReady = true;
        } catch (Throwable ignore) {
            // Firebase 不可用时跳过，不注册回调
            return;
        }

        // Activity 切换自动更新 page
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only the simple class name is recorded, so Activities with the same simple name
                // in different packages report the same page.
                reportKeyValue("page", activity.getClass().getSimpleName());
            }
            @Override public void onActivityCreated(Activity a, Bundle s) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle s) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    // ──────────────── 私有 helper，未初始化时 no-op ────────────────

    private static void setStringKey(String key, String value) {
        if (!crashlyticsReady) return;
        // Failures are swallowed, so reporting a key never throws to the caller.
        try { FirebaseCrashlytics.getInstance().setCustomKey(key, value); } catch (Throwable ignore) {}
    }

    private static void setBoolKey(String key, boolean value) {
        if (!crashlyticsReady) return;
        try { FirebaseCrashlytics.getInstance().setCustomKey(key, value); } catch (Throwable ignore) {}
    }
}
