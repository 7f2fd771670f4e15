/*
 * Shows a title above a sideways-scrolling row of recommended users. Each bind clears the row and
 * builds a fresh FeedRecommendItemCard for every user. The row's child views are not recycled
 * between binds. Taps are handled inside each item card, which opens the user's profile; no
 * Listener is passed down.
 */
package app.cardviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.viso.base.card.data.BaseCardData;

import java.util.List;

/**
 * A feed's row of recommended users: a title over a sideways scrolling row of
 * FeedRecommendItemCard cards.
 */
public class FeedRecommendCard extends SessionCallbacks {

    public static class Data extends BaseCardData {
        public final String title;
        public final List<FeedRecommendItemCard.Data> users;

        public Data(String title, List<FeedRecommendItemCard.Data> users) {
            super(CardType.FEED_RECOMMEND);
            this.title = title;
            this.users = users;
        }
    }

    private TextView titleView;
    private LinearLayout row;

    public FeedRecommendCard(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, dp(10), 0, dp(10));
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(16);
        titleView.setPadding(dp(16), 0, dp(16), dp(6));
        // The row sits inside a HorizontalScrollView, so it can be wider than the screen and
        // scroll sideways without a visible bar.
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        scroll.addView(row);
        layout.addView(titleView);
        layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBind(BaseCardData data) {
        Data d = (Data) data;
        titleView.setText(d.title);
        // Without this, every rebind would append another copy of the users to the row.
        row.removeAllViews();
        // users must not be null. An empty list leaves the title over an empty row.
        for (int i = 0; i < d.users.size(); i++) {
            FeedRecommendItemCard card = new FeedRecommendItemCard(context);
            // createView has to run before bindData, because onBind writes into the views that
            // createView builds; bound first, those fields would still be null.
            card.createView(row);
            card.setPosition(i);
            card.bindData(d.users.get(i));
            row.addView(card.itemView);
        }
    }
}
