/*
 * Parses a decimal int, returning 0 when StringUtil reports the text empty; text such as "12a"
 * still throws NumberFormatException from Integer.parseInt.
 */
package app.util;

import com.netease.nim.uikit.common.util.string.StringUtil;

public abstract class NumberParser {

    public static final int parseIntOrZero(String value) {
        if (StringUtil.isEmpty(value)) {
            return 0;
        }
        return Integer.parseInt(value);
    }
}
