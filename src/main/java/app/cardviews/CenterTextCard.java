/*
 * Shows one grey line of text centred across the full list width. The TextView is built once in
 * onCreateView; each bind only replaces its text from the Data item.
 */
package app.cardviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qy.viso.base.card.data.BaseCardData;

/** A line of text centred across the list, e.g. a section note or an end-of-list hint. */
public class CenterTextCard extends SessionCallbacks {

    public static class Data extends BaseCardData {
        public final String text;

        public Data(String text) {
            super(CardType.CENTERTEXT);
            this.text = text;
        }
    }

    private TextView textView;

    public CenterTextCard(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(16), dp(12), dp(16), dp(12));
        textView.setTextColor(0xFF999999);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    @Override
    protected void onBind(BaseCardData data) {
        // The cast means this card must only be bound with its own Data; any other item type
        // throws ClassCastException.
        textView.setText(((Data) data).text);
    }
}
