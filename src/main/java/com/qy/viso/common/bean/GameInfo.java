/*
 * Describes one H5 game and keeps the app's game lists in static fields. setGameList and
 * setPartyGameList convert server entries with fromGameListResponse and store the recent, new, hot
 * and party groups. They then merge those groups into one list keyed by id, where the first copy
 * of an id wins. An empty merge, or a null response, puts the four built-in entries back, and
 * getGameInfo searches only the merged list.
 */
package com.qy.viso.common.bean;

import android.content.Context;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.chat.moko.R;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.viso.common.bean.http.GameListResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameInfo {

    public static final String TAG = GameInfo.class.getSimpleName();
    /**
     * Becomes the v= query value at the end of every built-in URL, e.g. ...&v=1.0.3, so one change
     * updates all four.
     */
    private static final String VERSION = "1.0.3"; //记得带上h5的版本号

    public static final int GAME_FISHING = 1;
    public static final int GAME_OLYMPUS = 2;
    public static final int GAME_WEALTH = 3;
    public static final int GAME_MAHJONG = 4;

    // 默认游戏列表，服务端没有返回游戏时使用
    private static final GameInfo[] GAME_LIST_TEST = {
            new GameInfo(GAME_FISHING, R.drawable.icon_game_fishing,
                    R.string.game_name_fishing, 1.1197512f,
                    "https://game.demo.example/h5/livefish/index.html?w=7773733A2F2F67616D652E766963712E6C6976652F7773&target=demo&v=" +VERSION, null,null,0,1,0),
            new GameInfo(GAME_OLYMPUS, R.drawable.icon_game_olympus,
                    R.string.game_name_olympus, 1.1197512f,
                    "https://game.demo.example/h5/olympus/index.html?w=68747470733A2F2F67616D652E766963712E6C6976652F67657475726C2E706870&target=demo&v=" +VERSION,null,null,0,1,0),
            new GameInfo(GAME_WEALTH, R.drawable.icon_game_wealth,
                    R.string.game_name_wealth, 1.1197512f,
                    "https://game.demo.example/h5/csfff/index.html?w=68747470733A2F2F67616D652E766963712E6C6976652F67657475726C2E706870&target=demo&v=" +VERSION,null,null,0,1,0),
            new GameInfo(GAME_MAHJONG, R.drawable.icon_game_mahjong,
                    R.string.game_name_mahjong, 1.1197512f,

                    "https://game.demo.example/h5/mahjong/index.html?w=68747470733A2F2F67616D652E766963712E6C6976652F67657475726C2E706870&target=demo&v=" +VERSION,null,null,0,1,0),
    };




    /**
     * Key for deduplication in rebuildAllGameList and for lookup in getGameInfo.
     */
    public int id;
    @DrawableRes
    public int iconResId;
    @StringRes
    public int titleResId;
    /**
     * fromGameListResponse turns a server ratio of 0 or less into 1f; for example, -2 becomes 1.0
     * while 1.5 is kept.
     */
    public float ratio;
    public String url;

    public String name;
    public String icon;
    public int isGetUrl;
    public int isHigh;
    public int isLandscape;
    public String urlZip;
    public int panelPct;
    public String bannerImage;
    public static String gameTitle; //原生游戏名

    /**
     * Package-private, so other packages get instances only through fromGameListResponse or the
     * static lists. urlZip, panelPct and bannerImage are not parameters.
     */
    GameInfo(int id, @DrawableRes int iconResId, @StringRes int titleResId,
             float ratio, String url,String name,String icon,int isGetUrl,int isHigh,int isLandscape) {
        this.id = id;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.ratio = ratio;
        this.url = url;
        this.name = name;
        this.icon = icon;
        this.isGetUrl = isGetUrl;
        this.isHigh = isHigh;
        this.isLandscape = isLandscape;
    }

    /**
     * A non-empty name wins, otherwise the string resource is used. Server-built entries have
     * titleResId 0, so they yield an empty string when name is empty.
     */
    public String getGameName(Context context) {
        if (!StringUtil.isEmpty(name)) {
            return name;
        }
        if (titleResId == 0) {
            return "";
        }
        return context.getString(titleResId);
    }

    @Override
    public String toString() {
        return "Game{id:" + this.id + "}";
    }

    // ====== Dynamic list（支持多分组合并 + 去重） ======
    private static List<GameInfo> mGameList = new ArrayList<>();
    /**
     * These lists and mGameList start empty, so before any setter runs, getGameList returns an
     * empty list and getGameInfo returns null rather than a built-in game.
     */
    private static List<GameInfo> mRecentGameList = new ArrayList<>();
    private static List<GameInfo> mNewGameList = new ArrayList<>();
    private static List<GameInfo> mHotGameList = new ArrayList<>();
    private static List<GameInfo> mPartyGameList = new ArrayList<>();

    /**
     * Never returns null: a null source gives an empty list and null elements are dropped, so
     * later code can read every element's id.
     */
    private static List<GameInfo> convertServerList(List<GameListResponse.Game> src) {
        List<GameInfo> out = new ArrayList<>();
        if (src == null) return out;
        for (GameListResponse.Game g : src) {
            if (g == null) continue;
            out.add(fromGameListResponse(g));
        }
        return out;
    }

    private static boolean isAllGroupsEmpty() {
        return mRecentGameList.isEmpty()
                && mNewGameList.isEmpty()
                && mHotGameList.isEmpty();
    }

    /**
     * LinkedHashMap keeps first-insertion order, and the groups go in as recent, new, hot, then
     * party, so the earliest group wins a duplicate id. Example: recent [3] and hot [1, 3] merge
     * to [3, 1], using recent's game 3.
     */
    private static void rebuildAllGameList() {
        Map<Integer, GameInfo> map = new LinkedHashMap<>();

        addGamesToMap(map, mRecentGameList);
        addGamesToMap(map, mNewGameList);
        addGamesToMap(map, mHotGameList);
        addGamesToMap(map, mPartyGameList);

        if (map.isEmpty()) {
            resetGameListsToDefault();
            return;
        }

        mGameList = new ArrayList<>(map.values());
        android.util.Log.d(TAG, "xdf game count " + mGameList.size());
    }

    private static void addGamesToMap(Map<Integer, GameInfo> map, List<GameInfo> list) {
        if (list == null) {
            return;
        }
        for (GameInfo g : list) {
            // Without this check, put would keep the key's position but replace the earlier
            // group's entry with the later one.
            if (!map.containsKey(g.id)) {
                map.put(g.id, g);
            }
        }
    }

    /**
     * The fresh lists copy the array, so edits to a returned list leave GAME_LIST_TEST intact,
     * although the GameInfo objects are shared. Hot mirrors the defaults, and the party list is
     * left as it was.
     */
    private static void resetGameListsToDefault() {
        mGameList = new ArrayList<>(Arrays.asList(GAME_LIST_TEST));
        mRecentGameList = new ArrayList<>();
        mNewGameList = new ArrayList<>();
        mHotGameList = new ArrayList<>(mGameList);
        android.util.Log.d(TAG, "xdf reset game count " + mGameList.size());
    }

    /**
     * Getters hand out the live static list, not a copy. A setter later replaces the field, so an
     * old reference keeps the old contents.
     */
    public static List<GameInfo> getGameList() {
        return mGameList;

    }

    public static List<GameInfo> getRecentGameList() {
        return mRecentGameList;
    }

    public static List<GameInfo> getNewGameList() {
        return mNewGameList;
    }

    public static List<GameInfo> getHotGameList() {
        return mHotGameList;
    }

    public static List<GameInfo> getPartyGameList() {
        return mPartyGameList;
    }

    public static GameInfo getGameInfo(int gameId) {
        for (GameInfo g : mGameList) {
            if (g.id == gameId) {
                return g;
            }
        }
        return null;
    }

    public static synchronized void setGameList(GameListResponse.GameListData data) {
        if (data == null) {
            resetGameListsToDefault();
            return;
        }
        
        mRecentGameList = convertServerList(data.getRecentGameList());
        mNewGameList = convertServerList(data.getNewList());
        mHotGameList = convertServerList(data.getGameList());

        // When recent, new and gameList are all empty but getList has games, those games become
        // the hot group; for example, list [5, 6] gives hot [5, 6].
        if (isAllGroupsEmpty() && data.getList() != null && !data.getList().isEmpty()) {
            mHotGameList = convertServerList(data.getList());
        }

        rebuildAllGameList();
    }

    /**
     * Uses the same class lock as setGameList. A null list clears the party group, and the stored
     * groups are merged again with it.
     */
    public static synchronized void setPartyGameList(List<GameListResponse.Game> list) {
        mPartyGameList = convertServerList(list);
        rebuildAllGameList();
    }

    /**
     * Unknown ids fall back to the first built-in entry; for example, id 9 returns the
     * GAME_FISHING game.
     */
    private static GameInfo getStaticInfo(int id) {
        for (GameInfo g : GAME_LIST_TEST) {
            if (g.id == id) {
                return g;
            }
        }
        return GAME_LIST_TEST[0];
    }

    /**
     * game must be non-null. Its resource ids are 0, so getGameName depends on the server name,
     * and the three fields outside the constructor are copied after construction.
     */
    public static GameInfo fromGameListResponse(GameListResponse.Game game) {
        GameInfo info = new GameInfo(game.gameId,
                0, // iconResId 动态图标用下面 icon 替代
                0,
                (game.ratio > 0) ? game.ratio : 1f,
                game.url,
                game.name,
                game.icon,
                game.isGetUrl,
                game.isHigh,
                game.isLandscape);
        info.urlZip = game.urlZip;
        info.bannerImage = game.bannerImage;
        info.panelPct = game.panelPct;
        android.util.Log.d(TAG, "xdf game url zip " + game.urlZip);
        return info;
    }

}
