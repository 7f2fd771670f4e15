/*
 * Models a game center reply whose Data block groups games into banner, new, full and recent
 * lists, alongside category tags and paging counters.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.util.List;

public class GameCenterV3Response extends HttpBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        public List<Category> categories;
        /**
         * All four game lists reuse GameListResponse.Game, so a change to that type changes how
         * each list here is read.
         */
        public List<GameListResponse.Game> bannerList;
        public List<GameListResponse.Game> newList;
        public List<GameListResponse.Game> gameList;
        public List<GameListResponse.Game> recentGameList;
        /**
         * These counters read 0 and hasMore reads false when never set; the lists and helpUrl read
         * null.
         */
        public int total;
        public int page;
        public int pageSize;
        public int recentTotal;
        public String helpUrl;
        public boolean hasMore;
    }

    public static class Category {
        public String code;
        public String name;
    }
}
