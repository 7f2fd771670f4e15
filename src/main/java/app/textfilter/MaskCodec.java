/*
 * Wraps text as Base64 of a fixed prefix, "|" and the text, unwraps it again, and masks filtered
 * words in messages from non-friends.
 */
package app.textfilter;

import android.util.Base64;

import com.qy.viso.common.bean.UserLoginInfo;

import logging.Logger2;

/**
 * 属性编码
 *
 */
public abstract class MaskCodec {


    private static String prefix = "YXhpYW9kaWFv";

    /**
     * 解码
     *
     * @param text 编码文本
     * @return 原文
     */
    public static String decode(String text) {
        try {
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);

            String s = new String(bytes);
            // Text lacking the prefix marker, or input that Base64 rejects, is returned unchanged;
            // split limit 2 keeps any "|" inside the original text.
            if (s.startsWith(prefix + "|")) {
                String[] parts = s.split("\\|", 2);
                if (parts.length == 2) {
                    return parts[1];
                }
            }
        } catch (Exception e) {
            Logger2.getInstance().logError(e);
        }

        return text;
    }

    /**
     * 编码
     *
     * @param text 原文
     * @return 编码文本
     */
    public static String encode(String text) {
        return Base64.encodeToString((prefix + "|" + text).getBytes(), Base64.DEFAULT);
    }

    /**
     * 非好友消息中的敏感词用*号替换
     */
    public static String maskMessage(String msg, String userId) {
        // MIN_HITS is not MODE_EXACT, so matching takes the longest word at each position;
        // friends' messages pass unchanged.
        if (WordFilter.getInstance().containsWord(msg, WordFilter.MIN_HITS) && !UserLoginInfo.getInstance().isFriend(userId)) {
            msg = WordFilter.getInstance().mask(msg, WordFilter.MIN_HITS, "*");
        }
        return msg;
    }
}
