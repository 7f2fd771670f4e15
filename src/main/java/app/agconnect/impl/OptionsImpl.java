/*
 * Resolves configuration strings for the connect SDK from three sources, checked in order for each
 * key. First comes the map of set values, then a resolver registered in ConfigRegistry under the
 * key, then a JSON services config. The config is parsed from the builder's stream in the
 * constructor. If that stream is null or cannot be parsed, the asset is read on the first lookup
 * that reaches the file and kept, as an empty object if it is missing or unreadable, so it is read
 * at most once. getString is synchronized, so that lazy assignment of config happens under the
 * object's lock.
 */
package app.agconnect.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.agconnect.AGConnectOptions;
import app.agconnect.ConfigMode;
import app.agconnect.ConfigRegistry;

/**
 * Options read from a services config (the stream given to the builder, else the asset
 * "agconnect-services.json"). A key is a '/'-separated path into that JSON; set values come first
 * and a resolver registered in ConfigRegistry under the key answers before the file.
 */
public class OptionsImpl implements AGConnectOptions {
    private static final String CONFIG_ASSET = "agconnect-services.json";

    private final Context context;
    private final String identifier;
    private final ConfigMode mode;
    private final Map values;
    private final List interceptors;
    private final String packageName;
    private JSONObject config;

    public OptionsImpl(Context context, String identifier, ConfigMode mode, InputStream inputStream, Map values,
                       List interceptors, String packageName) {
        this.context = context;
        this.identifier = identifier;
        this.mode = mode;
        this.values = values;
        this.interceptors = interceptors;
        this.packageName = packageName;
        // Null when no stream was given or it failed to parse; getString then loads the asset in
        // its place.
        this.config = read(inputStream);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public synchronized String getString(String key) {
        if (key == null) {
            return null;
        }
        // A leading slash is dropped, so "/a/b" and "a/b" find the same set value, resolver and
        // JSON node.
        String path = key.startsWith("/") ? key.substring(1) : key;
        Object value = values.get(path);
        if (value != null) {
            return String.valueOf(value);
        }
        // A registered resolver's answer is returned as is, even when null; the JSON file is not
        // consulted for that key.
        ConfigRegistry.Resolver resolver = (ConfigRegistry.Resolver) ConfigRegistry.getRegistry().get(path);
        if (resolver != null) {
            return resolver.resolve(this);
        }
        if (config == null) {
            config = readAsset();
        }
        Object node = config;
        // Walks one object level per segment: for "a/b" on {"a":{"b":5}} the result is "5". If a
        // segment reaches a non-object, such as "a/b/c" there, the lookup returns null.
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        // A path that ends on an object rather than a leaf value yields null, not the object's
        // JSON text.
        return node == null || node instanceof JSONObject ? null : String.valueOf(node);
    }

    /** The identifier given to the builder, else the package the options belong to. */
    @Override
    public String getIdentifier() {
        if (!TextUtils.isEmpty(identifier)) {
            return identifier;
        }
        return packageName != null ? packageName : context.getPackageName();
    }

    @Override
    public ConfigMode getMode() {
        return mode;
    }

    private JSONObject readAsset() {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            JSONObject json = read(in);
            // An unparseable asset becomes an empty object too, so config is never null again and
            // later lookups do not reread the asset.
            return json == null ? new JSONObject() : json;
        } catch (IOException e) {
            Log.w("AGConnectOptions", "no " + CONFIG_ASSET + " in assets");
            return new JSONObject();
        }
    }

    /**
     * Buffers the whole stream in memory and decodes it as UTF-8 before parsing. The stream is not
     * closed here; readAsset closes its own stream through try-with-resources.
     */
    private static JSONObject read(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w("AGConnectOptions", "unreadable services config", e);
            return null;
        }
    }
}
