/*
 * Collects settings and hands them to an OptionsImpl. Only the input stream has a setter, so build
 * always passes a null identifier, scope ZERO, an empty value map, an empty interceptor list and a
 * final null.
 */
package app.agconnect;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.agconnect.impl.OptionsImpl;

public final class AGConnectOptionsBuilder {
    private ConfigMode scope = ConfigMode.ZERO;
    private final Map values = new HashMap<>();
    private final List interceptors = new ArrayList<>();
    private String identifier;
    private InputStream inputStream;

    public AGConnectOptionsBuilder setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }

    public AGConnectOptions build(Context context) {
        // Each call creates a new OptionsImpl from the builder's current fields, so later
        // setInputStream calls do not affect options already built.
        return new OptionsImpl(context, this.identifier, this.scope, this.inputStream, this.values, this.interceptors, null);
    }
}
