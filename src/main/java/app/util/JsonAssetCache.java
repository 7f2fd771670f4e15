/*
 * Keeps one in-memory list per known JSON asset, in five static slots, for the program's lifetime.
 * getJsonPath maps an id to an asset path, and the path selects the slot in both getCachedList and
 * putCachedList.
 */
package app.util;

import java.util.List;

/**
 * 静态 JSON 资源缓存。
 */
public abstract class JsonAssetCache {
    private static List cachedV66 = null;
    private static List cachedV188 = null;
    private static List cachedV520 = null;
    private static List cachedV1314 = null;
    private static List cachedV9999 = null;

    /**
     * Only ids 66, 188, 520, 1314 and 9999 have paths; any other id gives null.
     */
    public static String getJsonPath(int id) {
        if (id == 66) return "assets/json/v66.json";
        if (id == 188) return "assets/json/v188.json";
        if (id == 520) return "assets/json/v520.json";
        if (id == 1314) return "assets/json/v1314.json";
        if (id == 9999) return "assets/json/v9999.json";
        return null;
    }

    /**
     * Returns null both for an empty slot and for a path outside the five known ones, so callers
     * see both as a miss.
     */
    public static List getCachedList(String path) {
        if (path == null) return null;
        if (cachedV66 != null && path.equals("assets/json/v66.json")) return cachedV66;
        if (cachedV188 != null && path.equals("assets/json/v188.json")) return cachedV188;
        if (cachedV520 != null && path.equals("assets/json/v520.json")) return cachedV520;
        if (cachedV1314 != null && path.equals("assets/json/v1314.json")) return cachedV1314;
        if (cachedV9999 == null || !path.equals("assets/json/v9999.json")) return null;
        return cachedV9999;
    }

    /**
     * Stores the list only into an empty slot. The first list put for a path stays, later puts for
     * it are ignored, and unknown paths are dropped.
     */
    public static void putCachedList(List list, String path) {
        if (path == null) return;
        if (cachedV66 == null && path.equals("assets/json/v66.json")) {
            cachedV66 = list;
        } else if (cachedV188 == null && path.equals("assets/json/v188.json")) {
            cachedV188 = list;
        } else if (cachedV520 == null && path.equals("assets/json/v520.json")) {
            cachedV520 = list;
        } else if (cachedV1314 == null && path.equals("assets/json/v1314.json")) {
            cachedV1314 = list;
        } else if (cachedV9999 == null && path.equals("assets/json/v9999.json")) {
            cachedV9999 = list;
        }
    }
}
