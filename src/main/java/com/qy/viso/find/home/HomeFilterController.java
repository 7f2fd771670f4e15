/*
 * Drives the language and region buttons on a home screen. A click opens a bottom-sheet list built
 * from server filter options. A pick writes into one shared FilterParams, refreshes the button
 * labels, logs an event and calls the listener. If cached options for the current surface are
 * fresh, a click shows the sheet at once and refetches in the background. Otherwise the clicked
 * button is stored in pendingRefresh and the sheet opens when fetchOptions gets its response.
 * Requests for the same surface are throttled for 10 s, and responses for a surface other than the
 * latest request are dropped.
 */
package com.qy.viso.find.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.analytics.MultiEventLogger;
import app.banner.FilterParams;
import app.util.AppUtils;

/**
 * 首页筛选条控制器：渲染"语言 · 地区"按钮，点击后打开 BottomSheet 列表。
 * <p>
 * 数据来源：/v1-1/match/filter_options。
 * <p>
 * - getFilter() 返回共享的 FilterParams。
 * - 切换任何筛选都触发 {@link FilterListener#onFilterChanged}。
 * - 60 秒内同一 surface 复用已拉取的 options；跨 surface 会重新拉取。
 */
public class HomeFilterController {

    /**
     * Called only when a pick differs from the current value, after the labels are updated and the
     * event is logged; it always receives the same FilterParams instance.
     */
    public interface FilterListener {
        void onFilterChanged(FilterParams filter);
    }

    public interface SurfaceProvider {
        /**
         * 当前 surface，用于请求参数与埋点。
         */
        String getSurface();
    }

    private final Fragment fragment;
    private final View langRow;
    private final TextView langText;
    private final View regionRow;
    private final TextView regionText;
    private final FilterListener listener;
    private final SurfaceProvider surfaceProvider;

    /**
     * getFilter hands this object out and the sheets change its code and name fields in place, so
     * holders see new values without fetching a new object.
     */
    private final FilterParams filter = new FilterParams();

    /**
     * Set only by a successful response; onSelectorClick reuses cachedData only when the surface
     * matches cachedSurface and cachedTime is recent enough.
     */
    private HomeFilterOptionsResponse.Data cachedData;
    private String cachedSurface;
    private long cachedTime;
    /**
     * loading, lastRequestTime and loadingSurface describe the newest request sent and drive the
     * throttle in fetchOptions.
     */
    private boolean loading = false;
    private long lastRequestTime = 0;
    /** surface of the most recently sent request. */
    private String loadingSurface;
    /** 记录用户点了哪个按钮触发的拉取，拉取完成后立即弹窗；null 表示 fetch 只是为了缓存（init / refresh）。 */
    private Boolean pendingRefresh = null;

    public HomeFilterController(Fragment fragment, View parent, SurfaceProvider surfaceProvider, FilterListener listener) {
        this.fragment = fragment;
        this.langRow = parent.findViewById(R.id.home_filter_lang);
        this.langText = parent.findViewById(R.id.home_filter_lang_text);
        this.regionRow = parent.findViewById(R.id.home_filter_region);
        this.regionText = parent.findViewById(R.id.home_filter_region_text);
        this.surfaceProvider = surfaceProvider;
        this.listener = listener;

        // true picks the language sheet and false the region sheet; the same boolean travels
        // through fetchOptions and pendingRefresh.
        langRow.setOnClickListener(v -> onSelectorClick(true));
        regionRow.setOnClickListener(v -> onSelectorClick(false));

        // While a code is empty its button shows the All text, so labels are valid before any
        // options arrive.
        updateLabels();
        // 初次加载：拉取一份选项数据
        refresh();
    }

    public FilterParams getFilter() {
        return filter;
    }

    /**
     * 重新拉取筛选选项
     */
    public void refresh() {
        fetchOptions(null);
    }

    private String getSurface() {
        // Falls back to "live" when no provider was given; notifyFilterChanged repeats the same
        // fallback for its log event.
        return surfaceProvider == null ? "live" : surfaceProvider.getSurface();
    }

    // ---------- 显示 / 按钮样式 ----------

    private void updateLabels() {
        Context context = langRow.getContext();
        String all = context.getString(R.string.all);
        // An empty code means no filter and shows the All string; otherwise the stored display
        // name follows the dimension label and a middle dot.
        String lang = TextUtils.isEmpty(filter.filterLang) ? all : filter.filterLangName;
        langText.setText(context.getString(R.string.language) + " · " + lang);
        String country = TextUtils.isEmpty(filter.filterCountry) ? all : filter.filterCountryName;
        regionText.setText(context.getString(R.string.home2_region) + " · " + country);
        // 选中态视觉反馈：对应维度已选中时高亮
        langRow.setSelected(!TextUtils.isEmpty(filter.filterLang));
        regionRow.setSelected(!TextUtils.isEmpty(filter.filterCountry));
    }

    private void onSelectorClick(boolean isLangSelector) {
        // Ignored while the fragment is detached, since building the sheet needs its context and
        // strings.
        if (!fragment.isAdded()) return;
        String currentSurface = getSurface();
        // Example: a click 30 s after a fetch for the same surface reuses the cache; at 61 s, or
        // after the surface changed, data is null and the sheet waits for a new fetch.
        HomeFilterOptionsResponse.Data data = cachedData != null
                && TextUtils.equals(currentSurface, cachedSurface)
                && System.currentTimeMillis() - cachedTime < 60_000
                ? cachedData : null;
        if (data != null) {
            showSheet(isLangSelector, data);
            // 静默刷新缓存：悄悄拉一份最新 data 替换 cached，下次点击即时弹窗。
            fetchOptions(null);
        } else {
            // 首次点击或缓存失效：先记下请求，回调里立刻弹窗。
            fetchOptions(isLangSelector);
        }
    }

    private void showSheet(boolean isLangSelector, HomeFilterOptionsResponse.Data data) {
        if (isLangSelector) {
            showLangSheet(data != null ? data.langs : null);
        } else {
            showRegionSheet(data != null ? data.countries : null);
        }
    }

    private void showRegionSheet(List<HomeFilterOptionsResponse.Country> countries) {
        List<HomeFilterSheet.FilterOption> options = new ArrayList<>();
        // The All row always comes first with an empty code; choosing it clears the country
        // filter.
        options.add(new HomeFilterSheet.FilterOption("", "\uD83C\uDF0D",
                fragment.getString(R.string.all), null, 0));
        List<String> codes = new ArrayList<>();
        if (countries != null) {
            for (HomeFilterOptionsResponse.Country country : countries) {
                // Null entries, blank codes and repeated codes are skipped, so for a repeated code
                // the first entry and its count win.
                if (country != null && !TextUtils.isEmpty(country.code) && !codes.contains(country.code)) {
                    codes.add(country.code);
                    options.add(new HomeFilterSheet.FilterOption(
                            country.code, countryFlag(country.code),
                            displayCountryName(country.code), null, country.count));
                }
            }
        }
        // 当前选中 code 即便不在 options 里也要补上，避免上次选择消失。
        if (!TextUtils.isEmpty(filter.filterCountry) && !codes.contains(filter.filterCountry)) {
            options.add(new HomeFilterSheet.FilterOption(filter.filterCountry,
                    countryFlag(filter.filterCountry), filter.filterCountryName, null, 0));
        }
        HomeFilterSheet.show(fragment.requireContext(), fragment.getString(R.string.home2_region),
                options, filter.filterCountry, options.size() > 9, option -> {
                    // Picking the current value does nothing more, since the sheet has already
                    // closed; for All the name is blanked along with the code.
                    if (TextUtils.equals(option.code, filter.filterCountry)) return;
                    filter.filterCountry = option.code;
                    filter.filterCountryName = option.code.isEmpty() ? "" : option.name;
                    notifyFilterChanged("country");
                });
    }

    private void showLangSheet(List<HomeFilterOptionsResponse.Lang> langs) {
        List<HomeFilterSheet.FilterOption> options = new ArrayList<>();
        options.add(new HomeFilterSheet.FilterOption("", "\uD83C\uDF10",
                fragment.getString(R.string.all), null, 0));
        List<String> codes = new ArrayList<>();
        if (langs != null) {
            for (HomeFilterOptionsResponse.Lang l : langs) {
                // The key is normalized on the response object itself, so cachedData keeps
                // normalized keys; e.g. "ZH-tw" and "zh" both become "zh" and form a single row.
                if (l != null && !TextUtils.isEmpty(l.key)) {
                    l.key = normalizeLanguage(l.key);
                    if (codes.contains(l.key)) continue;
                    codes.add(l.key);
                    options.add(new HomeFilterSheet.FilterOption(l.key, badgeText(l.key),
                            languageName(l), languageLabel(l.key), l.count));
                }
            }
        }
        // A selected language missing from the server list is appended with no count, so it stays
        // visible and checked.
        if (!TextUtils.isEmpty(filter.filterLang) && !codes.contains(filter.filterLang)) {
            options.add(new HomeFilterSheet.FilterOption(filter.filterLang,
                    badgeText(filter.filterLang), filter.filterLangName, null, 0));
        }
        HomeFilterSheet.show(fragment.requireContext(), fragment.getString(R.string.language),
                options, filter.filterLang, options.size() > 9, option -> {
                    if (TextUtils.equals(option.code, filter.filterLang)) return;
                    filter.filterLang = option.code;
                    filter.filterLangName = option.code.isEmpty() ? "" : option.name;
                    notifyFilterChanged("lang");
                });
    }

    private void showToast(String msg) {
        // requireContext throws once the fragment is detached, so any failure is swallowed and no
        // toast shows.
        try { Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show(); } catch (Throwable ignored) {}
    }

    private Locale getLocale() {
        // Display names follow the UI configuration locale; any failure falls back to the JVM
        // default locale.
        try { return langRow.getResources().getConfiguration().locale; } catch (Throwable t) { return Locale.getDefault(); }
    }

    private void notifyFilterChanged(String kind) {
        // Labels update first, and logging is wrapped so an analytics failure cannot stop the
        // listener call.
        updateLabels();
        try {
            Bundle p = new Bundle();
            p.putString("surface", surfaceProvider == null ? "live" : surfaceProvider.getSurface());
            p.putString("filter", kind);
            // The logged value is the newly chosen code, or "" when All was picked.
            p.putString("value", "lang".equals(kind) ? filter.filterLang : filter.filterCountry);
            MultiEventLogger.logToProviders("home_filter", "", 0.0, p);
        } catch (Throwable ignored) {}
        if (listener != null) listener.onFilterChanged(filter);
    }

    private String displayCountryName(String code) {
        try {
            // A Locale holding only a country gives its name in the UI language, e.g. "DE" shows
            // as Germany under English; an empty result or an exception falls back to the raw
            // code.
            String name = new Locale("", code).getDisplayCountry(getLocale());
            if (!TextUtils.isEmpty(name)) return name;
        } catch (Throwable ignored) {}
        return code;
    }

    private void fetchOptions(Boolean pendingOpen) {
        // 节流：10 秒内已有请求在加载时不再发起；如果本次要"打开 sheet"则记下该意图，等回调时处理
        long now = System.currentTimeMillis();
        final String surface = getSurface();
        // A request counts as in flight for only 10 s and only for its own surface. After that a
        // new one is sent even if the old one has not returned, and either callback clears loading.
        if (loading && TextUtils.equals(surface, loadingSurface) && now - lastRequestTime < 10_000) {
            // A throttled click keeps its intent so the in-flight response opens its sheet, while
            // a throttled background call passes null and never erases a pending click.
            if (pendingOpen != null) pendingRefresh = pendingOpen;
            return;
        }
        loading = true;
        lastRequestTime = now;
        loadingSurface = surface;
        // A fresh request takes over pendingRefresh, so only the latest caller's intent is
        // remembered.
        pendingRefresh = pendingOpen;

        HashMap<String, String> params = AppUtils.commonParams();
        params.put("surface", surface);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/match/filter_options"),
                new RequestParams(params), new BaseJsonHandler(HomeFilterOptionsResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        // A response for a surface other than the latest request is dropped
                        // without touching loading, the cache or pendingRefresh.
                        if (!TextUtils.equals(surface, loadingSurface)) return;
                        loading = false;
                        Boolean shouldOpen = pendingRefresh;
                        pendingRefresh = null;
                        // Only result 1 counts as success; any other result keeps the previous
                        // cache.
                        HomeFilterOptionsResponse resp = (httpBaseResponse != null && httpBaseResponse.getResult() == 1)
                                ? (HomeFilterOptionsResponse) httpBaseResponse : null;
                        if (resp != null) {
                            cachedData = resp.data;
                            cachedSurface = surface;
                            cachedTime = System.currentTimeMillis();
                        }
                        // Background fetches stop here; a click-triggered one reports an error by
                        // toast, preferring the server message over the generic network text.
                        if (shouldOpen == null || !fragment.isAdded()) return;
                        if (resp == null) {
                            String msg = httpBaseResponse == null ? null : httpBaseResponse.getMsg();
                            showToast(TextUtils.isEmpty(msg)
                                    ? fragment.getString(R.string.fail_to_net) : msg);
                            return;
                        }
                        // Opens with the data just cached; if resp.data is null, showSheet lists
                        // only All plus the current selection.
                        showSheet(shouldOpen, cachedData);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (!TextUtils.equals(surface, loadingSurface)) return;
                        loading = false;
                        Boolean shouldOpen = pendingRefresh;
                        pendingRefresh = null;
                        // Failures stay silent for background fetches and show the generic network
                        // error for click-triggered ones.
                        if (shouldOpen == null || !fragment.isAdded()) return;
                        showToast(fragment.getString(R.string.fail_to_net));
                    }
                });
    }

    // ---------- 工具：国家 emoji / 语言展示 ----------

    private static String countryFlag(String code) {
        // Falls back to the upper-cased code when it is not two ASCII letters, e.g. "eur" shows as
        // "EUR".
        String flag = HomeFilterSheet.countryFlag(code);
        if (TextUtils.isEmpty(flag)) {
            return code.toUpperCase(Locale.ROOT);
        }
        return flag;
    }

    private static String badgeText(String code) {
        // Any Chinese variant gets a Chinese character as its badge; others use the first two
        // letters upper-cased, e.g. "pt-br" gives "PT".
        if ("zh".equalsIgnoreCase(normalizeLanguage(code))) return "中";
        String short2 = code.length() > 2 ? code.substring(0, 2) : code;
        return short2.toUpperCase(Locale.ROOT);
    }

    private String languageName(HomeFilterOptionsResponse.Lang lang) {
        try {
            String code = normalizeLanguage(lang.key);
            // A name equal to the code means Locale did not resolve it, so the server name is
            // used, then the key.
            String name = new Locale(code).getDisplayLanguage(getLocale());
            if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase(code)) return name;
        } catch (Throwable ignored) {}
        return TextUtils.isEmpty(lang.name) ? lang.key : lang.name;
    }

    static String normalizeLanguage(String value) {
        // Null becomes ""; other values are trimmed and lower-cased, and zh or any zh-* tag maps
        // to "zh", e.g. " zh-Hant " gives "zh", while "en-us" stays "en-us".
        if (value == null) return "";
        String language = value.trim().toLowerCase(Locale.ROOT);
        return language.equals("zh") || language.startsWith("zh-") ? "zh" : language;
    }

    /**
     * 以该语言自身书写的语言名（首字母大写），作为副标题。
     */
    private static String languageLabel(String code) {
        try {
            Locale loc = new Locale(normalizeLanguage(code));
            String name = loc.getDisplayLanguage(loc);
            // Returns null when the name is empty or just echoes the code, so no subtitle shows;
            // e.g. "de" gives "Deutsch".
            if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(code)) return null;
            return name.substring(0, 1).toUpperCase(loc) + name.substring(1);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
