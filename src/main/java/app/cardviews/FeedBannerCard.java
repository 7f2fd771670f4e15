/*
 * Shows a full-width banner picture 120 dp tall, cropped to fill. The image is loaded on each
 * bind. A tap opens the bound item's web page through JumpRouter, with the item's title, but only
 * when the item has a non-empty url.
 */
package app.cardviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qy.viso.base.card.data.BaseCardData;

import app.chat.JumpRouter;
import app.util.AppUtils;

/** A banner picture in a feed; a tap opens its web page when it has one. */
public class FeedBannerCard extends SessionCallbacks {

    public static class Data extends BaseCardData {
        public final String image;
        public final String title;
        public final String url;

        public Data(String image, String title, String url) {
            super(CardType.FEEDBANNER);
            this.image = image;
            this.title = title;
            this.url = url;
        }
    }

    private ImageView imageView;

    public FeedBannerCard(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120)));
        // The listener reads the data field at tap time, not a bound copy. A rebound row therefore
        // opens its current item, and a recycled row, whose data is null after onRecycled, ignores
        // taps.
        imageView.setOnClickListener(v -> {
            Data d = (Data) data;
            if (d != null && !TextUtils.isEmpty(d.url)) {
                JumpRouter.openWebPage(context, d.title, d.url);
            }
        });
        return imageView;
    }

    @Override
    protected void onBind(BaseCardData data) {
        AppUtils.loadImage(imageView, ((Data) data).image);
    }
}
