/*
 * Drives a game-center list screen: it fetches paged game lists over HTTP, or filters an in-memory
 * game set after switching to local data, and turns the result into a flat item list for the
 * adapter. There are three modes: 0 is the sectioned home view, 1 is search and 2 is the
 * recent-games list. Search and the recent list snapshot the home list so that leaving restores
 * it. Each request bumps requestId, and any response whose id is no longer current is dropped.
 * useV2, set by setGameData or by a failed first home load, sends every later load through the
 * in-memory filter.
 */
package com.qy.viso.game.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cyrolia.CyroLiaFragment;
import app.cyrolia.CyroLiaUi;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.common.bean.http.GameCenterV3Response;
import com.qy.viso.common.bean.http.GameListResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.util.AppUtils;

class CyroLiaListPresenter implements CyroLiaUi.OnChipClickListener {

    /**
     * Host hooks: a help link from the server, the one-time auto-open with its game list and
     * chosen target, the loading indicator, and the request to switch to local data after the
     * server path fails.
     */
    interface CyroLiaCallback {
        void showHelpUrl(String url);
        void autoOpenGame(List games, GameInfo target);
        void setLoading(boolean loading);
        void switchToV2();
    }

    /**
     * Ids looked up in allGames to build the banner row in setGameData; ids not found are skipped.
     */
    private static final int[] featuredGameIds = {81, 82, 34};

    private final Activity activity;
    private final CyroLiaCallback callback;
    private final RecyclerView gameList;
    private final GridLayoutManager layoutManager;
    private final CyroLiaFragment adapter;
    private final RecyclerView categoryBar;
    private final View searchBar;
    private final EditText searchInput;
    /**
     * Chip adapter for the pinned category bar; its chip clicks come back to onChipSelected.
     */
    private final CyroLiaUi.ChipAdapter scrollListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held as one instance so removeCallbacks can cancel a pending debounced search.
     */
    private final Runnable searchRunnable = this::refresh;
    /**
     * 0 is the home view, 1 is search (set by enterSearch) and 2 is the recent list (set by
     * openRecentList); loadPage, filterGames and refreshAdapter all branch on it.
     */
    private int mode = 0;
    private String category = "all";
    private String keyword = "";
    private int page = 0;
    /**
     * Page that last failed, or 0 after a success; onRetry reloads this page instead of page + 1.
     */
    private int retryPage = 0;
    private boolean hasMore = false;
    private boolean loading = false;
    /**
     * Incremented by every load and by exitSearchMode; callbacks compare their captured value and
     * ignore replies that have been superseded.
     */
    private int requestId = 0;
    /**
     * True after any server response succeeds; it gates infinite scroll, refreshRecent and adapter
     * refreshes during loading.
     */
    private boolean loadedFromV3 = false;
    private boolean firstLoadDone = false;
    private boolean useV2 = false;

    private final List banners = new ArrayList<>();
    private final List recentGames = new ArrayList<>();
    private int recentTotal = 0;
    private final List newGames = new ArrayList<>();
    private final List categories = new ArrayList<>();
    /**
     * Chip row item placed inline in the list; its selectedKey is kept in step with category.
     */
    private final CyroLiaUi.ChipRowState categoryFilter = new CyroLiaUi.ChipRowState(categories, "all");
    private final List displayed = new ArrayList<>();
    private final Set seenIds = new HashSet<>();
    private final CyroLiaUi.FooterState loadMore = new CyroLiaUi.FooterState();
    /**
     * Adapter position of the inline chip row, or -1 when there is none; recomputed by each
     * refreshAdapter.
     */
    private int categoryIndex = -1;

    /**
     * Home-list snapshot taken on entering search or the recent list; null means nothing to
     * restore.
     */
    private List savedGames;
    private int savedPage;
    private boolean savedHasMore;
    private int savedFirstVisible;

    /**
     * Deduplicated local game set and recent list, filled only by setGameData and read by
     * filterGames.
     */
    private final List allGames = new ArrayList<>();
    private final List recentList = new ArrayList<>();

    /**
     * Wires the search box, the back and search buttons, the retry action and the scroll listener;
     * the button and bar views may be null and are skipped if so.
     */
    CyroLiaListPresenter(Activity activity, CyroLiaCallback callback,
            RecyclerView gameList, GridLayoutManager layoutManager, CyroLiaFragment adapter,
            RecyclerView categoryBar, View searchBar, EditText searchInput,
            View backButton, View searchButton) {
        this.activity = activity;
        this.callback = callback;
        this.gameList = gameList;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.categoryBar = categoryBar;
        this.searchBar = searchBar;
        this.searchInput = searchInput;
        // Passing this presenter makes chip taps on the pinned bar land in onChipSelected.
        scrollListener = new CyroLiaUi.ChipAdapter(this);

        if (categoryBar != null) {
            CyroLiaUi.setupHorizontalList(categoryBar, scrollListener);
        }

        if (searchButton != null) {
            searchButton.setOnClickListener(v -> enterSearch());
        }
        if (backButton != null) {
            backButton.setOnClickListener(v -> exitSearchMode());
        }

        if (searchInput != null) {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing only triggers queries in search mode, so setText("") calls made
                    // outside search mode do nothing here.
                    if (mode != 1) {
                        return;
                    }
                    String nextKeyword = s.toString().trim();
                    // Skips no-op edits, such as clearing an already empty box, so that no
                    // redundant search is queued.
                    if (TextUtils.equals(nextKeyword, keyword)) {
                        return;
                    }
                    keyword = nextKeyword;
                    mainHandler.removeCallbacks(searchRunnable);
                    // Debounce: each edit cancels the pending search and schedules a new one 300
                    // ms later, so typing "abc" quickly sends one query.
                    mainHandler.postDelayed(searchRunnable, 300);
                }
            });
            searchInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // The IME search key cancels any pending debounced query and runs the search at
                // once with the current text.
                mainHandler.removeCallbacks(searchRunnable);
                keyword = v.getText().toString().trim();
                refresh();
                hideKeyboard();
                return true;
            });
        }

        // With retryPage 3 this reloads page 3 and keeps the list; with retryPage 1 it reloads
        // page 1 with a reset; with 0 it asks for the next page.
        loadMore.onRetry = () -> {
            int retry = retryPage;
            loadPage(retry > 0 ? retry : page + 1, retry == 1);
        };
        gameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll both checks the infinite-scroll threshold and updates whether the
                // pinned category bar shows.
                maybeLoadMore();
                updateScrollButton();
            }
        });
    }

    /**
     * Returns false in home mode so the host handles back itself; from search or the recent list
     * it restores the home list and consumes the event.
     */
    boolean handleBack() {
        if (mode == 0) {
            return false;
        }
        exitSearchMode();
        return true;
    }

    void reloadAll() {
        mode = 0;
        callback.setLoading(true);
        // Reset load of page 1 in home mode; in local mode this only re-filters.
        loadPage(1, true);
    }

    /**
     * Switches to local data: builds the deduplicated game set, the recent section (capped at 8),
     * the newest section (10 highest ids), banners and the chips for the categories present, then
     * shows the home view.
     */
    void setGameData(List fallbackBanners, List recentSource, List gameSource) {
        useV2 = true;
        loadedFromV3 = false;
        mode = 0;
        allGames.clear();
        Set uniqueIds = new HashSet<>();
        if (gameSource != null) {
            for (GameInfo gameInfo : (List<GameInfo>) gameSource) {
                // The first entry for each id wins; null entries are dropped.
                if (gameInfo != null && uniqueIds.add(gameInfo.id)) {
                    allGames.add(gameInfo);
                }
            }
        }
        recentList.clear();
        if (recentSource != null) {
            for (GameInfo gameInfo : (List<GameInfo>) recentSource) {
                if (gameInfo == null) {
                    continue;
                }
                // Every non-null recent entry is kept in recentList, but it joins allGames only
                // when its id is new there.
                recentList.add(gameInfo);
                if (uniqueIds.add(gameInfo.id)) {
                    allGames.add(gameInfo);
                }
            }
        }

        recentGames.clear();
        for (int i = 0; i < recentList.size() && i < 8; i++) {
            recentGames.add((GameInfo) recentList.get(i));
        }
        recentTotal = recentList.size();

        List sortedGames = new ArrayList<>(allGames);
        // Descending by id; ids 5, 12, 9 give newGames 12, 9, 5.
        Collections.sort(sortedGames, (first, second) ->
                Integer.compare(((GameInfo) second).id, ((GameInfo) first).id));
        newGames.clear();
        for (int i = 0; i < sortedGames.size() && i < 10; i++) {
            newGames.add((GameInfo) sortedGames.get(i));
        }

        banners.clear();
        for (int gameId : featuredGameIds) {
            GameInfo featuredGame = findGameById(gameId);
            if (featuredGame != null) {
                banners.add(featuredGame);
            }
        }
        // Fallback banners are used only when no featured id matched, up to 5 non-null entries.
        if (banners.isEmpty() && fallbackBanners != null) {
            for (int i = 0; i < fallbackBanners.size() && banners.size() < 5; i++) {
                if (fallbackBanners.get(i) != null) {
                    banners.add((GameInfo) fallbackBanners.get(i));
                }
            }
        }

        categories.clear();
        categories.add(new CyroLiaUi.ChipItem("all", activity.getString(R.string.fun_town_cat_all)));
        String[] categoryKeys = {"slots", "fishing", "table", "predict"};
        int[] categoryLabels = {R.string.fun_town_cat_slots, R.string.fun_town_cat_fishing,
                R.string.fun_town_cat_table, R.string.fun_town_cat_predict};
        // A chip is added for a category key only if at least one game falls into it, and "all"
        // always comes first, so with only slots games the row has two chips.
        for (int i = 0; i < categoryKeys.length; i++) {
            for (GameInfo gameInfo : (List<GameInfo>) allGames) {
                if (categoryKeys[i].equals(categoryOf(gameInfo))) {
                    categories.add(new CyroLiaUi.ChipItem(categoryKeys[i], activity.getString(categoryLabels[i])));
                    break;
                }
            }
        }

        category = "all";
        filterGames();
        List preloadIconGames = new ArrayList<>(banners);
        preloadIconGames.addAll(recentGames);
        preloadIconGames.addAll(newGames);
        preloadIconGames.addAll(allGames);
        preloadIcons(preloadIconGames);

        // Runs once per presenter: the target is the first recent game, else the first fallback
        // banner, else the first game, else null.
        if (!firstLoadDone) {
            firstLoadDone = true;
            GameInfo target = !recentGames.isEmpty() ? (GameInfo) recentGames.get(0)
                    : fallbackBanners != null && !fallbackBanners.isEmpty()
                    ? (GameInfo) fallbackBanners.get(0)
                    : !allGames.isEmpty() ? (GameInfo) allGames.get(0) : null;
            callback.autoOpenGame(new ArrayList<>(allGames), target);
        }
    }

    /**
     * Ignores a tap on the selected chip; otherwise reloads page 1 for the new category.
     */
    @Override
    public void onChipSelected(String key) {
        if (TextUtils.equals(key, category)) {
            return;
        }
        category = key;
        categoryFilter.selectedKey = key;
        // Read before the reload: if the pinned bar was showing, the list is scrolled so the
        // inline chip row sits at the top afterwards.
        boolean needRestoreScroll = categoryBar != null && categoryBar.getVisibility() == View.VISIBLE;
        loadPage(1, true);
        if (needRestoreScroll && categoryIndex >= 0) {
            layoutManager.scrollToPositionWithOffset(categoryIndex, 0);
        }
    }

    /**
     * Allowed only from home mode once data exists from either source; the snapshot lets
     * exitSearchMode restore the home list.
     */
    void openRecentList() {
        if ((!loadedFromV3 && !useV2) || mode != 0) {
            return;
        }
        saveSnapshot();
        mode = 2;
        loadPage(1, true);
        layoutManager.scrollToPosition(0);
    }

    /**
     * The snapshot is taken only from home mode, so entering search from the recent list keeps the
     * earlier home snapshot.
     */
    void enterSearch() {
        if (!loadedFromV3 && !useV2) {
            return;
        }
        if (mode == 0) {
            saveSnapshot();
        }
        mode = 1;
        keyword = "";
        if (searchBar != null) {
            searchBar.setVisibility(View.VISIBLE);
        }
        if (searchInput != null) {
            searchInput.setText("");
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        loadPage(1, true);
        layoutManager.scrollToPosition(0);
    }

    /**
     * Also used to leave the recent list; it restores the snapshot or reloads when there is none.
     */
    void exitSearchMode() {
        mode = 0;
        keyword = "";
        mainHandler.removeCallbacks(searchRunnable);
        hideKeyboard();
        if (searchBar != null) {
            searchBar.setVisibility(View.GONE);
        }
        if (searchInput != null) {
            searchInput.setText("");
        }
        mainHandler.removeCallbacks(searchRunnable);
        // Invalidates any in-flight search or recent request so its reply cannot overwrite the
        // restored list.
        requestId++;
        loading = false;
        if (savedGames == null) {
            refresh();
            return;
        }
        displayed.clear();
        seenIds.clear();
        // Rebuilds seenIds together with displayed so that later pages keep deduplicating against
        // the restored games.
        for (GameInfo savedGame : (List<GameInfo>) savedGames) {
            if (seenIds.add(savedGame.id)) {
                displayed.add(savedGame);
            }
        }
        page = savedPage;
        hasMore = savedHasMore;
        loadMore.state = hasMore ? 4 : 1;
        refreshAdapter();
        layoutManager.scrollToPosition(Math.max(0, savedFirstVisible));
        // Cleared so the next enterSearch or openRecentList takes a fresh snapshot.
        savedGames = null;
    }

    private GameInfo findGameById(int gameId) {
        for (GameInfo gameInfo : (List<GameInfo>) allGames) {
            if (gameInfo.id == gameId) {
                return gameInfo;
            }
        }
        return null;
    }

    private void refresh() {
        loadPage(1, true);
    }

    /**
     * Loads targetPage for the current mode; reset clears the list and paging first, which is
     * needed for page 1 and for retrying page 1.
     */
    private void loadPage(final int targetPage, final boolean reset) {
        if (useV2) {
            // Local data only: filter in memory instead of requesting a page
            requestId++;
            filterGames();
            return;
        }
        // Mode is captured too, so the reply is handled for the mode it was requested in.
        final int currentId = ++requestId;
        final int currentMode = mode;
        loading = true;
        if (reset) {
            displayed.clear();
            seenIds.clear();
            hasMore = false;
            page = 0;
        }
        loadMore.state = 0;
        // Before any server success the adapter is not refreshed here, so nothing is redrawn until
        // the first reply arrives.
        if (loadedFromV3) {
            refreshAdapter();
        }

        HashMap params = AppUtils.commonParams();
        params.put("page", String.valueOf(targetPage));
        params.put("pageSize", String.valueOf(30));
        String url;
        // The recent endpoint gets no category; search always asks for category "all" and adds the
        // keyword only when it is non-empty.
        if (currentMode == 2) {
            url = ApiDomains.buildApiUrl("/live/party/recentGameList");
        } else {
            url = ApiDomains.buildApiUrl("/live/party/gameCenterV3");
            params.put("category", currentMode == 1 ? "all" : category);
            if (currentMode == 1 && !TextUtils.isEmpty(keyword)) {
                params.put("keyword", keyword);
            }
        }

        ApiClient.postWithBuvid(url, new RequestParams(params),
                new BaseJsonHandler(GameCenterV3Response.class, loadedFromV3) {
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        if (currentId != requestId || activity.isFinishing()) {
                            return;
                        }
                        onRequestFailed(targetPage);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (currentId != requestId || activity.isFinishing()) {
                            return;
                        }
                        // A reply counts only when it is a GameCenterV3Response with result 1;
                        // anything else, or a missing gameList, is treated as a failure.
                        GameCenterV3Response.Data data = response != null && response.getResult() == 1
                                && response instanceof GameCenterV3Response
                                ? ((GameCenterV3Response) response).getData() : null;
                        if (data == null || data.gameList == null) {
                            onRequestFailed(targetPage);
                            return;
                        }
                        handleResponse(currentMode, targetPage, data);
                    }
                });
    }

    /**
     * Applies a successful page: it updates paging, on the first home page replaces the sections
     * and categories, appends unseen games and refreshes the view.
     */
    private void handleResponse(int currentMode, int targetPage, GameCenterV3Response.Data data) {
        loadedFromV3 = true;
        loading = false;
        retryPage = 0;
        // Uses the server's page number when it is positive, otherwise the one requested.
        page = data.page > 0 ? data.page : targetPage;
        hasMore = data.hasMore;

        // Sections are replaced only for page 1 in home mode and only when the reply carries
        // categories.
        if (targetPage == 1 && currentMode == 0 && data.categories != null) {
            banners.clear();
            banners.addAll(toGameInfos(data.bannerList));

            recentGames.clear();
            recentGames.addAll(toGameInfos(data.recentGameList));
            recentTotal = Math.max(data.recentTotal, recentGames.size());

            newGames.clear();
            newGames.addAll(toGameInfos(data.newList));

            categories.clear();
            for (GameCenterV3Response.Category category : data.categories) {
                if (category != null && !TextUtils.isEmpty(category.code)) {
                    categories.add(new CyroLiaUi.ChipItem(category.code, category.name));
                }
            }
            if (!TextUtils.isEmpty(data.helpUrl)) {
                callback.showHelpUrl(data.helpUrl);
            }
            boolean hasSelectedCategory = false;
            for (CyroLiaUi.ChipItem category : (List<CyroLiaUi.ChipItem>) categories) {
                hasSelectedCategory |= TextUtils.equals(category.key, this.category);
            }
            // Falls back to "all" when the selected category is not among the new chips.
            if (!hasSelectedCategory) {
                category = "all";
            }
        }

        // Deduplicates by id across pages, so a game that repeats on page 2 is not shown twice.
        for (GameInfo gameInfo : (List<GameInfo>) toGameInfos(data.gameList)) {
            if (seenIds.add(gameInfo.id)) {
                displayed.add(gameInfo);
            }
        }
        // hasMore gives state 4; an empty search gives 3; otherwise more than 6 games gives 1 and
        // fewer give 4, so 10 games with no more pages gives 1.
        loadMore.state = hasMore
                ? 4
                : displayed.isEmpty() && currentMode == 1 ? 3
                : displayed.size() > 6 ? 1 : 4;
        refreshAdapter();
        callback.setLoading(false);

        List preloadIconGames = new ArrayList();
        if (targetPage == 1 && currentMode == 0) {
            preloadIconGames.addAll(banners);
            preloadIconGames.addAll(recentGames);
            preloadIconGames.addAll(newGames);
        }
        preloadIconGames.addAll(toGameInfos(data.gameList));
        preloadIcons(preloadIconGames);

        // Runs once, only for home mode: the target is the first recent game, else the first
        // newest, else the first listed, else null.
        if (!firstLoadDone && currentMode == 0) {
            firstLoadDone = true;
            List allGames = new ArrayList(banners);
            allGames.addAll(recentGames);
            allGames.addAll(newGames);
            allGames.addAll(displayed);
            callback.autoOpenGame(allGames, !recentGames.isEmpty() ? (GameInfo) recentGames.get(0)
                    : !newGames.isEmpty() ? (GameInfo) newGames.get(0)
                    : !displayed.isEmpty() ? (GameInfo) displayed.get(0) : null);
        }
        // Posted so that the check runs after layout; if the page does not fill the screen the
        // next page loads at once.
        gameList.post(this::maybeLoadMore);
    }

    /**
     * The first home-page failure before any server success switches to local data; any other
     * failure records the page for retry and sets footer state 2.
     */
    private void onRequestFailed(int failedPage) {
        loading = false;
        if (!loadedFromV3 && failedPage == 1 && mode == 0) {
            Log.w("CyroLiaV3", "gameCenterV3 unavailable, fall back to V2");
            useV2 = true;
            callback.switchToV2();
            return;
        }
        retryPage = failedPage;
        loadMore.state = 2;
        refreshAdapter();
        callback.setLoading(false);
    }

    /**
     * Converts server game entries into GameInfo, dropping nulls; a null list gives an empty list.
     */
    private static List toGameInfos(List games) {
        List result = new ArrayList();
        if (games == null) {
            return result;
        }
        for (GameListResponse.Game game : (List<GameListResponse.Game>) games) {
            if (game != null) {
                result.add(GameInfo.fromGameListResponse(game));
            }
        }
        return result;
    }

    private void preloadIcons(List games) {
        if (games == null || activity.isFinishing()) {
            return;
        }
        // The application context keeps the downloads from being tied to this activity.
        Context context = activity.getApplicationContext();
        int count = 0;
        for (GameInfo game : (List<GameInfo>) games) {
            if (game == null || TextUtils.isEmpty(game.icon)) {
                continue;
            }
            String iconUrl = game.icon.startsWith("http://")
                    ? "https://" + game.icon.substring(7) : game.icon;
            Glide.with(context).downloadOnly().load(iconUrl).submit();
            if (++count >= 60) {
                break;
            }
        }
    }

    /**
     * Local-data replacement for a server page: it rebuilds displayed from recentList in mode 2,
     * by keyword in search, or by category at home.
     */
    private void filterGames() {
        loading = false;
        hasMore = false;
        displayed.clear();
        seenIds.clear();

        if (mode == 2) {
            for (GameInfo gameInfo : (List<GameInfo>) recentList) {
                if (seenIds.add(gameInfo.id)) {
                    displayed.add(gameInfo);
                }
            }
        } else {
            String keyword0 = normalizeKeyword(keyword);
            for (GameInfo gameInfo : (List<GameInfo>) allGames) {
                boolean matches;
                if (mode == 1) {
                    // Both sides are lowercased and stripped of whitespace, so "dragon t" matches
                    // "Dragon Tiger"; an empty keyword matches all games.
                    matches = keyword0.isEmpty()
                            || normalizeKeyword(gameInfo.getGameName(activity)).contains(keyword0);
                } else {
                    matches = "all".equals(category) || category.equals(categoryOf(gameInfo));
                }
                if (matches && seenIds.add(gameInfo.id)) {
                    displayed.add(gameInfo);
                }
            }
        }
        // Same footer rule as for server pages, except that hasMore is always false here.
        loadMore.state = displayed.isEmpty() && mode == 1 ? 3
                : displayed.size() > 6 ? 1 : 4;
        refreshAdapter();
        callback.setLoading(false);
    }

    /**
     * Flattens the current mode's sections, the displayed games and the footer into one list; the
     * inline chip row position becomes categoryIndex.
     */
    private void refreshAdapter() {
        List items = new ArrayList();
        categoryIndex = -1;
        if (mode == 0) {
            if (!banners.isEmpty()) {
                items.add(new CyroLiaUi.BannerData(new ArrayList(banners)));
            }
            if (!recentGames.isEmpty()) {
                // The "more" link on the recent header is offered only when some data source is
                // loaded, and it opens the recent list.
                boolean canOpenRecent = loadedFromV3 || useV2;
                items.add(new CyroLiaFragment.GameSectionHeader(activity.getString(R.string.recent_games),
                        canOpenRecent ? activity.getString(R.string.fun_town_recent_more) : null,
                        canOpenRecent ? this::openRecentList : null));
                items.add(new CyroLiaFragment.GameSection(0, new ArrayList(recentGames)));
            }
            if (!newGames.isEmpty()) {
                items.add(new CyroLiaFragment.GameSectionHeader(activity.getString(R.string.fun_town_newest), null));
                items.add(new CyroLiaFragment.GameSection(1, new ArrayList(newGames)));
            }
            // The chip row replaces the plain all-games header only when there is more than the
            // "all" chip; with banner, recent header and recent section before it, categoryIndex
            // is 3.
            if (categories.size() > 1) {
                categoryFilter.selectedKey = category;
                categoryIndex = items.size();
                items.add(categoryFilter);
            } else {
                items.add(new CyroLiaFragment.GameSectionHeader(activity.getString(R.string.all_games), null));
            }
        } else if (mode == 2) {
            // Search mode adds no header, so its results start at position 0.
            items.add(new CyroLiaFragment.GameSectionHeader(activity.getString(R.string.recent_games), null));
        }
        items.addAll(displayed);
        items.add(loadMore);
        adapter.setCategoryIndex(categoryIndex);
        adapter.setItems(items);
        scrollListener.setChips(categories, category);
        updateScrollButton();
    }

    /**
     * Fetches page 1 with size 1 only to refresh the recent section; the reply is kept only if the
     * list is still in home mode.
     */
    void refreshRecent() {
        if (!loadedFromV3 || mode != 0) {
            return;
        }
        HashMap params = AppUtils.commonParams();
        params.put("page", "1");
        params.put("pageSize", "1");
        params.put("category", category);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/gameCenterV3"), new RequestParams(params),
                new BaseJsonHandler(GameCenterV3Response.class, false) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (activity.isFinishing() || mode != 0) {
                            return;
                        }
                        GameCenterV3Response.Data data = response instanceof GameCenterV3Response
                                && response.getResult() == 1
                                ? ((GameCenterV3Response) response).getData() : null;
                        if (data == null || data.recentGameList == null) {
                            return;
                        }
                        recentGames.clear();
                        recentGames.addAll(toGameInfos(data.recentGameList));
                        recentTotal = Math.max(data.recentTotal, recentGames.size());
                        refreshAdapter();
                    }
                });
    }

    /**
     * Loads the next page once the last visible position is within 7 of the end: with 40 items,
     * position 33 triggers it.
     */
    private void maybeLoadMore() {
        if (!loadedFromV3 || loading || !hasMore) {
            return;
        }
        int last = layoutManager.findLastVisibleItemPosition();
        if (last >= adapter.getItemCount() - 7) {
            loadPage(page + 1, false);
        }
    }

    /**
     * Shows the pinned category bar only in home mode when the inline chip row has scrolled above
     * the first visible item.
     */
    private void updateScrollButton() {
        if (categoryBar == null) {
            return;
        }
        boolean visible = mode == 0 && categoryIndex >= 0 && layoutManager.findFirstVisibleItemPosition() > categoryIndex;
        categoryBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void saveSnapshot() {
        savedGames = new ArrayList(displayed);
        savedPage = page;
        savedHasMore = hasMore;
        // Can be -1 when nothing is laid out; exitSearchMode clamps it to 0.
        savedFirstVisible = layoutManager.findFirstVisibleItemPosition();
    }

    private void hideKeyboard() {
        if (searchInput == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        searchInput.clearFocus();
    }

    /**
     * Lowercases with the root locale and removes all whitespace; null gives "".
     */
    private static String normalizeKeyword(String source) {
        if (source == null) {
            return "";
        }
        return source.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    // Known ids map to a fixed category; other games are classified by their name.
    static String categoryOf(GameInfo gameInfo) {
        // The fixed id table is checked before any name matching, so a listed id keeps its
        // category whatever its name says.
        switch (gameInfo.id) {
            case 14:
            case 19:
            case 22:
            case 24:
            case 41:
            case 53:
            case 31:
            case 32:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 77:
            case 78:
            case 79:
                return "slots";
            case 80:
            case 71:
                return "fishing";
            case 10:
            case 67:
                return "table";
            case 81:
            case 82:
                return "predict";
        }
        // Uses the raw name field, not the localized name that search matches against; a null name
        // falls through to "slots".
        String name = gameInfo.name == null ? "" : gameInfo.name.toLowerCase(Locale.ROOT);
        // The patterns are tried in order, so a name matching both fishing and table terms counts
        // as fishing; (?s) lets . match across line breaks.
        if (name.matches("(?s).*(fish|捕鱼|捕魚|bắn cá|tembak ikan|ยิงปลา).*")) {
            return "fishing";
        }
        // Lowercasing first lets "BLACKJACK" match, and "\s*" accepts "dragon tiger",
        // "dragontiger" and "dragon vs tiger".
        if (name.matches("(?s).*(dragon\\s*(vs|&)?\\s*tiger|龙虎|龍虎|baccarat|百家乐|百家樂|poker|blackjack|roulette|dice|骰|鱼虾蟹|魚蝦蟹|teen\\s*patti|andar|domino|ludo).*")) {
            return "table";
        }
        if (name.matches("(?s).*(race|赛车|賽車|lucky\\s*28|幸运28|crash|predict).*")) {
            return "predict";
        }
        // Any name matching none of the patterns is treated as slots.
        return "slots";
    }
}
