package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The started activities, oldest first. MOKOApplication registers {@link #CALLBACKS} so every
 * activity is added when created and removed when destroyed.
 */
public final class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    public static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                activities.remove(activity);
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The resumed activity is the one on top (e.g. after returning to a singleTask one).
            synchronized (activities) {
                if (activities.remove(activity)) {
                    activities.add(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }
    };

    private ActivityStack() {
    }

    public static Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public static Activity getCurrent() {
        return getTopActivity();
    }

    /** The top activity, or the application context when no activity is open. */
    public static Context getCurrentContext() {
        Activity top = getTopActivity();
        return top != null ? top : core.AppContext.getContext();
    }

    /** The activity opened just before the given one, or null. */
    public static Activity getPrevious(Activity activity) {
        synchronized (activities) {
            int index = activities.indexOf(activity);
            return index > 0 ? activities.get(index - 1) : null;
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /** Finishes every activity except {@code keep} (which the caller finishes itself, if at all). */
    public static void finishAll(Activity keep) {
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<>(activities);
        }
        for (Activity activity : copy) {
            if (activity != keep && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void finishOthers(Activity keep) {
        finishAll(keep);
    }

    public static void finishAllExcept(Activity keep) {
        finishAll(keep);
    }
}
