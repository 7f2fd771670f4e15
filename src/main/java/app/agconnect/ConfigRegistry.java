/*
 * A process-wide static map from a name to a Resolver that derives a string from options.
 * Registering an existing name replaces its resolver.
 */
package app.agconnect;

import java.util.HashMap;
import java.util.Map;

public abstract class ConfigRegistry {
    private static final Map registry = new HashMap<>();

    public static Map getRegistry() {
        return registry;
    }

    public static void register(String name, Resolver resolver) {
        registry.put(name, resolver);
    }

    public interface Resolver {
        String resolve(AGConnectOptions options);
    }
}
