/*
 * Replaces full-width Chinese punctuation with ASCII equivalents one character at a time, leaving
 * all other text unchanged; a null argument throws NullPointerException.
 */
package app.util;

/**
 * 把中文全角标点统一转成半角。
 */
public abstract class PunctuationNormalizer {

    public static String replacePunctuation(String string) {
        // Both curly double quotes become a plain '"'. Curly single quotes and other full-width
        // characters are left as they are.
        return string
                .replace('，', ',')      // 逗号
                .replace('。', '.')      // 句号
                .replace('【', '[')      // 左方括号
                .replace('】', ']')      // 右方括号
                .replace('？', '?')      // 问号
                .replace('！', '!')      // 感叹号
                .replace('（', '(')       // 左括号
                .replace('）', ')')       // 右括号
                .replace('“', '\"')     // 左引号
                .replace('”', '\"');     // 右引号
    }
}
