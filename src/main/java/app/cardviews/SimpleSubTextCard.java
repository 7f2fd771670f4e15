/*
 * Shows a 16 sp dark title with a 13 sp grey line under it, in the shared padded column. Each bind
 * sets both texts. The second line collapses when its text is null or empty.
 */
package app.cardviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.viso.base.card.data.BaseCardData;

/** A title with a smaller line of text under it; the second line hides when empty. */
public class SimpleSubTextCard extends SessionCallbacks {

    public static class Data extends BaseCardData {
        public final String title;
        public final String subText;

        public Data(String title, String subText) {
            super(CardType.SIMPLESUBTEXT);
            this.title = title;
            this.subText = subText;
        }
    }

    private TextView titleView;
    private TextView subView;

    public SimpleSubTextCard(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = paddedColumn();
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(16);
        subView = new TextView(context);
        subView.setTextColor(0xFF999999);
        subView.setTextSize(13);
        layout.addView(titleView);
        layout.addView(subView);
        return layout;
    }

    @Override
    protected void onBind(BaseCardData data) {
        Data d = (Data) data;
        titleView.setText(d.title);
        subView.setText(d.subText);
        // Collapsing, rather than only clearing, removes the second line's space, so an item with
        // only a title is no taller than its title.
        subView.setVisibility(TextUtils.isEmpty(d.subText) ? View.GONE : View.VISIBLE);
    }
}
