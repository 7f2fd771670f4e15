package com.qy.viso.utils.common;

import android.app.Application;
import android.content.Context;

import core.AppContext;

/**
 * Base of the app's Application: it keeps the running instance for code that has no Context and
 * hands it to {@link AppContext} before anything else runs.
 */
public class BaseAppliction extends Application {

    private static BaseAppliction instance;

    public static BaseAppliction getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        AppContext.init(this);
    }
}
