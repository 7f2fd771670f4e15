/*
 * Shows one private-space item as a 160 dp tall cover picture with a label centred on top. The
 * label is shown only while the item is locked. The views are built once; each bind loads the
 * cover and sets the label. A tap reports the bound data and the card's position, set through
 * setPosition, to the Listener, which decides what to do.
 */
package app.cardviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qy.viso.base.card.data.BaseCardData;

import app.util.AppUtils;

/**
 * One item of a user's private space: its cover picture, with a label over it while the item is
 * still locked. A tap goes to the list's Listener (which opens or unlocks it).
 */
public class SecretSpaceItemCard extends SessionCallbacks {

    public static class Data extends BaseCardData {
        public final String cover;
        public final String lockText;
        public final boolean locked;

        public Data(String cover, String lockText, boolean locked) {
            super(CardType.SECRETSPACEITEM);
            this.cover = cover;
            this.lockText = lockText;
            this.locked = locked;
        }
    }

    private final Listener listener;
    private ImageView coverView;
    private TextView lockView;

    public SecretSpaceItemCard(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        lockView = new TextView(context);
        lockView.setTextColor(0xFFFFFFFF);
        // The translucent black backing keeps the white label readable over any cover picture.
        lockView.setBackgroundColor(0x99000000);
        lockView.setPadding(dp(8), dp(4), dp(8), dp(4));
        layout.addView(lockView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Nothing is reported when there is no Listener, or when the card was recycled and its
        // data is null.
        layout.setOnClickListener(v -> {
            if (listener != null && data != null) {
                listener.onCardClick(data, position);
            }
        });
        return layout;
    }

    @Override
    protected void onBind(BaseCardData data) {
        Data d = (Data) data;
        AppUtils.loadImage(coverView, d.cover);
        lockView.setText(d.lockText);
        // The label text is set even for unlocked items, but the view is hidden, so only locked
        // items show it.
        lockView.setVisibility(d.locked ? View.VISIBLE : View.GONE);
    }
}
