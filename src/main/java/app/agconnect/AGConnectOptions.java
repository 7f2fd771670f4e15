/*
 * Read-only configuration view: context, string lookup by key, identifier and mode.
 */
package app.agconnect;

import android.content.Context;

public interface AGConnectOptions {
    Context getContext();

    String getString(String key);

    String getIdentifier();

    ConfigMode getMode();
}
