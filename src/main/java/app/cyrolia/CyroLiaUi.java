/*
 * Builds the rows of a scrolling game screen: a horizontal chip row for picking a category key, a
 * banner pager of games that advances by itself and shows page dots, and a footer for loading,
 * end, empty and error states. Each row holder takes a small state object (ChipRowState,
 * BannerData, FooterState) in bind and passes it to a nested adapter or to its views. Chip taps go
 * out through OnChipClickListener and banner taps through CyroLiaFragment.GameClickListener.
 * Banner cells without a banner image tint their card and play text with a colour averaged from
 * the game icon by extractDominantColor.
 */
package app.cyrolia;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chat.moko.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.common.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Used only as a holder for static helpers and nested types; none of its members need an instance
 * of it.
 */
public abstract class CyroLiaUi {

    /**
     * Sets a left-to-right horizontal LinearLayoutManager and then the adapter; ChipRowViewHolder
     * calls this on its own root view.
     */
    public static void setupHorizontalList(RecyclerView rv, ChipAdapter adapter) {
        LinearLayoutManager lm = new LinearLayoutManager(rv.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);
    }

    /**
     * ChipAdapter calls this only when the tapped chip's key differs from the key it currently
     * shows as selected.
     */
    public interface OnChipClickListener {
        void onChipSelected(String key);
    }

    /**
     * Input for ChipRowViewHolder.bind; a null selectedKey becomes "all" inside
     * ChipAdapter.setChips.
     */
    public static class ChipRowState {
        public final List<ChipItem> chips;
        public String selectedKey;

        public ChipRowState(List<ChipItem> chips, String selectedKey) {
            this.chips = chips;
            this.selectedKey = selectedKey;
        }
    }

    /**
     * The key is compared with the selected key to pick the chip style and is passed to the
     * listener; the label is the only visible text.
     */
    public static class ChipItem {
        public final String key;
        public final String label;

        public ChipItem(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    public static class BannerData {
        public final List<GameInfo> items;

        public BannerData(List<GameInfo> items) {
            this.items = items;
        }
    }

    /**
     * The default of 4 falls into the footer's default branch. onRetry runs only on a tap while
     * state is 2.
     */
    public static class FooterState {
        // 0 loading, 1 no more, 2 load failed, 3 empty search; any other value shows nothing
        public int state = 4;
        public Runnable onRetry;
    }

    /**
     * Keeps its own copy of the chip list plus the selected key, and restyles every chip on each
     * bind.
     */
    public static class ChipAdapter extends RecyclerView.Adapter<ChipAdapter.ChipViewHolder> {
        private final List<ChipItem> items = new ArrayList<>();
        private final OnChipClickListener listener;
        /**
         * Selected key used until the first setChips call.
         */
        private String selectedKey = "all";

        public ChipAdapter(OnChipClickListener listener) {
            this.listener = listener;
        }

        @Override
        public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fun_town_chip, parent, false);
            return new ChipViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ChipViewHolder holder, int position) {
            ChipItem item = items.get(position);
            TextView tv = (TextView) holder.itemView;
            tv.setText(item.label);
            // TextUtils.equals treats two null keys as equal, so a chip with a null key is
            // selected when selectedKey is null.
            boolean selected = TextUtils.equals(item.key, selectedKey);
            tv.setBackgroundResource(selected ? R.drawable.shape_fun_town_chip_on : R.drawable.shape_fun_town_chip_off);
            tv.setTextColor(selected ? 0xFFFFFFFF : 0xFF1F1B2E);
            tv.setOnClickListener(v -> {
                // The adapter never changes selectedKey itself, so the highlight moves only when
                // the listener's owner calls setChips again with the new key. Tapping the chip
                // that is already selected does nothing.
                if (listener != null && !TextUtils.equals(item.key, selectedKey)) {
                    listener.onChipSelected(item.key);
                }
            });
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list
         * show only after another call. A null list gives an empty row, and a null selection falls
         * back to "all".
         */
        public void setChips(List<ChipItem> newItems, String selected) {
            items.clear();
            if (newItems != null) items.addAll(newItems);
            selectedKey = selected != null ? selected : "all";
            // A full refresh is used because both the list and the selection may have changed.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ChipViewHolder extends RecyclerView.ViewHolder {
            ChipViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Adapter for the banner cells inside BannerPagerViewHolder's pager; it skips refreshes when
     * the game list has not changed.
     */
    static class BannerAdapter extends RecyclerView.Adapter<BannerViewHolder> {
        private final List<GameInfo> items = new ArrayList<>();
        private final CyroLiaFragment.GameClickListener listener;

        BannerAdapter(CyroLiaFragment.GameClickListener listener) {
            this.listener = listener;
        }

        @Override
        public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fun_town_banner_cell, parent, false);
            // Parent width is 0 before the first layout, so MATCH_PARENT is used then. A cell as
            // wide as the pager lets PagerSnapHelper show one game per page. Height is fixed at
            // 172dp.
            int contentWidth = parent.getWidth();
            int width = contentWidth > 0 ? contentWidth : ViewGroup.LayoutParams.MATCH_PARENT;
            v.setLayoutParams(new RecyclerView.LayoutParams(width, ScreenUtil.dip2px(172)));
            return new BannerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(BannerViewHolder holder, int position) {
            final GameInfo item = items.get(position);
            holder.bind(item);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onGameSelected(item);
            });
        }

        /**
         * Returns true only if the list was replaced. Games are compared pairwise by id, icon and
         * bannerImage only. For example, the same two games in the same order with a changed name
         * return false and are not rebound. A null list counts as empty.
         */
        boolean updateItems(List<GameInfo> newItems) {
            List<GameInfo> safeItems = newItems == null ? new ArrayList<>() : newItems;
            boolean same = safeItems.size() == items.size();
            for (int i = 0; same && i < safeItems.size(); i++) {
                same = safeItems.get(i).id == items.get(i).id
                        && TextUtils.equals(safeItems.get(i).icon, items.get(i).icon)
                        && TextUtils.equals(safeItems.get(i).bannerImage, items.get(i).bannerImage);
            }
            if (same) {
                return false;
            }
            items.clear();
            items.addAll(safeItems);
            notifyDataSetChanged();
            return true;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Hosts the banner pager and its dots. currentPosition is shared by the auto-scroll task, the
     * scroll listener and updateDots.
     */
    static class BannerPagerViewHolder extends RecyclerView.ViewHolder {
        private static final long AUTO_SCROLL_DELAY_MS = 4000L;

        private final LinearLayoutManager layoutManager;
        final RecyclerView pager;
        final LinearLayout dotsContainer;
        final BannerAdapter adapter;
        private int currentPosition = 0;
        /**
         * Advances one page and wraps: with 3 games the positions go 0, 1, 2, 0. It reposts itself
         * even when there are 0 or 1 games, so the loop only ends when stopAutoScroll or
         * startAutoScroll removes it.
         */
        private final Runnable autoScrollTask = new Runnable() {
            @Override
            public void run() {
                int itemCount = adapter.getItemCount();
                if (itemCount > 1) {
                    currentPosition = (currentPosition + 1) % itemCount;
                    pager.smoothScrollToPosition(currentPosition);
                    // Dots move as soon as the smooth scroll starts. The idle callback corrects
                    // them if the pager settles elsewhere.
                    updateDots();
                }
                itemView.postDelayed(this, AUTO_SCROLL_DELAY_MS);
            }
        };

        BannerPagerViewHolder(android.view.View itemView, CyroLiaFragment.GameClickListener listener) {
            super(itemView);
            pager = itemView.findViewById(R.id.banner_pager);
            dotsContainer = itemView.findViewById(R.id.banner_dots);
            layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            pager.setLayoutManager(layoutManager);
            // Makes flings settle on a single cell, so findFirstCompletelyVisibleItemPosition
            // matches the page shown.
            new PagerSnapHelper().attachToRecyclerView(pager);
            adapter = new BannerAdapter(listener);
            pager.setAdapter(adapter);
            pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // After any scroll settles, the fully visible cell becomes current, so a
                    // manual swipe also moves the dots and the next auto step starts from there.
                    // NO_POSITION means no cell is fully visible, and then the old position is
                    // kept.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            currentPosition = pos;
                            updateDots();
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // Each drag restarts the 4 second delay, so the pager does not jump right
                        // after the user touches it.
                        startAutoScroll();
                    }
                }
            });
        }

        /**
         * Goes back to page 0 only when updateItems reports a change, so rebinding the same games
         * keeps the current page. Dots are rebuilt on every bind and created only for 2 or more
         * games.
         */
        void bind(BannerData data) {
            boolean itemsChanged = adapter.updateItems(data.items);
            if (itemsChanged) {
                currentPosition = 0;
                layoutManager.scrollToPosition(0);
            }
            dotsContainer.removeAllViews();
            int itemCount = adapter.getItemCount();
            if (itemCount > 1) {
                for (int i = 0; i < itemCount; i++) {
                    View dot = new View(itemView.getContext());
                    // These WRAP_CONTENT sizes are placeholders; updateDots sets the real width
                    // and height next.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMarginStart(ScreenUtil.dip2px(3));
                    params.setMarginEnd(ScreenUtil.dip2px(3));
                    dotsContainer.addView(dot, params);
                }
            }
            updateDots();
            startAutoScroll();
        }

        /**
         * Removing first means repeated calls never queue two tasks, which would double the scroll
         * speed.
         */
        void startAutoScroll() {
            itemView.removeCallbacks(autoScrollTask);
            if (adapter.getItemCount() > 1) {
                itemView.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
            }
        }

        void stopAutoScroll() {
            itemView.removeCallbacks(autoScrollTask);
        }

        /**
         * The active dot is 16dp by 6dp and the others are 6dp square. If currentPosition is past
         * the last dot, none is active.
         */
        private void updateDots() {
            for (int i = 0; i < dotsContainer.getChildCount(); i++) {
                View dot = dotsContainer.getChildAt(i);
                boolean active = i == currentPosition;
                ViewGroup.LayoutParams params = dot.getLayoutParams();
                params.width = ScreenUtil.dip2px(active ? 16 : 6);
                params.height = ScreenUtil.dip2px(6);
                dot.setLayoutParams(params);
                dot.setBackgroundResource(active ? R.drawable.shape_fun_town_dot_on : R.drawable.shape_fun_town_dot_off);
            }
        }
    }

    /**
     * Shows one game either as a full banner image or as icon, name and play text on a tinted
     * card.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        final CardView bannerCard;
        final ImageView bannerIcon;
        final ImageView bannerImage;
        final TextView bannerName;
        final TextView bannerPlay;
        final View bannerIconCard;

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerCard = itemView.findViewById(R.id.banner_card);
            bannerIcon = itemView.findViewById(R.id.banner_icon);
            bannerImage = itemView.findViewById(R.id.banner_image);
            bannerName = itemView.findViewById(R.id.banner_name);
            bannerPlay = itemView.findViewById(R.id.banner_play);
            bannerIconCard = itemView.findViewById(R.id.banner_icon_card);
        }

        private static String toHttps(String raw) {
            if (raw == null) return null;
            if (raw.startsWith("http://")) {
                return "https://" + raw.substring(7);
            }
            return raw;
        }

        private void setContentVisible(boolean visible) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            // The icon card is null-checked, unlike the name and play views.
            if (bannerIconCard != null) bannerIconCard.setVisibility(visibility);
            bannerName.setVisibility(visibility);
            bannerPlay.setVisibility(visibility);
        }

        void bind(final GameInfo item) {
            bannerName.setText(item.getGameName(itemView.getContext()));
            if (!TextUtils.isEmpty(item.bannerImage)) {
                bannerImage.setVisibility(View.VISIBLE);
                // Banner mode hides the icon, name and play text, so only the image is shown on
                // the fixed card colour.
                setContentVisible(false);
                Glide.with(itemView.getContext().getApplicationContext())
                        .load(toHttps(item.bannerImage))
                        .centerCrop()
                        .into(bannerImage);
                bannerCard.setCardBackgroundColor(0xFF4B2A8C);
                return;
            }

            bannerImage.setVisibility(View.GONE);
            setContentVisible(true);
            // A recycled holder may still have an earlier banner load; clearing it stops that
            // image from appearing in icon mode.
            Glide.with(itemView.getContext().getApplicationContext()).clear(bannerImage);
            bannerCard.setCardBackgroundColor(0xFF4B2A8C);
            bannerPlay.setTextColor(0xFF4B2A8C);
            if (TextUtils.isEmpty(item.icon)) {
                Glide.with(itemView.getContext().getApplicationContext()).clear(bannerIcon);
                // With no tag, any colour result still pending from a previous game fails the
                // check in onResourceReady and is dropped.
                itemView.setTag(null);
                // Uses the game's bundled drawable if iconResId is non-zero, else a default
                // circle.
                bannerIcon.setImageResource(item.iconResId != 0 ? item.iconResId : R.drawable.default_circle_bg);
            } else {
                Glide.with(itemView.getContext().getApplicationContext())
                        .load(toHttps(item.icon))
                        .centerCrop()
                        .into(bannerIcon);
                final int gid = item.id;
                // The tag lets a late bitmap result be ignored once the holder shows another game.
                itemView.setTag(Integer.valueOf(gid));
                // Loads the same icon again as a 24x24 bitmap only for colour sampling, which
                // keeps the per-pixel loop in extractDominantColor to 576 pixels.
                Glide.with(itemView.getContext().getApplicationContext())
                        .asBitmap()
                        .load(toHttps(item.icon))
                        .override(24, 24)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                Object tag = itemView.getTag();
                                if (!(tag instanceof Integer) || ((Integer) tag).intValue() != gid) return;
                                int color = CyroLiaUi.extractDominantColor(resource);
                                bannerCard.setCardBackgroundColor(color);
                                bannerPlay.setTextColor(color);
                            }

                            // The bitmap is only read inside onResourceReady and is not kept, so
                            // nothing needs releasing here.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
        }
    }

    /**
     * The inflated root view must itself be a RecyclerView, because it is cast and used as the
     * chip list.
     */
    static class ChipRowViewHolder extends RecyclerView.ViewHolder {
        final ChipAdapter chipAdapter;

        ChipRowViewHolder(View itemView, OnChipClickListener listener) {
            super(itemView);
            chipAdapter = new ChipAdapter(listener);
            CyroLiaUi.setupHorizontalList((RecyclerView) itemView, chipAdapter);
        }

        void bind(ChipRowState state) {
            chipAdapter.setChips(state.chips, state.selectedKey);
        }
    }

    /**
     * Shows the footer text and spinner for the current FooterState.state. The row is tappable
     * only in the failed state.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final TextView messageText;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.footer_progress);
            messageText = itemView.findViewById(R.id.footer_text);
        }

        void bind(FooterState state) {
            // Clearing first stops a holder last bound in the failed state from still retrying on
            // tap.
            itemView.setOnClickListener(null);
            itemView.setVisibility(View.VISIBLE);
            switch (state.state) {
                case 0: // loading
                    progressBar.setVisibility(View.VISIBLE);
                    messageText.setText(R.string.fun_town_loading_more);
                    break;
                case 1: // no more items
                    progressBar.setVisibility(View.GONE);
                    messageText.setText(R.string.fun_town_no_more);
                    break;
                case 3: // empty search result
                    progressBar.setVisibility(View.GONE);
                    messageText.setText(R.string.fun_town_search_empty);
                    break;
                case 2: // load failed, tap to retry
                    progressBar.setVisibility(View.GONE);
                    messageText.setText(R.string.fun_town_load_failed);
                    itemView.setOnClickListener(v -> {
                        // onRetry is read at tap time, so a runnable set on the same FooterState
                        // after bind still runs.
                        if (state.onRetry != null) state.onRetry.run();
                    });
                    break;
                // The row stays visible but shows no spinner and no text.
                default:
                    progressBar.setVisibility(View.GONE);
                    messageText.setText("");
                    break;
            }
        }
    }

    /**
     * Averages the RGB of pixels that are at least half opaque and not near-white, then raises
     * saturation and lowers brightness in HSV. If every pixel is skipped, it returns the same
     * purple the cards use by default.
     */
    static int extractDominantColor(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Long sums keep the totals from overflowing even for large bitmaps.
        long r = 0, g = 0, b = 0;
        long count = 0;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) < 128) continue;
                int red = Color.red(c), green = Color.green(c), blue = Color.blue(c);
                // A pixel is skipped only if all three channels exceed 235; for example (240, 240,
                // 200) still counts.
                if (red > 235 && green > 235 && blue > 235) continue;
                r += red;
                g += green;
                b += blue;
                count++;
            }
        }
        if (count == 0) return 0xFF4B2A8C;
        int avgR = (int) (r / count);
        int avgG = (int) (g / count);
        int avgB = (int) (b / count);
        float[] hsv = new float[3];
        Color.RGBToHSV(avgR, avgG, avgB, hsv);
        // Boost saturation and darken the average colour.
        hsv[1] = Math.min(1f, Math.max(0.45f, hsv[1] * 1.15f));
        // Brightness is scaled by 0.62 and capped at 0.42: 1.0 becomes 0.42 and 0.5 becomes 0.31,
        // so the result is always a dark tone under the play text.
        hsv[2] = Math.min(0.42f, hsv[2] * 0.62f);
        return Color.HSVToColor(hsv);
    }
}
