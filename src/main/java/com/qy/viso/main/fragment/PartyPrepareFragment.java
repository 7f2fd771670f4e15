/*
 * Builds the party-room setup screen: a room name prefilled with the nickname, a four-column grid
 * of party games, a no-game checkbox, and a go-live button that starts LiveRoomActivity with these
 * settings. When games are allowed and GameInfo already holds a party list, the first game is
 * selected at once and the list is reloaded in the background; otherwise the game views stay
 * hidden until GameUtil.initConfig succeeds and showGames fills them. The fields selectedGameId,
 * useGame, gamesLoaded and userSelected are shared by every path. selectGame and setUseGame keep
 * the checkbox, the game button and the grid highlight in step, and userSelected stops background
 * refreshes from overriding a game the user picked.
 */
package com.qy.viso.main.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.agora.view.GameListView;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.live.activity.LiveRoomActivity;

import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

import java.util.List;
import java.util.Stack;

import app.util.GameUtil;
import ui.BaseVisibleFragment;

public class PartyPrepareFragment extends BaseVisibleFragment {

    private static final String TAG = "PartyPrepareFragment";

    /* 房间名布局 */
    private RelativeLayout nameEditLayout;
    private AppCompatTextView roomNameHint;
    private EditText roomNameEdit;
    /* 房间名布局 end */
    private View gameLayout;
    private HeadImageView gameButton;
    private View noGameView;
    private View noGameButton;

    // 游戏数据
    private RecyclerView gamesRecycler;
    /**
     * Id of the chosen game, with 0 meaning none; it is sent to the live room only while useGame
     * is true.
     */
    private int selectedGameId = 0;
    private boolean useGame = true;
    /**
     * Set once a non-empty list is shown with games allowed; showGames returns early after that,
     * so it fills the grid at most once.
     */
    private boolean gamesLoaded = false;
    /**
     * Set by any user choice (grid tap, sheet pick, checkbox); after that refreshGameList leaves
     * the list and selection alone.
     */
    private boolean userSelected = false;
    private GameAdapter gameAdapter;

    // 是否设置使用游戏
    private ImageView noGameCheckbox;

    // ActionSheet 的对话框，用于选择游戏
    private BottomSheetDialog sheetDialog;
    private Stack<AbstractActionSheet> actionSheetStack = new Stack<>();

    /**
     * Reads the fragment's selectedGameId, so a ring shows only on the item whose id matches it.
     */
    public class GameAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {
        public GameAdapter(int layoutResId) {
            super(layoutResId);
        }

        /**
         * Gives an empty string when the game has no title resource.
         */
        private String resolveTitle(Context context, GameInfo item) {
            if (item.titleResId != 0) {
                return context.getString(item.titleResId);
            }
            return "";
        }

        @Override
        protected void convert(BaseViewHolder helper, GameInfo item) {
            if (item == null) return;

            HeadImageView header = helper.getView(R.id.live_room_action_sheet_tool_item_icon);
            helper.setText(R.id.live_room_action_sheet_tool_item_name,
                    !StringUtil.isEmpty(item.name) ? item.name : resolveTitle(helper.itemView.getContext(), item));
            helper.getView(R.id.game_circle).setVisibility(item.id == selectedGameId ? View.VISIBLE : View.GONE);
            // An icon URL wins over an icon resource, and with neither the image is cleared, so a
            // recycled view does not keep another game's icon.
            if (!StringUtil.isEmpty(item.icon)) {
                header.loadAvatar(item.icon);
            } else if (item.iconResId != 0) {
                header.setImageResource(item.iconResId);
            } else {
                header.setImageDrawable(null);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_party_prepare, null);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View topBtnLayout = view.findViewById(R.id.prepare_top_btn_layout);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topBtnLayout.getLayoutParams();
        // Pushes the top buttons below the status bar.
        params.topMargin = ScreenUtil.getStatusBarHeight(getActivity());
        topBtnLayout.setLayoutParams(params);
        // 房间名EditText
        nameEditLayout = view.findViewById(R.id.prepare_name_edit_layout);
        roomNameHint = view.findViewById(R.id.room_name_edit_hint);
        roomNameEdit = view.findViewById(R.id.room_name_edit);
        roomNameEdit.setText(UserLoginInfo.getInstance().getNickname());

        /* ********无游戏选择******** */
        noGameView = view.findViewById(R.id.live_prepare_no_game);
        noGameButton = view.findViewById(R.id.live_prepare_no_game_btn);
        noGameButton.setOnClickListener(v -> showGameSheet());

        /* ********游戏选择******** */
        gameLayout = view.findViewById(R.id.live_prepare_game);
        gameButton = view.findViewById(R.id.live_prepare_game_btn);
        gameButton.setOnClickListener(v -> showGameSheet());

        // 外面游戏列表
        partyGames = GameInfo.getPartyGameList();
        if (partyGames != null)
            Log.d(TAG, "xdf party game list " + partyGames.size());
        // True only if games are allowed and the cached party list is non-empty; it decides which
        // branch below runs.
        gamesLoaded = GameUtil.canPlayGame() && partyGames != null && !partyGames.isEmpty();
        gamesRecycler = view.findViewById(R.id.rv_section_games);
        // Called even with a null or empty list, so gameAdapter exists before setUseGame and
        // selectGame below call notifyDataSetChanged on it.
        setupGameList(gamesRecycler, partyGames);
        noGameCheckbox = view.findViewById(R.id.iv_no_game);
        noGameCheckbox.setClickable(true);
        // Each tap flips useGame and counts as a user choice.
        noGameCheckbox.setOnClickListener(v -> {
            userSelected = true;
            setUseGame(!useGame);
        });

        if (!gamesLoaded) {
            // Checks the no-game box and sets the selected id to 0; both game rows are then hidden
            // until showGames reveals them.
            setUseGame(false);
            noGameView.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);

            // On success, and only while the fragment is still attached, shows the cached list at
            // once or loads it first and shows it from the load callback.
            GameUtil.initConfig(success -> {
                if (success) {
                    if (!isAdded()) return;

                    Runnable showGame = () -> showGames();
                    List<GameInfo> games = GameInfo.getPartyGameList();
                    if (games != null && !games.isEmpty()) {
                        showGame.run();
                    } else {
                        GameUtil.loadPartyGameList(showGame);
                    }
                }
            });
        } else {
            // Selects the first game; userSelected is still false, so the reload below may replace
            // the list and pick its new first game.
            selectGame(partyGames.get(0));
            setUseGame(true);
            GameUtil.loadPartyGameList(() -> refreshGameList());
        }
        /* ********游戏选择 END******** */

        // 使用主题样式变量
        applyDarkTheme();

        // 跳转至直播界面
        View goLiveBtn = view.findViewById(R.id.live_prepare_go_live_btn);
        goLiveBtn.setOnClickListener(v -> {
            // An empty room name falls back to the nickname.
            String roomName = roomNameEdit.getText() != null ? roomNameEdit.getText().toString() : "";
            if (StringUtil.isEmpty(roomName)) {
                roomName = UserLoginInfo.getInstance().getNickname();
            }

            Intent intent = new Intent(getActivity(), LiveRoomActivity.class);
            intent.putExtra("live-tab", 1);
            intent.putExtra("is-room-owner", true);
            intent.putExtra("create-room", true);
            intent.putExtra("room-name", roomName);
            intent.putExtra("room-type", 1);
            // With no game chosen the game id extra is left out entirely.
            if (useGame)
                intent.putExtra("room-game-id", selectedGameId);
            startActivity(intent);
            // Closes the host activity, so the prepare screen is not left behind the live room.
            getActivity().finish();
        });
    }

    private List<GameInfo> partyGames;

    private void applyDarkTheme() {
        roomNameHint.setTextColor(getResources().getColor(R.color.gray_lightest));
        roomNameEdit.setTextColor(getResources().getColor(android.R.color.white));
        nameEditLayout.setBackgroundResource(R.drawable.room_edit_layout_bg_dark_gray);
    }

    private void showGames() {
        // Returns when the fragment is detached or the list is already shown, so repeated
        // callbacks do nothing.
        if (!isAdded() || gamesLoaded) return;
        if (gamesRecycler == null) return;

        List<GameInfo> games = GameInfo.getPartyGameList();
        if (games == null || games.isEmpty()) return;
        if (!GameUtil.canPlayGame()) return;//游戏被禁用无无效游戏

        partyGames = games;
        gamesLoaded = true;
        if (gameAdapter != null) {
            gameAdapter.setNewData(games);
        } else {
            // Reuses the existing adapter when there is one and builds the grid only if none was
            // set up.
            setupGameList(gamesRecycler, partyGames);
        }

        if (noGameView != null) {
            noGameView.setVisibility(View.VISIBLE);
        }
        if (gameLayout != null) {
            gameLayout.setVisibility(View.VISIBLE);
        }

        // Starts from the first game and turns game use on, which also reveals the game button.
        selectGame(partyGames.get(0));
        setUseGame(true);
    }

    private void setupGameList(RecyclerView recyclerView, List<GameInfo> games) {
        Resources resources = getResources();
        int itemSpace = resources.getDimensionPixelSize(R.dimen.game_section_item_spacing);

        // Returns when an adapter is already attached, so repeat calls never replace the adapter
        // or its click listener.
        if (recyclerView.getAdapter() != null) return;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gameAdapter = new GameAdapter(R.layout.view_game_item_party);
        recyclerView.setAdapter(gameAdapter);
        // Adds the spacing decoration only when none exists, so the spacing is never doubled.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new GameListView.SpacingItemDecoration(itemSpace));
        }
        recyclerView.setClipToPadding(false);
        gameAdapter.setNewData(games);
        // A tap selects that item's game and marks the choice as the user's.
        gameAdapter.setOnItemClickListener((adapter, view, position) -> {
            Log.d(TAG, "xdf highlight game " + position);
            GameInfo game = gameAdapter.getItem(position);
            userSelected = true;
            selectGame(game);
        });
    }

    @Override
    public void onVisible() {

    }

    private void refreshGameList() {
        if (!isAdded() || getView() == null) return;
        // Only replaces the list while the user has not chosen, games are in use and the grid
        // exists; for example after a grid tap the reload result is ignored.
        if (!gamesLoaded || userSelected || !useGame || gameAdapter == null) return;

        List<GameInfo> games = GameInfo.getPartyGameList();
        if (games == null || games.isEmpty()) return;
        partyGames = games;
        gameAdapter.setNewData(games);
        selectGame(partyGames.get(0));
    }

    /**
     * Sets the chosen id and the game button's icon; null gives id 0 and the default game icon.
     */
    private void selectGame(GameInfo game) {
        if (game == null)
            selectedGameId = 0;
        else {
            selectedGameId = game.id;

            //有游戏直接使用游戏
            if (!useGame) {
                useGame = true;
                noGameCheckbox.setImageResource(R.drawable.checkbox_off);
                gameButton.setVisibility(View.VISIBLE);
                noGameButton.setVisibility(View.GONE);
            }
        }

        if (game != null) {
            if (!StringUtil.isEmpty(game.icon)) {
                gameButton.loadAvatar(game.icon);
            } else {
                gameButton.setImageResource(game.iconResId);
            }
        } else {
            gameButton.setImageResource(R.drawable.live_bottom_btn_game);
        }
        // Redraws the grid so the ring moves to the new selection.
        gameAdapter.notifyDataSetChanged();
    }

    /**
     * Switches between game and no-game modes and updates the checkbox and the two buttons.
     */
    private void setUseGame(boolean use) {
        useGame = use;

        if (use) {
            noGameCheckbox.setImageResource(R.drawable.checkbox_off);
            gameButton.setVisibility(View.VISIBLE);
            noGameButton.setVisibility(View.GONE);

            // Turning games on always picks the first game, not an earlier choice; for example
            // picking the third game, turning games off and then on again selects the first game.
            if (partyGames != null && !partyGames.isEmpty()) {
                selectGame(partyGames.get(0));
            }
        } else {
            noGameCheckbox.setImageResource(R.drawable.checkbox_on);
            gameButton.setVisibility(View.GONE);
            noGameButton.setVisibility(View.VISIBLE);

            // Turning games off clears the selected id to 0, so no game id is sent.
            selectGame(null);
        }
    }

    /**
     * Opens a game list in a bottom sheet; picking a game closes the sheet and selects that game
     * as a user choice.
     */
    private void showGameSheet() {
        GameListView games = new GameListView(getActivity(), true);
        games.setActionSheetListener((GameListView.OnGameClickListener) game -> {
            Log.d(TAG, "xdf game selected: " + game);
            dismissSheet();

            userSelected = true;
            selectGame(game);
        });
        showSheet(games);
    }

    protected void dismissSheet() {
        if (sheetDialog != null && sheetDialog.isShowing()) {
            sheetDialog.dismiss();
        }
    }

    protected void showSheet(final AbstractActionSheet a) {
        // Any open sheet is dismissed first, so only one dialog shows at a time.
        dismissSheet();
        sheetDialog = new BottomSheetDialog(getActivity(), R.style.live_room_dialog);
        sheetDialog.setCanceledOnTouchOutside(true);
        sheetDialog.setContentView(a);
        sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Acts only when the dismissed sheet is on top of actionSheetStack: it pops that
                // sheet and shows the one below again.
                if (!actionSheetStack.isEmpty() && a == actionSheetStack.peek()) {
                    actionSheetStack.pop();
                    // The sheet view is removed from its old dialog's container before being shown
                    // again, because a view can have only one parent.
                    if (!actionSheetStack.isEmpty()) {
                        ((ViewGroup) actionSheetStack.peek().getParent()).removeAllViews();
                        showSheet(actionSheetStack.peek());
                    }
                }
            }
        });

        sheetDialog.show();
    }
}
