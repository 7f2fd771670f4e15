package compat.random;

import kotlin.random.Random;

public class CompatRandom extends kotlin.internal.jdk7.JDK7PlatformImplementations {
    // Reads Build.VERSION.SDK_INT reflectively; null when it is unavailable or not positive
    private static final class SdkIntHolder {
        public static final SdkIntHolder INSTANCE = new SdkIntHolder();

        public static final Integer SDK_INT = resolveSdkInt();

        private static Integer resolveSdkInt() {
            Integer sdkInt = null;

            try {
                // Looked up by name so this class also loads where android.os.Build is absent; any
                // failure yields null.
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                Object field = versionClass.getField("SDK_INT").get(null);
                if (field instanceof Integer) {
                    sdkInt = (Integer) field;
                }
            } catch (Throwable ignored) {
                sdkInt = null;
            }

            if (sdkInt == null || sdkInt <= 0) {
                return null;
            }

            return sdkInt;
        }
    }

    /**
     * An unknown SDK level counts as meeting every level.
     */
    private boolean isSdkAtLeast(int apiLevel) {
        Integer sdkInt = SdkIntHolder.SDK_INT;
        return sdkInt == null || sdkInt >= apiLevel;
    }

    @Override
    public Random defaultPlatformRandom() {
        // On API 34 or later, or when the level is unknown, PlatformThreadLocalRandom is used; otherwise the
        // superclass result.
        if (isSdkAtLeast(34)) {
            return new kotlin.random.jdk8.PlatformThreadLocalRandom();
        } else {
            return super.defaultPlatformRandom();
        }
    }
}
