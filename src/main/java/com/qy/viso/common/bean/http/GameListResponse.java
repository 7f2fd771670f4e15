/*
 * Models a reply that carries several lists of games and a tip string inside GameListData, and
 * defines Game, the entry type that GameCenterV3Response also reuses. GameListData keeps its
 * fields private behind getters and setters, while Game exposes public fields directly.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.util.List;

public class GameListResponse extends HttpBaseResponse {


    private GameListData data;

    public GameListData getData() {
        return data;
    }

    public void setData(GameListData data) {
        this.data = data;
    }

    /**
     * No list is given a starting value, so a list never set reads back as null rather than empty,
     * and each one needs its own null check before iterating.
     */
    public static class GameListData {

        private List<Game> gameList;
        private List<Game> list;
        private List<Game> newList;
        private List<Game> recentGameList;
        private String tip;

        public GameListData() {}

        public List<Game> getGameList() {
            return gameList;
        }

        public List<Game> getList() {
            return list;
        }

        public List<Game> getNewList() {
            return newList;
        }

        public List<Game> getRecentGameList() {
            return recentGameList;
        }

        public String getTip() {
            return tip;
        }

        public void setGameList(List<Game> gameList) {
            this.gameList = gameList;
        }

        public void setList(List<Game> list) {
            this.list = list;
        }

        public void setNewList(List<Game> newList) {
            this.newList = newList;
        }

        public void setRecentGameList(List<Game> recentGameList) {
            this.recentGameList = recentGameList;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }

    /**
     * Every field is public and mutable, and one Game instance may sit in more than one list, so a
     * change made through one list shows through the others holding that instance.
     */
    public static class Game {
        public String name;
        public String icon;
        public String url;
        public String urlZip;
        public String bannerImage;
        /// 1:横屏  0:竖屏
        public int isLandscape;
        public int gameId;
        /**
         * Set explicitly to 0.0f, which is the float default anyway; an instance never given a
         * ratio reads zero.
         */
        public float ratio = 0.0f;
        public int isGetUrl;
        public List<String> categories;
        public int panelPct;
        public int isHigh;
    }
}
