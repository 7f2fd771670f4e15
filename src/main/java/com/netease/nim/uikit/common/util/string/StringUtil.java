package com.netease.nim.uikit.common.util.string;

import java.util.UUID;

/**
 * String helpers of the chat kit.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Length as the input limits count it: a character outside ASCII (e.g. a CJK character)
     * counts as two.
     */
    public static int counterChars(String s) {
        if (s == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            count += s.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    /** A random UUID without its dashes (32 hex digits), used for file names. */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The text without any whitespace, or "" for null. */
    public static String removeBlanks(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("\\s", "");
    }
}
