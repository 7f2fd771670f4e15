package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.HashMap;

import app.locale.LanguageManager;
import core.AppContext;
import logging.Logger2;

/**
 * App-wide helpers: localized strings and toasts, the common request parameters, sex/age and level
 * badges, image loading, the soft keyboard and a few number formats.
 */
public final class AppUtils {

    /** Badge colours: sex 1 is male, 2 is female. */
    private static final int COLOR_MALE = 0xFF4DA6FF;
    private static final int COLOR_FEMALE = 0xFFFF6B9D;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context localizedContext;
    private static Toast lastToast;

    private AppUtils() {
    }

    // ---------------------------------------------------------------- strings

    /** The application context with the language chosen in LanguageManager applied. */
    private static synchronized Context localized() {
        if (localizedContext == null) {
            localizedContext = LanguageManager.getInstance().attachContext(AppContext.getContext());
        }
        return localizedContext;
    }

    /** Called after the language is switched; the next string is read in the new language. */
    public static synchronized void onLanguageChanged(Context context) {
        localizedContext = context;
    }

    public static String getString(int resId) {
        return localized().getString(resId);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static String getStringRes(int resId) {
        return getString(resId);
    }

    // ---------------------------------------------------------------- toasts

    /** Shows a short toast on the main thread; a new toast replaces the one still showing. */
    public static void showToast(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (lastToast != null) {
                    lastToast.cancel();
                }
                lastToast = Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT);
                lastToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showToastResource(int resId) {
        showToast(resId);
    }

    public static void toastRes(int resId) {
        showToast(resId);
    }

    public static void toast(int resId) {
        showToast(resId);
    }

    public static void toast(String text) {
        showToast(text);
    }

    public static void showMessage(int resId) {
        showToast(resId);
    }

    public static void showMessage(String text) {
        showToast(text);
    }

    public static void showToastText(String text) {
        showToast(text);
    }

    public static void showToastMessage(String text) {
        showToast(text);
    }

    public static void toastMessage(String text) {
        showToast(text);
    }

    public static void showText(String text) {
        showToast(text);
    }

    // ---------------------------------------------------------------- request parameters

    /**
     * A new mutable map with the parameters every API request carries: the signed-in user's uid
     * and token, the platform and the app language. Callers add their own keys.
     */
    public static <V> HashMap<String, V> getBaseParams() {
        HashMap<String, Object> params = new HashMap<>();
        UserLoginInfo user = UserLoginInfo.getInstance();
        params.put("uid", String.valueOf(user.getUid()));
        params.put("token", user.getToken() == null ? "" : user.getToken());
        params.put("platform", "android");
        String lang = LanguageManager.getInstance().getLanguageCode();
        params.put("lang", lang == null ? "" : lang);
        @SuppressWarnings("unchecked")
        HashMap<String, V> typed = (HashMap<String, V>) (HashMap<String, ?>) params;
        return typed;
    }

    public static HashMap<String, String> commonParams() {
        return getBaseParams();
    }

    public static HashMap<String, String> getPublicParams() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> getCommonParams() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> createParams() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> newParamMap() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> baseParams() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> newParams() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> buildBaseParams() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> createBaseParams() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> createParamMap() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> newParamsMap() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> buildParams() {
        return getBaseParams();
    }

    public static <V> HashMap<String, V> getParams() {
        return getBaseParams();
    }

    /** Lower-case hex MD5 of the text (used for the device_id the login requests send). */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
            return "";
        }
    }

    // ---------------------------------------------------------------- sex, age and level badges

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void setBadgeBackground(TextView view, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(view.getResources().getDisplayMetrics().density * 8);
        view.setBackground(background);
    }

    /** Age on a badge in the sex colour, with the sex sign in front (♂ for 1, ♀ otherwise). */
    public static void setSexAge(TextView view, int sex, Object age) {
        if (view == null) {
            return;
        }
        view.setText((sex == 1 ? "\u2642 " : "\u2640 ") + toInt(age));
        setBadgeBackground(view, sex == 1 ? COLOR_MALE : COLOR_FEMALE);
        view.setVisibility(View.VISIBLE);
    }

    public static void setSexAndAge(TextView view, int sex, Object age) {
        setSexAge(view, sex, age);
    }

    public static void setAgeText(TextView view, int sex, Object age) {
        setSexAge(view, sex, age);
    }

    public static void applyAgeStyle(TextView view, int sex, int age) {
        setSexAge(view, sex, age);
    }

    /**
     * Level number on a badge. Its colour darkens every ten levels, in blue for a male (wealth)
     * level and pink for a female (charm) level.
     */
    public static void setLevelText(TextView view, int sex, Object level) {
        if (view == null) {
            return;
        }
        int value = toInt(level);
        view.setText(String.valueOf(value));
        int base = sex == 1 ? COLOR_MALE : COLOR_FEMALE;
        int tier = Math.min(value / 10, 5);
        int r = ((base >> 16) & 0xff) * (10 - tier) / 10;
        int g = ((base >> 8) & 0xff) * (10 - tier) / 10;
        int b = (base & 0xff) * (10 - tier) / 10;
        setBadgeBackground(view, 0xff000000 | (r << 16) | (g << 8) | b);
        view.setVisibility(View.VISIBLE);
    }

    public static void applyLevelStyle(TextView view, int sex, Object level) {
        setLevelText(view, sex, level);
    }

    public static void setLevelBadge(TextView view, int sex, Object level) {
        setLevelText(view, sex, level);
    }

    public static void setSexAndLevel(TextView view, int sex, Object level) {
        setLevelText(view, sex, level);
    }

    public static void setSexLevel(TextView view, int sex, Object level) {
        setLevelText(view, sex, level);
    }

    /** A man shows his wealth level, a woman her charm level. */
    public static void setLevel(TextView view, int sex, int wealthLevel, int charmLevel) {
        setLevelText(view, sex, sex == 1 ? wealthLevel : charmLevel);
    }

    public static void setUserLevel(TextView view, int sex, int wealthLevel, int charmLevel) {
        setLevel(view, sex, wealthLevel, charmLevel);
    }

    public static void setGradeText(TextView view, int sex, int wealthLevel, int charmLevel) {
        setLevel(view, sex, wealthLevel, charmLevel);
    }

    // ---------------------------------------------------------------- images

    /** Loads the url into the view with Glide, showing {@code placeholder} (0 for none) until then. */
    public static void loadImage(Context context, String url, int placeholder, ImageView view) {
        if (view == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        Glide.with(context != null ? context : view.getContext()).load(url).apply(options).into(view);
    }

    public static void loadImage(ImageView view, String url) {
        loadImage(null, url, 0, view);
    }

    public static void loadTalneviaImage(Context context, String url, int placeholder, ImageView view) {
        loadImage(context, url, placeholder, view);
    }

    public static void loadRealPersonImage(Context context, String url, int placeholder, ImageView view) {
        loadImage(context, url, placeholder, view);
    }

    public static void loadCircleImage(Context context, String url, int placeholder, ImageView view) {
        if (view == null) {
            return;
        }
        RequestOptions options = RequestOptions.circleCropTransform();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        Glide.with(context != null ? context : view.getContext()).load(url).apply(options).into(view);
    }

    public static void loadAvatar(ImageView view, String url) {
        loadCircleImage(null, url, 0, view);
    }

    public static void setAvatarUrl(ImageView view, String url) {
        loadAvatar(view, url);
    }

    public static void setImageUrl(ImageView view, String url) {
        loadImage(view, url);
    }

    public static void loadDraweeImage(ImageView view, String url) {
        loadImage(view, url);
    }

    /** Loads a drawable resource (animated WebP/GIF included) into the view. */
    public static void loadResourceImage(ImageView view, int resId) {
        if (view != null) {
            Glide.with(view.getContext()).load(resId).into(view);
        }
    }

    public static void setResImage(ImageView view, int resId) {
        loadResourceImage(view, resId);
    }

    // ---------------------------------------------------------------- keyboard, screen, vibration

    /** Shows (focusing the view) or hides the soft keyboard for the view. */
    public static void setSoftInputVisible(boolean show, Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setKeyboardVisible(boolean show, Context context, View view) {
        setSoftInputVisible(show, context, view);
    }

    public static void setKeyboardShown(boolean show, Context context, View view) {
        setSoftInputVisible(show, context, view);
    }

    public static void showKeyboard(boolean show, Context context, View view) {
        setSoftInputVisible(show, context, view);
    }

    public static void toggleSoftInput(boolean show, Context context, View view) {
        setSoftInputVisible(show, context, view);
    }

    /** Keeps the activity's screen on for the given seconds while an overlay is showing. */
    public static void setOverlayTimeout(final Activity activity, long seconds) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && activity.getWindow() != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }, seconds * 1000L);
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    // ---------------------------------------------------------------- numbers

    /** value / divisor rounded half-up to {@code scale} decimals, as text ("12", "1.5"). */
    public static String formatDivide(double value, int divisor, int scale) {
        return BigDecimal.valueOf(value).divide(new BigDecimal(divisor), scale, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /** Groups thousands: 1234567 gives "1,234,567". */
    public static String formatNumber(Object number) {
        return new DecimalFormat("#,###.##").format(new BigDecimal(String.valueOf(number)));
    }

    public static String formatPoints(Object points) {
        return formatNumber(points);
    }

    // ---------------------------------------------------------------- profile fields

    /** The shown name of the user's trade (occupation), or null when none is set. */
    public static String getTradeText(ToUserRoomInfoResponse.ToUserRoom room) {
        return keyNameText(room.getTrade());
    }

    /** The shown name of the user's marital status, or null when none is set. */
    public static String getMarriageText(ToUserRoomInfoResponse.ToUserRoom room) {
        return keyNameText(room.getMarriage());
    }

    /** The user's spoken languages joined with ", ", or null when there are none. */
    public static String getSpeakLangText(ToUserRoomInfoResponse.ToUserRoom room) {
        java.util.List<ToUserRoomInfoResponse.KeyName> langs = room.getSpeak_lang();
        if (langs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ToUserRoomInfoResponse.KeyName lang : langs) {
            String name = keyNameText(lang);
            if (name != null) {
                sb.append(sb.length() == 0 ? "" : ", ").append(name);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** The user's resident area, or null when none is set. */
    public static String getLiveLocationText(ToUserRoomInfoResponse.ToUserRoom room) {
        String location = room.getLive_location();
        return TextUtils.isEmpty(location) ? null : location;
    }

    /** The self-introduction to show: the user's own, or the server's default when none is written. */
    public static String getIntroText(ToUserRoomInfoResponse.ToUserRoom room) {
        return TextUtils.isEmpty(room.getIntro()) ? room.getDefaultIntro() : room.getIntro();
    }

    /** Area keys of the resident location ("A" or "A,B"), which the area picker pre-selects. */
    public static java.util.List<String> buildTopicList(ToUserRoomInfoResponse.ToUserRoom room) {
        java.util.List<String> keys = new java.util.ArrayList<>();
        if (!TextUtils.isEmpty(room.getLive_location())) {
            keys.addAll(java.util.Arrays.asList(room.getLive_location().split(",")));
        }
        return keys;
    }

    /** Keys of the spoken languages, which the language picker (choice type 10011) pre-selects. */
    public static java.util.List<String> buildBannerList(ToUserRoomInfoResponse.ToUserRoom room) {
        java.util.List<String> keys = new java.util.ArrayList<>();
        if (room.getSpeak_lang() != null) {
            for (ToUserRoomInfoResponse.KeyName lang : room.getSpeak_lang()) {
                keys.add(lang.getKey());
            }
        }
        return keys;
    }

    /** Ids of the chosen skills, which the skill picker (choice type 10013) pre-selects. */
    public static java.util.List<String> buildRoomList(ToUserRoomInfoResponse.ToUserRoom room) {
        java.util.List<String> keys = new java.util.ArrayList<>();
        if (room.getSkills() != null) {
            for (com.qy.viso.common.bean.http.my.TagResponse.ChildTag skill : room.getSkills()) {
                keys.add(String.valueOf(skill.getId()));
            }
        }
        return keys;
    }

    /** The trade key as a one-item list (empty when none), which the occupation picker pre-selects. */
    public static java.util.List<String> buildGiftList(ToUserRoomInfoResponse.ToUserRoom room) {
        java.util.List<String> keys = new java.util.ArrayList<>();
        if (room.getTrade() != null && !TextUtils.isEmpty(room.getTrade().getKey())) {
            keys.add(room.getTrade().getKey());
        }
        return keys;
    }

    /**
     * Keeps the signed-in user's shown fields in the login info and the chosen tags of groups 1,
     * 2 and 3 (sport, food, music) in the home data holder, where the tag pickers read them.
     */
    public static void saveUserInfo(ToUserRoomInfoResponse.ToUserRoom room) {
        UserLoginInfo info = UserLoginInfo.getInstance();
        if (info != null && info.getUid() == room.getUid()) {
            info.setNickname(room.getNickname());
            info.setTalnevia(room.getTalnevia());
            info.setBirthday(room.getBirthday());
            info.save();
        }
        java.util.List<String> sports = new java.util.ArrayList<>();
        java.util.List<String> foods = new java.util.ArrayList<>();
        java.util.List<String> musics = new java.util.ArrayList<>();
        if (room.getTag() != null) {
            for (com.qy.viso.common.bean.http.my.TagResponse.Tags group : room.getTag()) {
                java.util.List<String> target = group.getId() == 1 ? sports : group.getId() == 2 ? foods
                        : group.getId() == 3 ? musics : null;
                if (target != null && group.getTags() != null) {
                    for (com.qy.viso.common.bean.http.my.TagResponse.ChildTag tag : group.getTags()) {
                        target.add(String.valueOf(tag.getId()));
                    }
                }
            }
        }
        app.home.data.HomeDataHolder.getInstance().setUserList(sports);
        app.home.data.HomeDataHolder.getInstance().setGameList(foods);
        app.home.data.HomeDataHolder.getInstance().setTagList(musics);
    }

    private static String keyNameText(ToUserRoomInfoResponse.KeyName value) {
        return value == null || TextUtils.isEmpty(value.getName()) ? null : value.getName();
    }
}
