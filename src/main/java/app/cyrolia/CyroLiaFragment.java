package app.cyrolia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.game.view.GameIconImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The game centre's list: one adapter over a mixed item list (banner pager, section headers,
 * horizontal sections of recent/newest games, the category chip row, one grid cell per game and
 * the load-more footer). The host lays it out on a 12-span grid: game cells take 4 spans, so three
 * per row; every other row takes the whole width.
 */
public class CyroLiaFragment extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Tapping a game anywhere in the list (banner, section or grid cell). */
    public interface GameClickListener {
        void onGameSelected(GameInfo game);
    }

    /** A section title with an optional action text on the right ("See all", "More"). */
    public static class GameSectionHeader {
        public final String title;
        public final String action;
        public final Runnable onAction;

        public GameSectionHeader(String title, String action) {
            this(title, action, null);
        }

        public GameSectionHeader(String title, String action, Runnable onAction) {
            this.title = title;
            this.action = action;
            this.onAction = onAction;
        }
    }

    /** A horizontal row of games: type 0 the recent games, type 1 the newest games. */
    public static class GameSection {
        public final int type;
        public final List<GameInfo> games;

        public GameSection(int type, List<GameInfo> games) {
            this.type = type;
            this.games = games == null ? new ArrayList<GameInfo>() : games;
        }
    }

    static final int TYPE_HEADER = 0;
    static final int TYPE_SECTION = 1;
    static final int TYPE_BANNER = 2;
    static final int TYPE_GAME = 3;
    static final int TYPE_CHIPS = 4;
    static final int TYPE_FOOTER = 5;

    private static final int GRID_COLUMNS = 3;

    private final List<Object> items = new ArrayList<>();
    private final GameClickListener listener;
    private final CyroLiaUi.OnChipClickListener chipListener;
    private int allGamesPosition = -1;
    private int categoryIndex = -1;

    /**
     * The chip row reports to the same host when it also listens for chips (the game centre
     * screen forwards them to its presenter).
     */
    public CyroLiaFragment(GameClickListener listener) {
        this.listener = listener;
        this.chipListener = listener instanceof CyroLiaUi.OnChipClickListener
                ? (CyroLiaUi.OnChipClickListener) listener : null;
    }

    /** Replaces the whole list; the items are copied. */
    public void setItems(List list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setGameItems(List list) {
        setItems(list);
    }

    /** Position of the "All games" header; the grid of game cells starts after it. */
    public void setAllGamesPosition(int position) {
        allGamesPosition = position;
    }

    /** Position of the category chip row, or -1; the grid of game cells starts after it. */
    public void setCategoryIndex(int index) {
        categoryIndex = index;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof GameSectionHeader) return TYPE_HEADER;
        if (item instanceof GameSection) return TYPE_SECTION;
        if (item instanceof CyroLiaUi.BannerData) return TYPE_BANNER;
        if (item instanceof GameInfo) return TYPE_GAME;
        if (item instanceof CyroLiaUi.ChipRowState) return TYPE_CHIPS;
        return TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_cyrolia_section_header, parent, false));
            case TYPE_SECTION:
                return new SectionViewHolder(inflater.inflate(R.layout.item_cyrolia_section, parent, false), listener);
            case TYPE_BANNER:
                return new CyroLiaUi.BannerPagerViewHolder(inflater.inflate(R.layout.item_cyrolia_banner_row, parent, false), listener);
            case TYPE_GAME:
                return new GameViewHolder(inflater.inflate(R.layout.item_cyrolia_game, parent, false));
            case TYPE_CHIPS:
                return new CyroLiaUi.ChipRowViewHolder(inflater.inflate(R.layout.item_cyrolia_chip_row, parent, false), chipListener);
            default:
                return new CyroLiaUi.FooterViewHolder(inflater.inflate(R.layout.item_cyrolia_footer, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((GameSectionHeader) item);
        } else if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).bind((GameSection) item);
        } else if (holder instanceof CyroLiaUi.BannerPagerViewHolder) {
            ((CyroLiaUi.BannerPagerViewHolder) holder).bind((CyroLiaUi.BannerData) item);
        } else if (holder instanceof GameViewHolder) {
            final GameInfo game = (GameInfo) item;
            ((GameViewHolder) holder).bind(game, columnOf(position));
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onGameSelected(game);
            });
        } else if (holder instanceof CyroLiaUi.ChipRowViewHolder) {
            ((CyroLiaUi.ChipRowViewHolder) holder).bind((CyroLiaUi.ChipRowState) item);
        } else if (holder instanceof CyroLiaUi.FooterViewHolder) {
            ((CyroLiaUi.FooterViewHolder) holder).bind((CyroLiaUi.FooterState) item);
        }
    }

    // The banner only pages on its own while it is on screen.
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CyroLiaUi.BannerPagerViewHolder) {
            ((CyroLiaUi.BannerPagerViewHolder) holder).startAutoScroll();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CyroLiaUi.BannerPagerViewHolder) {
            ((CyroLiaUi.BannerPagerViewHolder) holder).stopAutoScroll();
        }
    }

    /**
     * Column (0..2) of a game cell: cells are counted from the start of the grid, which follows
     * the chip row or the "All games" header, or else the nearest row above that is not a game.
     */
    int columnOf(int position) {
        int anchor = Math.max(allGamesPosition, categoryIndex);
        if (anchor < 0 || anchor >= position || anchor >= items.size() || items.get(anchor) instanceof GameInfo) {
            anchor = position - 1;
            while (anchor >= 0 && items.get(anchor) instanceof GameInfo) {
                anchor--;
            }
        }
        return (position - anchor - 1) % GRID_COLUMNS;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView action;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cyrolia_header_title);
            action = itemView.findViewById(R.id.cyrolia_header_action);
        }

        void bind(final GameSectionHeader header) {
            title.setText(header.title);
            if (header.action == null) {
                action.setVisibility(View.GONE);
                action.setOnClickListener(null);
                return;
            }
            action.setVisibility(View.VISIBLE);
            action.setText(header.action);
            action.setOnClickListener(header.onAction == null ? null : v -> header.onAction.run());
        }
    }

    /** One grid cell: the game's icon and name. */
    static class GameViewHolder extends RecyclerView.ViewHolder {
        final GameIconImageView icon;
        final TextView name;

        GameViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.cyrolia_game_icon);
            name = itemView.findViewById(R.id.cyrolia_game_name);
        }

        void bind(GameInfo game, int column) {
            bindGame(icon, name, game);
            // The outer columns get the page margin on their outer side.
            int edge = ScreenUtil.dip2px(12);
            int gap = ScreenUtil.dip2px(4);
            itemView.setPadding(column == 0 ? edge : gap, gap,
                    column == GRID_COLUMNS - 1 ? edge : gap, gap);
        }
    }

    static void bindGame(GameIconImageView icon, TextView name, GameInfo game) {
        name.setText(game.getGameName(name.getContext()));
        if (game.icon != null && !game.icon.isEmpty()) {
            icon.loadAvatar(game.icon);
        } else if (game.iconResId != 0) {
            icon.setImageResource(game.iconResId);
        } else {
            icon.loadAvatar(null);
        }
    }

    /** A horizontal row of games; recent games show smaller icons than the newest ones. */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final SectionAdapter adapter;

        SectionViewHolder(View itemView, GameClickListener listener) {
            super(itemView);
            RecyclerView row = (RecyclerView) itemView;
            row.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new SectionAdapter(listener);
            row.setAdapter(adapter);
        }

        void bind(GameSection section) {
            adapter.setSection(section);
        }
    }

    static class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.CellHolder> {
        private final List<GameInfo> games = new ArrayList<>();
        private final GameClickListener listener;
        private int type;

        SectionAdapter(GameClickListener listener) {
            this.listener = listener;
        }

        void setSection(GameSection section) {
            games.clear();
            games.addAll(section.games);
            type = section.type;
            notifyDataSetChanged();
        }

        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cyrolia_game, parent, false);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CellHolder(v);
        }

        @Override
        public void onBindViewHolder(CellHolder holder, int position) {
            final GameInfo game = games.get(position);
            int size = ScreenUtil.dip2px(type == 0 ? 56 : 72);
            ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
            lp.width = size;
            lp.height = size;
            holder.icon.setLayoutParams(lp);
            bindGame(holder.icon, holder.name, game);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onGameSelected(game);
            });
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        static class CellHolder extends RecyclerView.ViewHolder {
            final GameIconImageView icon;
            final TextView name;

            CellHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.cyrolia_game_icon);
                name = itemView.findViewById(R.id.cyrolia_game_name);
            }
        }
    }
}
