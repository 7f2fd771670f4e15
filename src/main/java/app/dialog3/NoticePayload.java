/*
 * Immutable notice data. Its integer code is split into a main code and a sub code, and it is
 * stamped with its creation time, which NoticeQueue uses to drop stale notices. Codes outside the
 * accepted range decode to 0 for both parts.
 */
package app.dialog3;

public class NoticePayload {
    public final int type;
    public final String title;
    public final String action;
    public final String subtitle;
    public final String icon;
    public final String link;
    public final int subCode;
    public final int mainCode;
    /**
     * Package-private; only the freshness check in NoticeQueue reads it.
     */
    final long createdAt;

    public NoticePayload(int type, String title, String action, String subtitle, String icon, String link, int code) {
        this.type = type;
        this.title = title;
        this.action = action;
        this.subtitle = subtitle;
        this.icon = icon;
        this.link = link;
        this.subCode = getSubCode(code);
        this.mainCode = getMainCode(code);
        this.createdAt = System.currentTimeMillis();
    }

    // Valid codes are 7000000 + mainCode * 1000 + subCode.
    public static boolean isValidCode(int code) {
        // Accepts 7000000 through 7009999, so mainCode runs 0 to 9 and subCode 0 to 999; for
        // example, 7004012 gives main 4 and sub 12.
        return code >= 7000000 && code < 7010000;
    }

    public static int getSubCode(int code) {
        if (isValidCode(code)) {
            return (code - 7000000) % 1000;
        }
        return 0;
    }

    public static int getMainCode(int code) {
        if (isValidCode(code)) {
            return (code - 7000000) / 1000;
        }
        return 0;
    }

    /**
     * NoticeRouter refreshes game config for these codes and for main code 2.
     */
    public boolean isUrgent() {
        return mainCode == 1 || mainCode == 4;
    }
}
