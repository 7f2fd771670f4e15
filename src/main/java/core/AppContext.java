package core;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own.
 * MOKOApplication sets it first thing in attachBaseContext.
 */
public final class AppContext {

    private static Application application;

    private AppContext() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }

    public static Context getContext() {
        return application;
    }
}
