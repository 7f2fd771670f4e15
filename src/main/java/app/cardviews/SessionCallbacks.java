package app.cardviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qy.viso.base.card.data.BaseCardData;

/**
 * One card of a card list (CardAdapter): createView builds its row view once, bindData shows a
 * data item in it, onRecycled lets go of the item when the row is recycled. Cards whose items can
 * be tapped report the tap to the list's Listener.
 */
public abstract class SessionCallbacks {

    /** Told which item of which card the user tapped. */
    public interface Listener {
        void onCardClick(BaseCardData data, int index);
    }

    protected final Context context;
    public View itemView;
    protected int position;
    protected BaseCardData data;

    protected SessionCallbacks(Context context) {
        this.context = context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void createView(ViewGroup parent) {
        itemView = onCreateView(parent);
    }

    public void bindData(BaseCardData data) {
        this.data = data;
        onBind(data);
    }

    public void onRecycled() {
        data = null;
    }

    protected abstract View onCreateView(ViewGroup parent);

    protected abstract void onBind(BaseCardData data);

    /** A full-width vertical column with the cards' usual 16/10 dp padding, for a card's row view. */
    protected LinearLayout paddedColumn() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(16), dp(10), dp(16), dp(10));
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    protected int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
