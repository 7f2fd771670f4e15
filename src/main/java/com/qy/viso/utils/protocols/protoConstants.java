/*
 * Shared string constants with no behavior: analytics event names and parameter keys, preference
 * keys, punctuation and separators, algorithm names with their error texts, and package, class,
 * action and brand strings for reaching device permission screens. Every member is a public static
 * final String, so each value is inlined as a compile-time constant where it is used.
 */
package com.qy.viso.utils.protocols;

public class protoConstants {

    public static final String TAG = "viso";
    /**
     * Java charset lookups ignore case, so this lowercase spelling resolves the same as "UTF-8".
     */
    public static final String utf_8 = "utf-8";
    public static final String PREF_UTILS = "pref_utils";
    public static final String close = "close";
    /**
     * Each event value is matched as an exact string. A field can be renamed without changing the
     * key, but editing a value changes the key itself.
     */
    public static final String analy_login = "analy_login";
    public static final String analy_register = "analy_register";
    public static final String analy_start_chart = "analy_start_chart";
    public static final String analy_chart_msg = "analy_chart_msg";
    public static final String analy_chart_failed = "analy_chart_failed";
    public static final String analy_chart_audio_state = "analy_chart_audio_state";
    public static final String analy_chart_video_state = "analy_chart_video_state";
    public static final String analy_chart_join_channel = "analy_chart_join_channel";
    public static final String analy_chart_user_in = "analy_chart_user_in";
    public static final String analy_chart_float_window_back = "analy_chart_float_window_back";
    public static final String analy_chart_float_window_add = "analy_chart_float_window_add";
    public static final String analy_chart_float_window_remove = "analy_chart_float_window_remove";
    public static final String analy_chart_take_snap = "analy_chart_take_snap";
    public static final String analy_chart_gift_show = "analy_chart_gift_show";
    public static final String analy_chart_beauty_show = "analy_chart_beauty_show";
    public static final String analy_audio_permission_allow = "analy_audio_permission_allow";
    public static final String analy_audio_permission_deny = "analy_audio_permission_deny";
    public static final String analy_video_permission_allow = "analy_video_permission_allow";
    public static final String analy_video_permission_deny = "analy_video_permission_deny";
    public static final String analy_chat_take_snap = "analy_chat_take_snap";
    public static final String analy_chat_relate_yellow = "analy_chat_relate_yellow";

    /**
     * Call stage events cover start, per-media success or failure, local and remote video setup,
     * and hang-up.
     */
    public static final String analy_start_chart_page = "analy_start_chart_page";
    public static final String analy_chart_audio = "analy_chart_audio";
    public static final String analy_chart_audio_sucess = "analy_chart_audio_sucess";
    public static final String analy_chart_audio_failed = "analy_chart_audio_failed";
    public static final String analy_chart_video = "analy_chart_video";
    public static final String analy_chart_video_sucess = "analy_chart_video_sucess";
    public static final String analy_chart_video_failed = "analy_chart_video_failed";
    public static final String analy_chart_video_local_setup = "analy_chart_video_local_setup";
    public static final String analy_chart_video_remote_setup = "analy_chart_video_remote_setup";
    public static final String analy_chart_hungup_type = "analy_chart_hungup_type";
    public static final String analy_chart_hungup = "analy_chart_hungup";


    /**
     * Billing events cover product query, purchase, consume, order creation and final payment
     * results.
     */
    public static final String analy_gp_query = "analy_gp_query";
    public static final String analy_gp_query_sucess = "analy_gp_query_sucess";
    public static final String analy_gp_query_failed = "analy_gp_query_failed";
    public static final String analy_pay_buy = "analy_pay_buy";
    public static final String analy_pay_consume_failed = "analy_pay_consume_failed";
    public static final String analy_pay_buy_sucess = "analy_pay_buy_sucess";
    public static final String analy_pay_buy_failed = "analy_pay_buy_failed";
    public static final String analy_pay_consume = "analy_pay_consume";
    public static final String analy_pay_consume_sucess = "analy_pay_consume_sucess";
    public static final String analy_pay_create = "analy_pay_create";
    public static final String analy_pay_create_sucess = "analy_pay_create_sucess";
    public static final String analy_pay_sucess = "analy_pay_sucess";
    public static final String analy_pay_create_failed = "analy_pay_create_failed";
    public static final String analy_pay_failed = "analy_pay_failed";
    public static final String analy_pay_payment_info = "analy_pay_payment_info";

    /**
     * Parameter keys for payment info. The amount is in micros, where 1,000,000 micros is one
     * currency unit, so 4990000 means 4.99.
     */
    public static final String analy_pay_payment_info_AmountMicros = "amountmicros";
    public static final String analy_pay_payment_info_CurrencyCode = "currencycode";
    public static final String analy_pay_payment_info_userid = "userid";
    public static final String analy_pay_payment_info_productid = "productid";


    public static final String analy_find_page = "analy_find_page";
    public static final String analy_find_check_banner = "analy_find_check_banner";
    public static final String analy_find_check_uinfo = "analy_find_check_uinfo";
    public static final String analy_search_check_uinfo = "analy_search_check_uinfo";

    public static final String analy_find_match = "analy_find_match";

    /**
     * Asset path plus bracket and comma separators, kept with the other literal strings.
     */
    public static final String asset_conf = "app/conf";
    public static final String lbr = "(";
    public static final String rbr = ")";
    public static final String comma = ",";
    public static final String key_dynamic = "dynamic";
    public static final String version_code = "version-code";
    public static final String mapping = "mapping";

    //系统图标的显示
    public static final String appicon___ = "appicon://";

    //显示告密通知提示
    public static final String pref_k_secret_tips_show = "secret_tips_show";

    //显示告密等级通知提示
    public static final String pref_k_secret_level_tips_show_pre = "secret_level_tips_show_pre_";
    /**
     * The prefix above ends in an underscore so a suffix can be appended directly, and this key is
     * its separate companion.
     */
    public static final String pref_k_secret_level_tips_show_key = "secret_level_tips_show_key";

    public static final String dot = ".";

    public static final String n = "n";
    public static final String m = "m";
    public static final String at = "@";

    public static final String card_event_up_top = "uptop";
    public static final String card_event_un_top = "untop";

    public static final String ROOT = "ROOT";
    public static final String CHECK_OP = "checkOp";
    public static final String PACKAGE_NAME = "packageName";

    /**
     * Valid key lengths are 8, 16 or 32 for DES and 16, 24 or 32 bytes for AES, which are the
     * AES-128, AES-192 and AES-256 sizes. 16 bytes is the AES block size that CBC needs as its IV
     * length.
     */
    public static final String DES = "DES";
    public static final String DES_HINT_0 = "Des key length must be 8/16/32";

    public static final String AES_HINT_0 = "Aes key length must be 16/24/32";
    public static final String AES_HINT_1 = "Aes iv length must be 16";

    public static final String AES = "AES";
    public static final String AES_IV = "42b882384f24462040e6bb30278c1319";

    public static final String com_google_android_gms_ads_AdActivity = "com.google.android.gms.ads.AdActivity";


    /**
     * Component, extra and action names for vendor permission-editor screens are kept as plain
     * strings, so no vendor library is needed at compile time.
     */
    public static final String MIMU_567_CLASS = "com.miui.permcenter.permissions.AppPermissionsEditorActivity";
    public static final String MIMU_89_CLASS = "com.miui.permcenter.permissions.PermissionsEditorActivity";
    public static final String MIMU_PACKAGE = "com.miui.securitycenter";
    public static final String MIMU_EXTRA = "extra_pkgname";
    public static final String MIMU_ACTION = "miui.intent.action.APP_PERM_EDITOR";

    public static final String HUAWEI_PACKAGE = "com.huawei.systemmanager";
    public static final String HUAWEI_CLASS = "com.huawei.permissionmanager.ui.MainActivity";

    /**
     * Scheme prefix for a package URI, followed by the app's package name.
     */
    public static final String PACKAGE_COLON = "package:";
    public static final String MEIZU_ACTION = "com.meizu.safe.security.SHOW_APPSEC";

    /**
     * Lowercase brand names, suited to comparing against a lowercased device manufacturer or brand
     * string.
     */
    public static final String HUA_WEI = "huawei";
    public static final String HONOR = "honor";
    public static final String XIAO_MI = "xiaomi";
    public static final String VIVO = "vivo";
    public static final String OPPO = "oppo";
    public static final String RED_MI = "redmi";
    public static final String MEI_ZU = "meizu";

    /**
     * App-ops operation name for usage-stats access, as used with AppOpsManager checks.
     */
    public static final String android_get_usage_stats = "android:get_usage_stats";

    /**
     * TRANSFORMATION and AES_CBC_PKCS5Padding hold the same value. The NoPadding variant needs
     * input lengths that are multiples of 16 bytes.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String AES_CBC_PKCS5Padding = "AES/CBC/PKCS5Padding";
    public static final String AES_CBC_NoPadding = "AES/CBC/NoPadding";
    //MD5加密
    public static final String MD5 = "MD5";
    /**
     * MD_5 holds the same value as MD5, so either name gives the same digest lookup.
     */
    public static final String MD_5 = "MD5";

    public static final String task_delay_msg = "task_delay_msg";
    public static final String hex_ = "hex!";
    /**
     * A hex string needs an even length because each byte takes two characters, so "0aff" is two
     * bytes.
     */
    public static final String length_even_ = "length even!";
    public static final String param_error_ = "param error!";
    /**
     * ALGORITHM repeats the value of AES.
     */
    public static final String ALGORITHM = "AES";
    public static final String lost_order = "lost_order";

    /**
     * Dialog and standby event names follow the same analy_ naming as the event groups above.
     */
    public static final String analy_show_gift_dialog = "analy_show_gift_dialog";
    public static final String analy_show_beauty_dialog = "analy_show_beauty_dialog";

    public static final String analy_standby_call = "analy_standby_call";
    public static final String analy_want_chart_msg = "analy_want_chart_msg";
    public static final String analy_standby_woman = "analy_standby_woman";

}
