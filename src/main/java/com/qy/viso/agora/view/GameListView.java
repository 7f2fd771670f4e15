/*
 * Bottom sheet that lists games in a four-column grid and passes the tapped game to a listener set
 * with setActionSheetListener. The constructor builds a title and a RecyclerView and fills the
 * adapter at once from the cached list, party or full catalogue depending on the flag. For a party
 * sheet with an empty cache, GameUtil.loadPartyGameList is asked to load and calls showGames again
 * when done. GameAdapter keeps its own copy of the list, and GameHolder binds each cell from the
 * item layout's views.
 */
package com.qy.viso.agora.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.qy.viso.common.bean.GameInfo;

import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

import java.util.ArrayList;
import java.util.List;

import app.util.GameUtil;

/**
 * The game picker sheet of the live and party setup screens: a grid of the games a room can run,
 * four to a row. A party room lists the party games (loaded from the server when none are cached
 * yet); a live room lists the whole game catalogue. Tapping a game hands it to the listener.
 */
public class GameListView extends AbstractActionSheet {

    public interface OnGameClickListener {
        void onGameClicked(GameInfo game);
    }

    /** Even gaps around the cells of a grid: half the space on every side of each cell. */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public SpacingItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each cell gets half the spacing on all four sides, so two neighbours end up one full
            // spacing apart. Spacing 16 gives 8 per side, 16 between cells and 8 at the grid's
            // outer edge, which the sheet's own padding adds to.
            int half = space / 2;
            outRect.set(half, half, half, half);
        }
    }

    private static final int COLUMNS = 4;

    private final boolean party;
    /**
     * The adapter is created with the field, so showGames can fill it from the constructor and
     * from the load callback.
     */
    private final GameAdapter adapter = new GameAdapter();
    private OnGameClickListener listener;

    public GameListView(Context context) {
        this(context, false);
    }

    public GameListView(Context context, boolean party) {
        super(context);
        this.party = party;
        setBackgroundColor(Color.rgb(0x1F, 0x1B, 0x2E));
        int pad = getResources().getDimensionPixelSize(R.dimen.game_section_item_spacing);
        // The bottom padding is twice the others, using the same dimension as the grid spacing.
        setPadding(pad, pad, pad, pad * 2);

        TextView title = new TextView(context);
        title.setText(R.string.game_sheet_title);
        title.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the unit TextView.setTextSize uses by default.
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad, 0, pad);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        grid.addItemDecoration(new SpacingItemDecoration(pad));
        grid.setAdapter(adapter);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Cached games are shown at once, so a sheet with data never waits on the network.
        showGames();
        if (party && adapter.getItemCount() == 0) {
            // Nothing cached yet: the list fills in once the server's party games arrive.
            GameUtil.loadPartyGameList(this::showGames);
        }
    }

    public void setActionSheetListener(OnGameClickListener listener) {
        this.listener = listener;
    }

    private void showGames() {
        // The list is read anew from GameInfo each time, so the load callback sees what the load
        // stored.
        List<GameInfo> games = party ? GameInfo.getPartyGameList() : GameInfo.getGameList();
        adapter.setGames(games);
    }

    private class GameAdapter extends RecyclerView.Adapter<GameHolder> {
        private final List<GameInfo> games = new ArrayList<>();

        void setGames(List<GameInfo> list) {
            // A copy is kept, so later changes to the source list do not reach the adapter until
            // the next setGames. A null list leaves the grid empty, and null entries are skipped.
            games.clear();
            if (list != null) {
                for (GameInfo g : list) {
                    if (g != null) games.add(g);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public GameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_game_item_party, parent, false);
            return new GameHolder(v);
        }

        @Override
        public void onBindViewHolder(GameHolder holder, int position) {
            final GameInfo game = games.get(position);
            // Server games carry a name; the built-in ones a title resource.
            holder.name.setText(game.name != null && !game.name.isEmpty() ? game.name
                    : game.titleResId != 0 ? holder.itemView.getContext().getString(game.titleResId) : "");
            // The ring view in the shared item layout is always hidden in this sheet.
            holder.ring.setVisibility(View.GONE);
            if (game.icon != null && !game.icon.isEmpty()) {
                holder.icon.loadAvatar(game.icon);
            } else if (game.iconResId != 0) {
                holder.icon.setImageResource(game.iconResId);
            } else {
                // The icon is cleared explicitly, because a recycled holder would otherwise still
                // show the previous game's image.
                holder.icon.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(v -> {
                // The listener is read on each tap, so one set after binding is still used; with
                // none set, taps do nothing.
                if (listener != null) listener.onGameClicked(game);
            });
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }

    static class GameHolder extends RecyclerView.ViewHolder {
        final HeadImageView icon;
        final TextView name;
        final View ring;

        GameHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.live_room_action_sheet_tool_item_icon);
            name = itemView.findViewById(R.id.live_room_action_sheet_tool_item_name);
            ring = itemView.findViewById(R.id.game_circle);
        }
    }
}
