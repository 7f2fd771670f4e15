/*
 * Contract for holding an extras map with per-key reads and writes.
 */
package app.payload;

import java.util.Map;

public interface ExtrasBridge {
    void setExtras(Map map);

    Object getValue(String str);

    void putValue(String str, Object obj);

    Map getExtras();
}
