package app.provider.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.agconnect.AGConnectOptions;
import app.agconnect.ConfigMode;
import app.agconnect.impl.OptionsImpl;
import app.provider.InstanceCache;

/**
 * The services config of one package, kept by InstanceCache per package name. It reads the
 * app's services config asset through OptionsImpl, identified by the package it belongs to.
 */
public class PackageInstance extends InstanceCache {
    private final AGConnectOptions options;

    public PackageInstance(Context context, String packageName) {
        options = new OptionsImpl(context, null, ConfigMode.ZERO, null, new HashMap(), new ArrayList(),
                packageName);
    }

    @Override
    public Context getContext() {
        return options.getContext();
    }

    @Override
    public String getString(String key) {
        return options.getString(key);
    }

    @Override
    public String getIdentifier() {
        return options.getIdentifier();
    }

    @Override
    public ConfigMode getMode() {
        return options.getMode();
    }
}
