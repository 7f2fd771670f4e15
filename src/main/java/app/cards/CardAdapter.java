/*
 * Binds a caller-owned list of BaseCardData to a RecyclerView, building one SessionCallbacks card
 * per row. getItemViewType turns each item's card type into its enum ordinal. onCreateViewHolder
 * maps that ordinal back through CardType.values() to the matching card class, calls createView
 * and wraps the card in a CardViewHolder. Binding and recycling delegate to the card held by the
 * holder. The list is kept by reference, so addData and replaceData change the caller's list
 * directly.
 */
package app.cards;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.viso.base.card.data.BaseCardData;

import java.util.Collection;
import java.util.List;

import app.cardviews.CenterTextCard;
import app.cardviews.FeedBannerCard;
import app.cardviews.FeedCard;
import app.cardviews.FeedRecommendCard;
import app.cardviews.FeedRecommendItemCard;
import app.cardviews.GridCard;
import app.cardviews.SecretSpaceItemCard;
import app.cardviews.SessionCallbacks;
import app.cardviews.SimpleSubTextCard;
import app.cardviews.SweetLevelCard;

public class CardAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Passed only to the SecretSpaceItemCard and GridCard constructors; the two-argument
     * constructor leaves it null.
     */
    SessionCallbacks.Listener listener;
    private List items;
    /**
     * When true, the row count becomes Integer.MAX_VALUE and positions wrap by modulo over the
     * list size, so the list must then be non-empty because the modulo divides by its size.
     */
    private boolean infinite;

    public CardAdapter(Context context, List list, SessionCallbacks.Listener listener) {
        this.context = context;
        this.items = list;
        this.listener = listener;
    }

    public CardAdapter(Context context, List list) {
        this.context = context;
        this.items = list;
    }

    /**
     * Runs after an append. If the list size now equals the number just added, the list was empty
     * before, so a full refresh follows the range notice. Example: adding 4 to an empty list gives
     * size 4, which equals 4, so notifyDataSetChanged runs; adding 4 to 6 items gives 10 and it
     * does not.
     */
    private void compatibilityDataSizeChanged(int addedCount) {
        List list = this.items;
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        if (size == addedCount) {
            notifyDataSetChanged();
        }
    }

    public void bindItem(CardViewHolder cardViewHolder, int position) {
        int index = position;
        if (this.infinite) {
            // Example: with 3 items, position 7 maps to index 1; the card receives the wrapped
            // index, not the adapter position.
            index = position % this.items.size();
        }
        BaseCardData data = (BaseCardData) this.items.get(index);
        cardViewHolder.getCard().setPosition(index);
        cardViewHolder.getCard().bindData(data);
    }

    public void addData(Collection collection) {
        this.items.addAll(collection);
        // The inserted range starts at the old size: 5 items plus 3 added gives size 8, so the
        // range starts at 5 with count 3.
        notifyItemRangeInserted(this.items.size() - collection.size(), collection.size());
        compatibilityDataSizeChanged(collection.size());
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inverse of getItemViewType, which returns the card type's ordinal.
        BaseCardData.CardType cardType = BaseCardData.CardType.values()[viewType];
        SessionCallbacks card = null;
        switch (cardType) {
            case SIMPLESUBTEXT:
                card = new SimpleSubTextCard(viewGroup.getContext());
                break;
            case CENTERTEXT:
                card = new CenterTextCard(viewGroup.getContext());
                break;
            case FEED:
                card = new FeedCard(viewGroup.getContext());
                break;
            case FEEDBANNER:
                card = new FeedBannerCard(viewGroup.getContext());
                break;
            case SECRETSPACEITEM:
                card = new SecretSpaceItemCard(viewGroup.getContext(), listener);
                break;
            case GRID:
                card = new GridCard(viewGroup.getContext(), listener);
                break;
            case SWEETLEVEL:
                card = new SweetLevelCard(viewGroup.getContext());
                break;
            case FEED_RECOMMEND:
                card = new FeedRecommendCard(viewGroup.getContext());
                break;
            case FEED_RECOMMEND_ITEM:
                card = new FeedRecommendItemCard(viewGroup.getContext());
                break;
        }
        if (card != null) {
            card.createView(viewGroup);
            return new CardViewHolder(card);
        }
        return null;
    }

    public void recycleItem(CardViewHolder cardViewHolder) {
        super.onViewRecycled(cardViewHolder);
        cardViewHolder.getCard().onRecycled();
    }

    @Override
    public int getItemCount() {
        if (this.infinite) {
            return Integer.MAX_VALUE;
        }
        List list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        int index;
        if (this.infinite) {
            index = position % this.items.size();
        } else {
            index = position;
        }
        return ((BaseCardData) this.items.get(index)).getCardType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((CardViewHolder) viewHolder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        recycleItem((CardViewHolder) viewHolder);
    }

    public void replaceData(Collection collection) {
        // Clear is skipped when the adapter is handed its own list, because clearing first would
        // leave addAll copying from an empty list and wipe the data. A full refresh follows in
        // both cases.
        if (collection != this.items) {
            this.items.clear();
            this.items.addAll(collection);
        }
        notifyDataSetChanged();
    }

    /**
     * Inner holder whose root is the card's itemView; the card stays reachable for binding and
     * recycling.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        private SessionCallbacks card;

        public CardViewHolder(SessionCallbacks baseCard) {
            super(baseCard.itemView);
            this.card = baseCard;
        }

        public SessionCallbacks getCard() {
            return this.card;
        }
    }
}
