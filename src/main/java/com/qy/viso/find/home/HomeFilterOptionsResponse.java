/*
 * Holds the filter options reply: country codes and language keys with counts, which
 * HomeFilterController deduplicates into sheet rows.
 */
package com.qy.viso.find.home;

import com.qy.viso.common.net.HttpBaseResponse;

import java.util.List;

/**
 * /v1-1/match/filter_options 接口响应模型
 */
public class HomeFilterOptionsResponse extends HttpBaseResponse {
    public Data data;

    public static class Data {
        public List<Country> countries;
        public List<Lang> langs;
    }

    public static class Country {
        public String code;
        public int count;
    }

    public static class Lang {
        /**
         * showLangSheet overwrites this with its normalized form.
         */
        public String key;
        public String name;
        public int count;
    }
}
