/*
 * Shows a grid of games with the user's coin and diamond balances, and plays a chosen game in an
 * embedded WebView on the same screen. In onCreate, initViews builds the grid and the
 * CyroLiaListPresenter, then loadGameList hands loading to that presenter, whose callbacks either
 * switch to fetchGameCenter (which builds sections in applyGameCenterData) or report the list as
 * ready. Selecting a game runs showGame: it rotates the container for landscape games, then
 * resolves a URL in one of three ways, each ending in loadGameUrl, which reports the game start.
 * exitGame reverses this and reports the end only if a URL was actually loaded. The flags
 * gameShowing, gameUrlPending and destroyed, and the saved container size, are shared with the
 * helper classes and the JavaScript bridge registered as "appJS".
 */
package com.qy.viso.game.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog3.ExchangeCardBinder;
import app.dialog3.ExchangeUtils;
import app.chat.JumpRouter;
import app.cyrolia.CyroLiaFragment;
import app.cyrolia.CyroLiaUi;
import app.util.AppUtils;
import app.util.GameUtil;
import app.util.GameZipLoader;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseAppCompatActivity;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.GameCenterResponse;
import com.qy.viso.common.bean.http.GameListResponse;
import com.qy.viso.common.bean.http.GameUrlResponse;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.pay.activity.PayActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FullScreenGameListActivity extends BaseAppCompatActivity implements CyroLiaFragment.GameClickListener, CyroLiaUi.OnChipClickListener {

    static final String TAG = "FullScreenGameListActivity";

    private RecyclerView gameRecyclerView;
    /**
     * Package-private so GameWebViewClient can swap in a recovered WebView; it is null after
     * onDestroy.
     */
    WebView gameWebView;
    View gameContainer;
    private ImageView backButton;
    private ImageView closeGameButton;
    private ImageView customerServiceButton;
    /**
     * Full-screen overlay shown while a game starts, hidden by page-finished, page-error,
     * gameLoaded or exit; GameWebViewClient toggles it directly.
     */
    View loadingView;
    private View listLoadingView;

    // 用户信息控件
    private ImageView userAvatarView;
    private TextView userNicknameView;
    private TextView userCoinsView;
    private TextView userDiamondsView;
    private View addCoinsButton;
    private View rankButton;

    private CyroLiaFragment gameAdapter;
    private View searchButton;
    private CyroLiaListPresenter listController;

    /**
     * Set in showGame before any URL is known, set again in loadGameUrl, and cleared only in
     * exitGame; the back handlers use it to decide between leaving the game and leaving the
     * screen.
     */
    private boolean gameShowing = false;
    // 记录已 loadUrl 的状态，exit 时据此判断是否上报游戏结束
    private boolean gameUrlPending = false;
    private List gameItems;
    /**
     * Adapter index of the "all games" header, or -1 when the server sent no full list;
     * scrollToAllGames does nothing on -1.
     */
    private int allGamesPosition = -1;
    private String helpUrl;
    /**
     * Set as the first step of onDestroy; loadGameUrl and GameUrlResponseHandler read it so late
     * network replies do not touch a destroyed WebView.
     */
    boolean destroyed = false;
    /**
     * The container's layout width and height, captured once before the first rotation and put
     * back when it returns to portrait.
     */
    private int savedContainerWidth = -1, savedContainerHeight = -1;
    private boolean containerSaved = false;
    /**
     * Read once in initViews and used swapped when the container is turned to landscape.
     */
    private int screenWidth, screenHeight;
    // 为 true 时列表加载完自动打开第一个游戏
    private boolean autoOpenFirstGame = false;
    // 是否已执行过自动打开（只触发一次）
    private boolean listLoaded = false;
    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        // 从登录信息中获取用户信息
        UserLoginInfo userInfo=UserLoginInfo.getInstance();
        if (userInfo != null) {
            // 设置昵称
            if (userNicknameView != null && userInfo.getNickname() != null) {
                userNicknameView.setText(userInfo.getNickname());
            }
            
            // 设置头像
            if (userAvatarView != null && userInfo.getTalnevia() != null) {
                Glide.with(this)
                        .load(userInfo.getTalnevia())
                        .placeholder(R.drawable.default_circle_bg)
                        .error(R.drawable.default_circle_bg)
                        .circleCrop()
                        .into(userAvatarView);
            }
        }

        // 从API获取最新的用户金币和钻石数据
        fetchUserInfo();
    }

    /**
     * 游戏中心数据应用到列表后的回调，当前为空。
     */
    private void onGameListReady() {
    }

    /**
     * Replaces null with an empty list so toGameInfos can iterate without a check.
     */
    private static List nonNullList(List list) {
        return list != null ? list : new ArrayList<>();
    }

    /**
     * 游戏内钱包余额变化时通知游戏端刷新，走 JS 调用 walletUpdate() 函数。
     */
    private void updateWalletBalance() {
        try {
            if (gameWebView != null && gameContainer != null && gameContainer.getVisibility() == View.VISIBLE) {
                // The script calls walletUpdate only if the page defines it, and nothing is sent
                // while no game container is visible.
                gameWebView.loadUrl("javascript:if(typeof walletUpdate==='function'){walletUpdate()}");
            }
        } catch (Exception e) {
            Log.e(TAG, "walletUpdate failed", e);
        }
    }

    /**
     * Builds the section list and then applies it on the UI thread. Headers are added only for
     * non-empty lists.
     */
    private void applyGameCenterData(GameCenterResponse.GameCenterData data) {
        helpUrl = data.getHelpUrl();

        // Build unified section-based list
        gameItems = new ArrayList<>();
        allGamesPosition = -1;

        List<GameListResponse.Game> recentList = data.getRecentGameList();
        if (recentList != null && !recentList.isEmpty()) {
            gameItems.add(new CyroLiaFragment.GameSectionHeader(getString(R.string.recent_games), null));
            gameItems.add(new CyroLiaFragment.GameSection(0, toGameInfos(recentList)));
        }

        List<GameListResponse.Game> newList = data.getNewList();
        if (newList != null && !newList.isEmpty()) {
            gameItems.add(new CyroLiaFragment.GameSectionHeader(
                    getString(R.string.new_games), getString(R.string.see_all), this::scrollToAllGames));
            gameItems.add(new CyroLiaFragment.GameSection(1, toGameInfos(newList)));
        }

        List<GameListResponse.Game> gameList = data.getGameList();
        if (gameList != null && !gameList.isEmpty()) {
            // Example: recent has 2 games, new has 3 and all has 10. The list is then header,
            // section, header, section, so this header sits at index 4; adding the 10 single items
            // gives 15 entries.
            allGamesPosition = gameItems.size(); // position of the section header
            gameItems.add(new CyroLiaFragment.GameSectionHeader(
                    getString(R.string.all_games), getString(R.string.game_count_format, gameList.size())));
            // Recent and new become one section item each, while every game in the full list is
            // its own adapter item.
            gameItems.addAll(toGameInfos(gameList));
        }

        // Computed before posting; autoOpenGame still ignores it unless the intent flag is set and
        // nothing has auto-opened yet.
        GameInfo autoOpenGame = autoOpenFirstGame ? pickFirstGame(data) : null;

        runOnUiThread(() -> {
            // gameItems and allGamesPosition reach the adapter only when there is no presenter.
            // Otherwise the presenter gets the three lists, with null lists turned into empty
            // ones.
            if (listController != null) {
                // 委托 Presenter 管理数据
                listController.setGameData(
                        toGameInfos(nonNullList(data.getNewList())),
                        toGameInfos(nonNullList(data.getRecentGameList())),
                        toGameInfos(nonNullList(data.getGameList())));
            } else {
                gameAdapter.setAllGamesPosition(allGamesPosition);
                gameAdapter.setGameItems(gameItems);
            }
            onGameListReady();
            setListLoading(false);
            autoOpenGame(autoOpenGame);
        });
    }

    /**
     * 通过 API 获取钱包数据，显示兑换按钮。
     */
    private void refreshExchangeButton() {
        // Hidden unless the wallet data is exchangeable. After a redeem, the balances, this button
        // and the running game's wallet view are all refreshed.
        View btn = findViewById(R.id.btn_exchange_chip);
        if (btn == null) return;

        ExchangeUtils.fetchWallet(walletData -> {
            // The wallet reply can arrive after the user has left, so nothing is touched then.
            if (isFinishing()) return;

            ExchangeUtils.ExchangeInfo info = ExchangeUtils.buildExchangeInfoFromData(walletData);
            if (info != null && info.isExchangeable()) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(v -> ExchangeCardBinder.showRedeemDialog(this, info.coins, () -> {
                    initUserInfo();
                    refreshExchangeButton();
                    updateWalletBalance();
                }));
            } else {
                btn.setVisibility(View.GONE);
            }
        });
    }

    private void resetContainerRotation() {
        // Until adjustContainerForGame has saved the original size, there is nothing to restore.
        if (!containerSaved || gameContainer == null) return;
        setContainerLandscape(false);
    }

    /**
     * Snap-scroll RecyclerView to the "All Games" section header.
     */
    private void scrollToAllGames() {
        if (gameRecyclerView == null || allGamesPosition < 0) return;
        RecyclerView.LayoutManager lm = gameRecyclerView.getLayoutManager();
        if (lm == null) return;
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(gameRecyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the header with the top of the list instead of scrolling the least
                // distance.
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(allGamesPosition);
        lm.startSmoothScroll(smoothScroller);
    }
    private void setListLoading(boolean loading) {
        if (listLoadingView == null) return;
        // Network callbacks may call this off the main thread, so the change is posted there in
        // that case.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        } else {
            runOnUiThread(() -> listLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE));
        }
    }

    final void configureWebView() {
        WebSettings settings = gameWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        gameWebView.setWebViewClient(new GameWebViewClient(this));
        gameWebView.addJavascriptInterface(this, "appJS");
        gameWebView.setBackgroundColor(getResources().getColor(android.R.color.black));
    }

    private void applyWindowInsets() {
        View rootView = findViewById(android.R.id.content);
        if (rootView == null) return;

        // Top padding is forced to 0, and left and right become at least the system bar insets.
        // The bottom grows to the navigation bar inset only when that inset is above zero.
        // Example: zero padding with a 48px bottom inset gives padding 0,0,0,48.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insetsCompat) -> {
            int statusBarTop = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            int navBarBottom = insetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            int left = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).left;
            int right = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).right;

            boolean isLandscape = navBarBottom > 0;

            ViewGroup content = (ViewGroup) rootView;
            View mainContentView = content.getChildCount() > 0 ? content.getChildAt(0) : null;
            if (mainContentView != null) {
                int origLeft = mainContentView.getPaddingLeft();
                int origTop = mainContentView.getPaddingTop();
                int origRight = mainContentView.getPaddingRight();
                int origBottom = mainContentView.getPaddingBottom();

                if (isLandscape) {
                    origBottom = Math.max(origBottom, navBarBottom);
                }

                mainContentView.setPadding(
                        Math.max(origLeft, left),
                        0,
                        Math.max(origRight, right),
                        origBottom
                );
            }
            // The insets are returned unconsumed, so child views still receive them.
            return insetsCompat;
        });
        // Requests an immediate pass; onConfigurationChanged calls this method again to register
        // the listener anew and reapply.
        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * An empty URL goes to the failure path, which exits the game. A destroyed activity or a null
     * WebView returns silently, with no start report and gameUrlPending left false.
     */
    final void loadGameUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            onGameLoadFailed();
            return;
        }
        if (destroyed || gameWebView == null) return;
        gameWebView.loadUrl(url);
        gameShowing = true;
        // 上报游戏开始
        GameUtil.reportGameState(this, true, null);
        // Set after the start report so exitGame knows to send a matching end report.
        gameUrlPending = true;
    }

    /**
     * Called from the network handler, so the views are updated on the UI thread; a null or empty
     * diamond value shows as "0".
     */
    private void showUserRoomInfo(ToUserRoomInfoResponse.ToUserRoom roomInfo) {
        runOnUiThread(() -> {
            // 更新金币显示
            if (userCoinsView != null) {
                int currentCoin = roomInfo.getCoin();
                userCoinsView.setText(ExchangeUtils.formatCoins(currentCoin));
            }

            // 更新钻石显示
            if (userDiamondsView != null) {
                String diamonds = roomInfo.getDiamond();
                if (diamonds != null && !diamonds.isEmpty()) {
                    userDiamondsView.setText(diamonds);
                } else {
                    userDiamondsView.setText("0");
                }
            }
        });
    }

    private void initViews() {
        gameRecyclerView = findViewById(R.id.game_recycler_view);
        gameWebView = findViewById(R.id.game_webview);
        gameContainer = findViewById(R.id.game_container);
        backButton = findViewById(R.id.btn_back);
        closeGameButton = findViewById(R.id.btn_close_game);
        customerServiceButton = findViewById(R.id.btn_customer_service);
        loadingView = findViewById(R.id.loading_view);
        listLoadingView = findViewById(R.id.list_loading_view);

        // 初始化用户信息控件
        userCoinsView = findViewById(R.id.user_coins);
        userDiamondsView = findViewById(R.id.user_diamonds);
        addCoinsButton = findViewById(R.id.btn_add_coins);
        rankButton = findViewById(R.id.btn_rank);

        // Same order as onBackPressed: a running game exits first, then the presenter may consume
        // the press (closing search), and only then does the screen finish.
        backButton.setOnClickListener(v -> {
            if (gameShowing) {
                exitGame();
            } else if (listController != null && listController.handleBack()) {
                // 搜索状态被取消
            } else {
                finish();
            }
        });
        closeGameButton.setOnClickListener(v -> exitGame());
        // 重新加载当前游戏
        View btnReload = findViewById(R.id.btn_reload_game);
        if (btnReload != null) {
            btnReload.setOnClickListener(v -> {
                if (gameWebView != null && gameShowing) {
                    gameWebView.reload();
                }
            });
        }
        customerServiceButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(helpUrl)) {
                JumpRouter.jumpByAction(new WeakReference<>(this), "webview", helpUrl);
            } else {
                // Falls back to the URL stored under "Jump_url" when the server sent no help URL;
                // if both are empty, the tap does nothing.
                String url = (String) UserLoginInfo.getInstance().getSpUtils().get("Jump_url", "");
                if (!TextUtils.isEmpty(url)) {
                    JumpRouter.jumpByAction(new WeakReference<>(this), "webview", url);
                }
            }
        });

        // 添加金币按钮点击事件
        if (addCoinsButton != null) {
            addCoinsButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, PayActivity.class);
                startActivity(intent);
            });
        }

        // 排行榜按钮点击事件
        if (rankButton != null) {
            rankButton.setOnClickListener(v -> JumpRouter.jumpByAction(new WeakReference<>(this), "rank", ""));
        }

        // Twelve spans fit both 4-span items (a third of a row) and full-width ones. getSpanSize
        // reads gameAdapter at layout time, after it has been assigned below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = gameAdapter.getItemViewType(position);
                // 类型 3 每行三个，其余占满整行
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                        return 12;
                    case 3:
                        return 4;
                    default:
                        return 12;
                }
            }
        });
        gameRecyclerView.setLayoutManager(layoutManager);
        gameAdapter = new CyroLiaFragment(this);
        gameRecyclerView.setAdapter(gameAdapter);
        // Search UI bindings (inline)
        searchButton = findViewById(R.id.btn_search);
        // 搜索按钮在列表加载完成后才显示，初始隐藏
        if (searchButton != null) searchButton.setVisibility(View.GONE);
        // The presenter gets the grid, its layout manager, the adapter and the search views. Its
        // callbacks route back here: switchToV2 loads the game-center data, and autoOpenGame
        // reveals the search button and opens the first game only when the intent flag is set.
        listController = new CyroLiaListPresenter(this,
                new CyroLiaListPresenter.CyroLiaCallback() {
                    @Override public void showHelpUrl(String url) { helpUrl = url; }
                    @Override public void setLoading(boolean loading) { setListLoading(loading); }
                    @Override public void switchToV2() { fetchGameCenter(); }
                    @Override public void autoOpenGame(List allGames, GameInfo firstGame) {
                        if (searchButton != null) searchButton.setVisibility(View.VISIBLE);
                        FullScreenGameListActivity.this.autoOpenGame(autoOpenFirstGame ? firstGame : null);
                    }
                }, gameRecyclerView, layoutManager, gameAdapter,
                (RecyclerView) findViewById(R.id.fun_town_sticky_chips),
                findViewById(R.id.fun_town_search_bar),
                (EditText) findViewById(R.id.fun_town_search_input),
                findViewById(R.id.fun_town_search_cancel),
                searchButton);
        configureWebView();
        // The screen size is taken once here, so later rotations use the size at creation.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    private void setContainerLandscape(boolean landscape) {
        ViewGroup.LayoutParams lp = gameContainer.getLayoutParams();
        if (landscape) {
            // Example on a 1080x2340 screen: the container is made 2340 wide and 1080 tall. A 90°
            // turn about the top-left corner moves it to x from -1080 to 0, and translating by
            // 1080 brings it back to fill the screen.
            lp.width = screenHeight;
            lp.height = screenWidth;
            gameContainer.setLayoutParams(lp);
            gameContainer.setPivotX(0f);
            gameContainer.setPivotY(0f);
            gameContainer.setTranslationX(screenWidth);
            gameContainer.setTranslationY(0f);
            gameContainer.setRotation(90f);
        } else {
            // Puts back the saved size and clears every transform, so the container lines up with
            // the list again.
            lp.width = savedContainerWidth;
            lp.height = savedContainerHeight;
            gameContainer.setLayoutParams(lp);
            gameContainer.setPivotX(0f);
            gameContainer.setPivotY(0f);
            gameContainer.setTranslationX(0f);
            gameContainer.setTranslationY(0f);
            gameContainer.setRotation(0f);
        }
    }

    /** 根据 GameInfo.isLandscape 调整游戏容器方向 */
    private void adjustContainerForGame(GameInfo game) {
        if (game == null || gameContainer == null) return;
        // Saved only once and before any rotation, so restores always return to the size from the
        // layout, not the rotated one.
        if (!containerSaved) {
            ViewGroup.LayoutParams lp = gameContainer.getLayoutParams();
            savedContainerWidth = lp.width;
            savedContainerHeight = lp.height;
            containerSaved = true;
        }
        // Only a value of 1 means landscape; any other value gives portrait.
        setContainerLandscape(game.isLandscape == 1);
    }

    /** 数据加载完成后自动打开第一个游戏（只触发一次） */
    private void autoOpenGame(GameInfo game) {
        if (!autoOpenFirstGame || listLoaded) return;
        // Marked as done even when no game exists, so a later reload of the list never auto-opens.
        listLoaded = true;
        if (game != null) {
            showGame(game);
        }
    }

    /** 设置游戏顶部栏游戏名 + 图标。 */
    private void showGameHeader(GameInfo game) {
        TextView title = findViewById(R.id.game_top_name);
        ImageView iconView = findViewById(R.id.game_top_icon);

        if (title != null) {
            String gameName = null;
            // A failure to resolve the name leaves the title empty. For the icon, a remote URL
            // wins over the local resource id, and with neither the image is cleared.
            try {
                gameName = game.getGameName(this);
            } catch (Exception ignored) {
            }
            title.setText(gameName != null ? gameName : "");
        }

        if (iconView != null) {
            if (!TextUtils.isEmpty(game.icon)) {
                Glide.with(this).load(game.icon).centerCrop().into(iconView);
            } else if (game.iconResId != 0) {
                // 本地兜底图标
                iconView.setImageResource(game.iconResId);
            } else {
                // 无图标时清空
                iconView.setImageDrawable(null);
            }
        }
    }

    private List toGameInfos(List list) {
        List result = new ArrayList();
        // Each element is cast to GameListResponse.Game, so a list of any other type throws
        // ClassCastException.
        for (Object g : list) result.add(GameInfo.fromGameListResponse((GameListResponse.Game) g));
        return result;
    }

    /**
     * Only the game id is added to the base params; GameUrlResponseHandler then loads the returned
     * URL or exits the game.
     */
    private void fetchGameUrl(GameInfo game) {
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("gameId", String.valueOf(game.id));
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/getGameUrl"), requestParams, new GameUrlResponseHandler(this, GameUrlResponse.class));
    }

    /**
     * Tries recent, then new, then the full list. Example: recent is empty and new is [A, B], so A
     * is returned.
     */
    private GameInfo pickFirstGame(GameCenterResponse.GameCenterData data) {
        GameListResponse.Game first = firstGame(data.getRecentGameList());
        if (first == null) first = firstGame(data.getNewList());
        if (first == null) first = firstGame(data.getGameList());
        return first == null ? null : GameInfo.fromGameListResponse(first);
    }

    private GameListResponse.Game firstGame(List list) {
        if (list == null || list.isEmpty()) return null;
        return (GameListResponse.Game) list.get(0);
    }

    /**
     * Returns the first zip URL of a game that needs no server URL lookup, skipping excludeUrl. A
     * null excludeUrl excludes nothing, since equals(null) is false.
     */
    private static String findDownloadUrl(List list, String excludeUrl) {
        if (list == null) return null;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            GameInfo g = (GameInfo) iterator.next();
            if (g != null && g.isGetUrl != 1 && !TextUtils.isEmpty(g.urlZip) && !g.urlZip.equals(excludeUrl)) {
                return g.urlZip;
            }
        }
        return null;
    }

    /**
     * The screen switches to game mode before the URL is known, so any failure has to go through
     * exitGame to undo it.
     */
    private void showGame(GameInfo game) {
        if (game == null) return;

        // Must run before the container is shown, so it first appears already rotated.
        adjustContainerForGame(game);
        showGameHeader(game);

        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);

        gameContainer.setVisibility(View.VISIBLE);

        gameRecyclerView.setVisibility(View.GONE);
        closeGameButton.setVisibility(View.VISIBLE);
        gameShowing = true;
        // 游戏进行中保持屏幕常亮
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A server lookup takes priority even when a zip exists. The zip path resolves a local URL
        // through GameUtil and GameUrlCallback, and otherwise the plain URL is loaded directly.
        if (game.isGetUrl == 1) {
            fetchGameUrl(game);
        } else if (!TextUtils.isEmpty(game.urlZip)) {
            GameUtil.startGame(this, game.urlZip, game.url, game, new GameUrlCallback(this));
        } else {
            loadGameUrl(game.url);
        }
    }

    private void fetchUserInfo() {
        // 使用API接口获取最新的用户房间信息
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("uid", String.valueOf(UserLoginInfo.getInstance().getUid()));
        RequestParams requestParams = new RequestParams(params);
        
        String url = ApiDomains.buildApiUrl("/account/userinfo");
        ApiClient.postWithBuvid(url, requestParams, new BaseJsonHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // 获取用户信息失败，只记录日志
                Log.e(TAG, "获取用户信息失败: " + throwable.getMessage());
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 with data updates the balances; any other reply is ignored without
                // a message.
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse roomResponse = (ToUserRoomInfoResponse) response;
                    if (roomResponse.getData() != null) {
                        showUserRoomInfo(roomResponse.getData());
                    }
                }
            }
        });
    }

    /**
     * Callers come from network and loader threads, so the work is posted. Since no URL was
     * loaded, exitGame skips the end report.
     */
    final void onGameLoadFailed() {
        runOnUiThread(() -> {
            if (loadingView != null) loadingView.setVisibility(View.GONE);
            exitGame();
        });
    }

    /**
     * Must run on the UI thread. The rotation is reset before hiding, and loading about:blank
     * stops the page's scripts and audio.
     */
    final void exitGame() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        resetContainerRotation();
        gameContainer.setVisibility(View.GONE);
        gameRecyclerView.setVisibility(View.VISIBLE);
        closeGameButton.setVisibility(View.GONE);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 清空 WebView，停止游戏页面运行
        gameWebView.loadUrl("about:blank");
        // 上报游戏结束，仅在已 loadUrl 时上报
        boolean wasPlaying = gameUrlPending;
        gameShowing = false;
        gameUrlPending = false;
        if (wasPlaying) {
            GameUtil.reportGameState(this, false, null);
        
            initUserInfo();
            if (listController != null) listController.refreshRecent();
        }
    }

    private void fetchGameCenter() {
        HashMap<String, String> params = AppUtils.getBaseParams();
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/gameCenterV2"), requestParams, new BaseJsonHandler(GameCenterResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "获取游戏中心数据失败: " + throwable.getMessage());
                setListLoading(false);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // On success with data, applyGameCenterData hides the loader later on the UI
                // thread, so this returns early; every other outcome hides it here.
                if (response.getResult() == 1) {
                    GameCenterResponse res = (GameCenterResponse) response;
                    if (res.getData() != null) {
                        applyGameCenterData(res.getData());
                        return;
                    }
                }
                setListLoading(false);
            }
        });
    }

    private void loadGameList() {
        setListLoading(true);
        // The presenter decides where the data comes from and reports back through the callbacks
        // built in initViews.
        listController.reloadAll();
    }

    // ===== OnChipClickListener =====

    @Override
    public void onChipSelected(String chip) {
        if (listController != null) listController.onChipSelected(chip);
    }

    // ===== JavaScript bridge for HTML games =====

    @android.webkit.JavascriptInterface
    public void closeGame() {
        Log.i(TAG, "game callback onClose");
        runOnUiThread(this::exitGame);
    }

    @android.webkit.JavascriptInterface
    public void gameLoaded() {
        Log.i(TAG, "game callback onLoaded");
        runOnUiThread(() -> { if (loadingView != null) loadingView.setVisibility(View.GONE); });
    }

    @android.webkit.JavascriptInterface
    public String getGameNeedInfo() {
        Log.i(TAG, "game callback getGameNeedInfo");
        try {
            UserLoginInfo userInfo = UserLoginInfo.getInstance();
            JSONObject json = new JSONObject();
            json.put("userId", userInfo.getUid());
            json.put("token", userInfo.getToken());
            json.put("platform", "android");
            json.put("anchorId", "");
            json.put("roomId", "");
            json.put("language", userInfo.getLang());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    @android.webkit.JavascriptInterface
    public void hideCloseIcon() {
        Log.i(TAG, "game callback hideCloseIcon");
        runOnUiThread(() -> {});
    }

    // ===== GameClickListener =====

    @Override
    public void onGameSelected(GameInfo game) {
        showGame(game);
    }

    /**
     * Safe to call from any thread. The check is repeated inside the posted task because the state
     * may change before it runs.
     */
    public void exitGameIfShowing() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (isGameShowing()) {
                exitGame();
            }
        } else {
            runOnUiThread(() -> {
                if (isGameShowing()) {
                    exitGame();
                }
            });
        }
    }

    @android.webkit.JavascriptInterface
    public void notEnough() {
        // JS 桥：币不足时的回调
        runOnUiThread(() -> JumpRouter.showPayDialog("game_not_enough"));
    }

    @Override
    public void onBackPressed() {
        if (gameShowing) {
            exitGame();
        } else if (listController != null && listController.handleBack()) {
            // 搜索状态被取消，不关闭 Activity
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Registers the insets listener again and asks for a fresh pass, since bar positions
        // change with orientation.
        applyWindowInsets();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_game_list);

        // extra=true 时列表加载完后自动打开第一个游戏
        autoOpenFirstGame = getIntent().getBooleanExtra("extra_auto_open_first_game", false);

        applyWindowInsets();
        initViews();
        // Must follow initViews, because loadGameList uses the presenter created there.
        loadGameList();

        // 延迟预下载最近/热门游戏包到本地
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    List recentGames = GameInfo.getRecentGameList();
                    String recent = findDownloadUrl(recentGames, null);
                    if (recent != null) {
                        GameZipLoader.prefetchGame(this, recent);
                    }
                    String hot = findDownloadUrl(GameInfo.getHotGameList(), recent);
                    if (hot != null) {
                        GameZipLoader.prefetchGame(this, hot);
                    }
                }, 4000);
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so network replies still pending see it. The WebView is then
        // destroyed and nulled.
        destroyed = true;
        super.onDestroy();
        // The container is restored only when the screen is really closing, not when it is being
        // recreated.
        if (isFinishing()) {
            resetContainerRotation();
        }
        if (gameWebView != null) {
            gameWebView.destroy();
            gameWebView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when returning from PayActivity or a redeem dialog, so the shown balances and
        // the running game's wallet are brought up to date.
        initUserInfo();
        refreshExchangeButton();
        updateWalletBalance();
    }

    public ViewGroup getGameContainerGroup() {
        // Returns non-null only when a landscape game is rotated and visible; otherwise it returns
        // null.
        if (gameContainer instanceof ViewGroup && gameContainer.getRotation() != 0 && isGameShowing()) {
            return (ViewGroup) gameContainer;
        }
        return null;
    }

    public boolean isGameShowing() {
        // Needs both the flag and a visible container, so it is false during the gap after
        // exitGame has hidden the view.
        return gameShowing && gameContainer != null && gameContainer.getVisibility() == View.VISIBLE;
    }

}
