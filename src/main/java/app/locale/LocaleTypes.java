/*
 * Maps a Locale to the integer language type that LanguageManager uses, with 3 (English) for null
 * or any unlisted language. Chinese is split by script first and then by region, and Spanish is
 * split into Latin American and general Spanish.
 */
package app.locale;

import java.util.Locale;

public abstract class LocaleTypes {

    public static int languageTypeOf(Locale locale) {
        if (locale == null) {
            return 3;
        }
        String language = locale.getLanguage().toLowerCase(Locale.ROOT);
        if ("zh".equals(language)) {
            // The script wins over the region: zh-Hans-HK gives 1. Without a script, TW, HK or MO
            // give 2, and any other region, such as SG, gives 1.
            String script = locale.getScript();
            if ("Hans".equalsIgnoreCase(script)) {
                return 1;
            }
            String country = locale.getCountry();
            if ("Hant".equalsIgnoreCase(script)
                    || "TW".equals(country)
                    || "HK".equals(country)
                    || "MO".equals(country)) {
                return 2;
            } else {
                return 1;
            }
        }
        // Example: es_MX gives 23, while es_ES fails the region check and reaches case "es",
        // giving 9.
        if ("es".equals(language)) {
            if (isLatinAmerica(locale)) {
                return 23;
            }
        }
        switch (language) {
            case "vi": return 4;
            case "ar": return 6;
            case "ms": return 17;
            //印尼语两个语言码都可能
            case "in":
            case "id": return 13;
            case "es": return 9;
            case "pt": return 18;
            case "ru": return 19;
            case "th": return 20;
            case "fr": return 11;
            //菲律宾可能是 fil or tl
            case "fil":
            case "tl": return 10;
            case "tr": return 21;
            case "de": return 8;
            case "ko": return 16;
            case "ja": return 15;
            case "it": return 14;
            case "bn": return 7;
            case "ur": return 22;
            case "hi": return 12;
        }
        return 3;
    }

    /**
     * The region is upper-cased before matching; "419" covers tags like es-419, whose country
     * reads "419". An empty country matches nothing.
     */
    private static boolean isLatinAmerica(Locale locale) {
        String country = locale.getCountry().toUpperCase(Locale.ROOT);
        switch (country) {
            case "AR":
            case "BO":
            case "BZ":
            case "CL":
            case "CO":
            case "CR":
            case "CU":
            case "DO":
            case "EC":
            case "GT":
            case "HN":
            case "MX":
            case "NI":
            case "PA":
            case "PE":
            case "PR":
            case "PY":
            case "SV":
            case "US":
            case "UY":
            case "VE":
            case "419"://"xxx-419"
                return true;
        }
        return false;
    }

}
