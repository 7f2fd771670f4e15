/*
 * Carries the game center page under data: three game lists that all use GameListResponse.Game
 * entries, plus a help page URL, all filled through the setters when a reply is parsed.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class GameCenterResponse extends HttpBaseResponse implements Serializable {
    /**
     * data itself is null when the reply lacks it, before any of its lists can be read.
     */
    private GameCenterData data;

    public GameCenterData getData() {
        return data;
    }

    public void setData(GameCenterData data) {
        this.data = data;
    }

    public static class GameCenterData implements Serializable {
        /**
         * gameList, newList and recentGameList are set independently, and each may be null or
         * empty on its own, so one list being filled says nothing about the others.
         */
        private List<com.qy.viso.common.bean.http.GameListResponse.Game> gameList;
        /**
         * helpUrl is kept as plain text and stays null when the reply omits it.
         */
        private String helpUrl;
        private List<com.qy.viso.common.bean.http.GameListResponse.Game> newList;
        private List<com.qy.viso.common.bean.http.GameListResponse.Game> recentGameList;

        public List<com.qy.viso.common.bean.http.GameListResponse.Game> getGameList() {
            return gameList;
        }

        public void setGameList(List<com.qy.viso.common.bean.http.GameListResponse.Game> gameList) {
            this.gameList = gameList;
        }

        public String getHelpUrl() {
            return helpUrl;
        }

        public void setHelpUrl(String helpUrl) {
            this.helpUrl = helpUrl;
        }

        public List<com.qy.viso.common.bean.http.GameListResponse.Game> getNewList() {
            return newList;
        }

        public void setNewList(List<com.qy.viso.common.bean.http.GameListResponse.Game> newList) {
            this.newList = newList;
        }

        public List<com.qy.viso.common.bean.http.GameListResponse.Game> getRecentGameList() {
            return recentGameList;
        }

        public void setRecentGameList(List<com.qy.viso.common.bean.http.GameListResponse.Game> recentGameList) {
            this.recentGameList = recentGameList;
        }
    }
}
