/*
 * Static accessors over one private SharedPreferences file named "loveClub", looked up through
 * AppContext on every call. Each setter writes a single key through putString, putInt or
 * putBoolean, each committing with apply. Each getter reads the same literal key with a fixed
 * default: null for strings, 0 for ints, false for booleans. clear wipes the whole file.
 */
package app.prefs;

import android.app.Activity;
import android.content.SharedPreferences;

import core.AppContext;

public abstract class LoveClubPrefs {

    public static void setVideoCouponDesc(String ischeck) {
        putString("isVideoCouponDesc", ischeck);
    }

    public static void setVideoCouponNum(String ischeck) {
        // This key differs from "isVideoCouponDesc" only in its suffix, and getVideoCouponNum
        // reads this exact spelling, so the two must change together.
        putString("isVideoCouponNUM", ischeck);
    }

    public static void setSaveVideoSecond(int clsed) {
        putInt("saveVideoSecond", clsed);
    }

    public static void setVipType(String isvip) {
        putString("KEY_VIP_TYPE", isvip);
    }

    public static void setHomeMsg(String isvip) {
        putString("mokoHomeMsg", isvip);
    }

    /**
     * This removes every key in the file, including the IM account and token, and persists
     * asynchronously through apply.
     */
    public static void clear() {
        SharedPreferences.Editor editor = LoveClubPrefs.getPrefs().edit();
        editor.clear();
        editor.apply();
    }

    public static void setUserUseVideo(String needM) {
        putString("KEY_USER_USE_VIDEO", needM);
    }

    public static void setUserCouponBtnDesc(String isusercouponbtndesc) {
        putString("KEY_USER_ISUSERCOUPONDBTNESC", isusercouponbtndesc);
    }


    public static void setVoice(String voice) {
        putString("KEY_USER_USE_VOICE", voice);
    }

    public static void setChatFreeTwo(String chatFreeTwo) {
        putString("KEY_CHAT_FREE_TWO", chatFreeTwo);
    }

    public static void setCouponDesc(String needM) {
        putString("CouponDesc", needM);
    }

    public static void setOtherUserVideoAuth(boolean auth) {
        putBoolean("KEY_OTHER_USER_VIDEO_AUTH", auth);
    }

    public static void setRoomScrollGuideShown(boolean shown) {
        putBoolean("room_scroll_guide_shown", shown);
    }

    public static void setTvVip(String value) {
        putString("KEY_TV_VIP", value);
    }

    public static void setImAccount(String account) {
        putString("love_club_im_account", account);
    }

    public static void setImToken(String token) {
        putString("love_club_im_token", token);
    }

    /**
     * An unset key reads as false, so an absent flag looks the same as one explicitly stored as
     * false.
     */
    private static boolean getBoolean3(String key) {
        SharedPreferences p = getPrefs();
        return p.getBoolean(key, false);
    }

    public static String getUserUseVideo() {
        return getString3("KEY_USER_USE_VIDEO");
    }

    public static String getUserCouponBtnDesc() {
        return getString3("KEY_USER_ISUSERCOUPONDBTNESC");
    }

    public static boolean isOtherUserVideoAuth() {
        return getBoolean3("KEY_OTHER_USER_VIDEO_AUTH");
    }

    public static boolean isRoomScrollGuideShown() {
        return getBoolean3("room_scroll_guide_shown");
    }

    /**
     * AppContext.getContext must already return a usable Context; MODE_PRIVATE keeps the file
     * readable only by this app.
     */
    static SharedPreferences getPrefs() {
        return AppContext.getContext().getSharedPreferences("loveClub", Activity.MODE_PRIVATE);
    }

    /**
     * The result is null whenever the key was never written or has been cleared, so every string
     * getter can return null.
     */
    private static String getString3(String key) {
        SharedPreferences p = getPrefs();
        return p.getString(key, null);
    }

    public static String getImAccount() {
        return getString3("love_club_im_account");
    }

    public static String getImToken() {
        return getString3("love_club_im_token");
    }

    public static String getVideoCouponNum() {
        return getString3("isVideoCouponNUM");
    }

    /**
     * This returns 0 both when nothing was saved and when 0 was stored; callers cannot tell the
     * two apart.
     */
    public static int getSaveVideoSecond() {
        return getInt2("saveVideoSecond");
    }

    public static String getVipType() {
        return getString3("KEY_VIP_TYPE");
    }

    public static String getHomeMsg() {
        return getString3("mokoHomeMsg");
    }


    private static int getInt2(String key) {
        SharedPreferences p = getPrefs();
        return p.getInt(key, 0);
    }

    /**
     * The boolean, int and string writers each open a fresh editor per key, so every setter call
     * is its own separate commit.
     */
    private static void putBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = LoveClubPrefs.getPrefs().edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    private static void putInt(String key, int val) {
        SharedPreferences.Editor editor = LoveClubPrefs.getPrefs().edit();
        editor.putInt(key, val);
        editor.apply();
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background; a null
     * value removes the key rather than storing null.
     */
    private static void putString(String key, String val) {
        SharedPreferences.Editor editor = LoveClubPrefs.getPrefs().edit();
        editor.putString(key, val);
        editor.apply();
    }
}
