/*
 * Holds the app's chosen display language as one shared instance. On construction it reads the
 * stored integer type "lang_type" from the "version_sp" preferences. A value of 0 means follow the
 * system, and the system locale is then resolved through LocaleTypes.languageTypeOf. applyLanguage
 * turns a type into a code string through codeForType and into a Locale through localeOf, stores
 * both, and may save the type. attachContext then wraps a Context in a configuration that uses the
 * stored locale. init, or getInstance through AppContext, must create the instance before any
 * other call.
 */
package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.Log;

import java.util.Locale;

import core.AppContext;
import prefs.SpUtils;

public class LanguageManager {
    /**
     * Created at most once by init; getInstance calls init lazily when it is still null.
     */
    private static LanguageManager instance;

    private static final String TAG = "a";
    /**
     * The constructor's context until attachContext replaces it; applyLanguage writes preferences
     * through whichever one is current.
     */
    private Context context;
    /**
     * languageCode and locale are always set together by applyLanguage; locale is null for any
     * type that codeForType maps to "other".
     */
    private String languageCode;
    private Locale locale;

    /**
     * language and country record the system's first locale at the last applyLanguage call,
     * whatever type was chosen.
     */
    private String language;
    private String country;

    private LanguageManager(Context context) {
        this.context = context;

        SpUtils spUtils = SpUtils.getInstance(context, "version_sp");
        int type;
        try {
            // Any failure reading or casting the stored value, such as a non-Integer entry, falls
            // back to 0, which means follow the system.
            type = (Integer) spUtils.get("lang_type", 0);
        } catch (Throwable t) {
            t.printStackTrace();
            type = 0;
        }
        boolean auto = type == 0;
        // When following the system, persist is true, so the resolved concrete type is written
        // back over the 0 and later launches read that type instead.
        if (auto) {
            type = LocaleTypes.languageTypeOf(Resources.getSystem().getConfiguration().locale);
        }
        applyLanguage(type, auto);
    }

    public Context attachContext(Context context) {
        this.context = context;
        return createLocalizedContext();
    }

    /**
     * Copies the current configuration so the Resources' own object is not changed, then returns a
     * new Context built from the copy; with a null locale the copy is left as it was.
     */
    private Context createLocalizedContext() {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());

        if (locale != null) {
            Log.d(TAG, "xdf current locale " + locale);
            // Locale.setDefault changes the default for the whole process, so locale-aware
            // formatting anywhere in the JVM follows the chosen language too.
            Locale.setDefault(locale);
            configuration.setLocales(new LocaleList(locale));
        }
        return context.createConfigurationContext(configuration);
    }

    public static LanguageManager getInstance() {
        if (instance == null) {
            init(AppContext.getContext());
        }
        return instance;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Locale getLocale() {
        return locale;
    }


    public boolean isChinese() {
        return languageCode != null && languageCode.startsWith("zh");
    }


    public boolean isEnglish() {
        return languageCode != null && languageCode.endsWith("en");
    }

    /**
     * Example: type 23 gives code "es-419" and Locale.forLanguageTag("es-419"); type 5 has no
     * mapping in either method, giving "other" with a null locale.
     */
    public void applyLanguage(int type, boolean persist) {
        Log.e("love_club","type:" + type);
        String languageCode;
        Locale newLocale = localeOf(type);
        if (newLocale != null) {
            languageCode = codeForType(type);
            this.languageCode = languageCode;
            this.locale = newLocale;
        } else {
            languageCode = codeForType(type);
            this.languageCode = languageCode;
            this.locale = null;
        }

        Locale loc ;
        //判断是否拿到当前国家的语言
        if (Resources.getSystem().getConfiguration().getLocales() != null &&   Resources.getSystem().getConfiguration().getLocales().size() > 0){
            loc  = Resources.getSystem().getConfiguration().getLocales().get(0);
        }else {
            loc = Locale.getDefault();
        }
        language = loc.getLanguage();
        country = loc.getCountry();

        if (persist) {
            SpUtils.getInstance(context, "version_sp").put("lang_type",type);
        }
    }

    /**
     * Types 1 to 4 and 6 to 23 each have a code; 0, 5 and every other value fall to "other". The
     * same set returns null from localeOf.
     */
    public static String codeForType(int type) {
        String out;
        switch (type) {
            case 1:
                out = "zh-CN";
                break;
            case 2:
                out = "zh-TW";
                break;
            case 6:
                out = "ar";
                break;
            case 7:
                out = "bn";
                break;
            case 3:
                out = "en";
                break;
            case 11:
                out = "fr";
                break;
            case 8:
                out = "de";
                break;
            case 12:
                out = "hi";
                break;
            case 14:
                out = "it";
                break;
            case 16:
                out = "ko";
                break;
            case 17:
                out = "ms";
                break;
            case 23:
                out = "es-419";
                break;
            case 10:
                out = "fil";
                break;
            case 13:
                out = "in";
                break;
            case 15:
                out = "ja";
                break;
            case 18:
                out = "pt";
                break;
            case 19:
                out = "ru";
                break;
            case 9:
                out = "es";
                break;
            case 20:
                out = "th";
                break;
            case 21:
                out = "tr";
                break;
            case 22:
                out = "ur";
                break;
            case 4:
                out = "vi";
                break;
            default:
                out = "other";
                break;
        }
        return out;
    }

    /**
     * Returns null for exactly the types that codeForType maps to "other". Both "in" and "id" are
     * accepted elsewhere for Indonesian, but this method builds the "in" form.
     */
    public static Locale localeOf(int type) {
        switch (type) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.TRADITIONAL_CHINESE;
            case 3:
                return Locale.ENGLISH;
            case 11:
                return Locale.FRENCH;
            case 8:
                return Locale.GERMAN;
            case 14:
                return Locale.ITALIAN;
            case 15:
                return Locale.JAPAN;
            case 16:
                return Locale.KOREA;
            case 4:
                return new Locale("vi");
            case 6:
                return new Locale("ar");
            case 7:
                return new Locale("bn");
            case 17:
                return new Locale("ms");
            case 10:
                return new Locale("fil", "PH");
            case 13:
                return new Locale("in", "ID");
            case 23:
                return Locale.forLanguageTag("es-419");
            case 18:
                return new Locale("pt", "BR");
            case 19:
                return new Locale("ru", "RU");
            case 9:
                return new Locale("es");
            case 20:
                return new Locale("th", "TH");
            case 21:
                return new Locale("tr");
            case 22:
                return new Locale("ur");
            case 12:
                return new Locale("hi");
        }
        return null;
    }

    /**
     * Double-checked locking ensures that concurrent first calls construct only one instance;
     * later calls ignore their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager(context);
                }
            }
        }

    }
}
