/*
 * Wraps the system clipboard: one method writes labelled plain text, and the other reads the
 * current text through readClipboardText and takes the value after a "fromuid=" prefix. When the
 * clipboard service is unavailable, both do nothing or return a default.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public abstract class ClipboardUtil {

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null, and the copy is then skipped.
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(label, text);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * 从剪切板获取邀请uid
     *
     * 剪切板样式: fromuid=123456
     */
    public static String getFromUidFromClipboard(Context context) {
        // Every no-match case returns this empty string, so callers never receive null.
        String inviterUid = "";

        String clipContent = readClipboardText(context);
        if (clipContent == null) return inviterUid;


        // Splits on every '='. "fromuid=123456" gives ["fromuid","123456"] and returns "123456".
        // "fromuid=12=3" returns only "12". "fromuid=" yields a single element, because split
        // drops trailing empty strings, so the result stays "".
        String[] splittyContent = clipContent.split("=");
        if (splittyContent.length > 0) {
            String fromuid = splittyContent[0];
            if ("fromuid".equals(fromuid) && splittyContent.length > 1) {
                inviterUid = splittyContent[1];
            }
        }
        return inviterUid;
    }


    private static String readClipboardText(Context context) {
        ClipboardManager systemService = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String clipContent = null;
        if (systemService != null) {
            CharSequence clipData = systemService.getText();
            // A missing or empty clip gives null here rather than "", and getFromUidFromClipboard
            // treats that as no match.
            if (clipData != null && !TextUtils.isEmpty(clipData)) {
                String content = clipData.toString();
                if (!TextUtils.isEmpty(content)) {
                    clipContent = content;
                }
            }
        }
        return clipContent;
    }
}
