/*
 * Holds a language and a country filter code plus their display names, all defaulting to empty.
 * Only the two codes decide emptiness, and only the non-empty codes are copied into a request map,
 * which must be non-null and mutable.
 */
package app.banner;

import android.text.TextUtils;

import java.util.Map;

public class FilterParams {
    public String filterLang = "";
    public String filterLangName = "";
    public String filterCountry = "";
    public String filterCountryName = "";

    public boolean isEmpty() {
        return TextUtils.isEmpty(filterLang) && TextUtils.isEmpty(filterCountry);
    }

    /**
     * 把筛选条件（lang/country）写入 params。
     */
    public void addFilters(Map<String, String> params) {
        if (!TextUtils.isEmpty(filterLang)) {
            params.put("filterLang", filterLang);
        }
        if (!TextUtils.isEmpty(filterCountry)) {
            params.put("filterCountry", filterCountry);
        }
    }
}
