package com.netease.nim.uikit.common.util.string;

import java.util.UUID;

/**
 * String helpers of the chat kit.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** True for null, "" and text of blanks only. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** A random UUID as 32 hex digits, without dashes (used for temporary file names). */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Length for input limits: an ASCII character counts 1, any other character 2. */
    public static int counterChars(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            count += str.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    /** The text with every space, tab and line break removed. */
    public static String removeBlanks(String content) {
        if (content == null) {
            return null;
        }
        return content.replaceAll("\\s", "");
    }
}
